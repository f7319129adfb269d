/*
 * Builds SQLExceptions from numeric codes and links SQLWarnings into chains.
 */
package sgcc.nds.jdbc.dbaccess;

import java.sql.SQLException;
import java.sql.SQLWarning;

public class DBError {
	/**
	 * The code is both the bundle key, in decimal form, and the vendor code; the SQLState is null.
	 * A code with no bundle entry makes getString throw MissingResourceException instead.
	 */
	public static void throwSQLException(int code) throws SQLException {
		throw new SQLException(Const.res.getString(String.valueOf(code)), null, code);
	}

	/**
	 * Returns the head of the chain: the new warning itself when there is no chain yet, otherwise
	 * the existing head, with the warning appended at the chain's end by setNextWarning.
	 */
	public static SQLWarning addSQLWarning(SQLWarning chain, SQLWarning warning) {
		if (chain == null) {
			return warning;
		}
		chain.setNextWarning(warning);
		return chain;
	}
}
