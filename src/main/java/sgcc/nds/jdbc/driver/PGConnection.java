/*
 * Declares how a connection hands out its LargeObjectManager.
 */
package sgcc.nds.jdbc.driver;

import java.sql.SQLException;

public interface PGConnection {
	LargeObjectManager getLargeObjectAPI() throws SQLException;
}
