/*
 * Runs one round trip against the JDBC URL given as the first argument: it creates the hello table
 * if absent, inserts one row through a bound parameter, prints every row, then commits.
 */
import java.sql.*;

/** Connects, creates a table, inserts with a parameter, queries, commits and closes. */
public class Example {
	public static void main(String[] args) throws SQLException {
		try (var conn = DriverManager.getConnection(args[0])) {
			// With auto-commit off, the table and the row become durable only at the commit that
			// follows the query.
			conn.setAutoCommit(false);
			conn.createStatement().executeUpdate("create table if not exists hello(name varchar(9))");
			var insert = conn.prepareStatement("insert into hello values(?)");
			insert.setString(1, "world");
			insert.executeUpdate();
			var rs = conn.createStatement().executeQuery("select name from hello");
			while (rs.next()) {
				System.out.println("hello " + rs.getString(1));
			}
			conn.commit();
		}
	}
}
