/*
 * Keeps a reference to the connection it was created for and offers nothing else.
 */
package sgcc.nds.jdbc.driver;

public class LargeObjectManager {
	private NdsConnection conn;

	public LargeObjectManager(NdsConnection conn) {
		this.conn = conn;
	}
}
