/*
 * Each savepoint takes the next number from a counter shared by all connections in the JVM, and
 * sends its name to the server once when it is created; release sends the same name again.
 */
package sgcc.nds.jdbc.driver;

import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * A savepoint set on the server at creation; an unnamed one is named after its number.
 */
public class NdsSavepoint implements Savepoint {
	private static int count = 0;
	/**
	 * The id is assigned before the constructor body runs, so a named savepoint also uses up a
	 * number. For example, the third savepoint created in the JVM, if unnamed, is called SP3.
	 */
	private int id = ++count;
	private String name;
	private NdsConnection conn;
	private boolean released = false;

	public NdsSavepoint(NdsConnection conn) throws SQLException {
		this(null, conn);
	}

	public NdsSavepoint(String name, NdsConnection conn) throws SQLException {
		this.name = name != null ? name : "SP" + id;
		this.conn = conn;
		conn.msgFiller.dbaccess.call(18, this.name);
	}

	public int getSavepointId() throws SQLException {
		return id;
	}

	public String getSavepointName() throws SQLException {
		return name;
	}

	public boolean getReleasedFlag() {
		return released;
	}

	public void releaseSavepoint() throws SQLException {
		conn.msgFiller.dbaccess.call(20, name);
		// Set only after the server call returns, so a failed release leaves the flag false.
		released = true;
	}
}
