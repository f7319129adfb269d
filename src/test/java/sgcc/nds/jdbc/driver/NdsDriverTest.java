/*
 * Tests the JDBC driver end to end against NdsServer instances running in this JVM. url starts one
 * server per database type on first use and caches its port, and open connects through it. The
 * tests check results, vendor error codes, warnings and log files. Every URL names database demo,
 * so each test creates tables under its own names.
 */
package sgcc.nds.jdbc.driver;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.*;
import java.util.HexFormat;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import sgcc.nds.util.net.crypt.SM4;
import sgcc.nds.util.net.crypt.SM4_Context;

public class NdsDriverTest {
	/**
	 * Ports indexed by database type 1 or 2; 0 means that server has not started yet.
	 */
	static int[] ports = new int[3];

	static String url(int databaseType) throws Exception {
		// Port 0 lets the server pick a free loopback port, which is then reused by all later
		// tests.
		if (ports[databaseType] == 0) {
			// NdsServer is in the unnamed package
			ports[databaseType] = (Integer) Class.forName("NdsServer").getMethod("start", int.class, int.class)
					.invoke(null, 0, databaseType);
		}
		// Extra properties follow the password, so callers pass them starting with &.
		return "jdbc:nds://localhost:" + ports[databaseType] + "/demo?user=sa&password=secret1";
	}

	static NdsConnection open(String properties) throws Exception {
		return (NdsConnection) DriverManager.getConnection(url(1) + properties);
	}

	String query(Connection conn, String sql) throws SQLException {
		var rs = conn.createStatement().executeQuery(sql);
		var rows = "";
		while (rs.next()) {
			// A SQL NULL is appended as the text null, as statements() relies on with "x null".
			rows += rs.getString(1) + " ";
		}
		return rows.trim();
	}

	void fails(int code, ThrowingRunnable call) {
		assertEquals(code, assertThrows(SQLException.class, call).getErrorCode());
	}

	String log(Object name) throws Exception {
		// The file is named after the object's toString, so passing a connection reads that
		// connection's own log.
		return Files.readString(new File("target", name + ".log").toPath());
	}

	@Test
	public void connectAndClose() throws Exception {
		var conn = open("");
		// The server runs in this JVM, so its reported pid is the test's own.
		assertEquals(String.valueOf(ProcessHandle.current().pid()), conn.serverPid);
		assertEquals("GBK", conn.serverEncoding);
		var metaData = conn.getMetaData();
		assertSame(metaData, conn.getMetaData());
		assertSame(conn, metaData.getConnection());
		assertEquals(conn.getUrl(), metaData.getURL());
		assertEquals("sa", metaData.getUserName());
		assertSame(conn.getLargeObjectAPI(), conn.getLargeObjectAPI());
		conn.close();
		assertTrue(conn.isClosed());
		// Calls on a closed connection fail with code 6060.
		fails(6060, conn::getMetaData);
		assertThrows(SQLException.class, () -> DriverManager.getConnection(url(1).replace("secret1", "wrong")));
		var other = open("");
		other.setReadOnly(true);
		assertTrue(other.isReadOnly());
		other.setCatalog("INFORMATION_SCHEMA");
		assertEquals("INFORMATION_SCHEMA", other.getCatalog());
		other.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
		assertEquals(Connection.TRANSACTION_SERIALIZABLE, other.getTransactionIsolation());
		fails(6038, () -> other.setTransactionIsolation(0));
	}

	@Test
	public void transactions() throws Exception {
		var conn = open("");
		// With auto-commit still on, rollback gives 6043 and setSavepoint 6039.
		fails(6043, conn::rollback);
		fails(6039, conn::setSavepoint);
		var statement = conn.createStatement();
		statement.executeUpdate("create table tx(a int)");
		conn.setAutoCommit(false);
		statement.executeUpdate("insert into tx values(1)");
		conn.rollback();
		statement.executeUpdate("insert into tx values(2)");
		var savepoint = conn.setSavepoint();
		statement.executeUpdate("insert into tx values(3)");
		conn.rollback(savepoint);
		conn.commit();
		// Row 1 was rolled back and row 3 undone through the savepoint, leaving only 2; a second
		// connection reads it to prove the commit.
		assertEquals("2", query(open(""), "select a from tx"));
		conn.releaseSavepoint(savepoint);
		fails(6053, () -> conn.rollback(savepoint));
		assertThrows(SQLException.class, () -> conn.rollback(null));
	}

	@Test
	public void nativeSQL() throws Exception {
		var conn = open("");
		// An anonymous block becomes a select from dual, and each JDBC escape loses its braces and
		// keyword, while braces inside a quoted literal stay untouched.
		assertEquals("select f(1) from dual", conn.nativeSQL("begin f(1); end"));
		assertEquals("DATE 'x' TIME 'x' TIMESTAMP 'x' f(1) '{d x}' a join b ESCAPE '!' ? = call f(?)",
				conn.nativeSQL("{d 'x'} {t 'x'} {ts 'x'} {fn f(1)} '{d x}' {oj a join b} {escape '!'} {? = call f(?)}"));
	}

	@Test
	public void logging() throws Exception {
		// Level 1 logs calls as connection.method(); level 4 also logs frames.
		var logged = open("&logLevel=1&logPath=target");
		logged.commit();
		var traced = open("&logLevel=4&logPath=target");
		traced.getCatalog();
		assertTrue(log(logged).contains(logged + ".commit()"));
		assertTrue(log(traced).contains(" a frame of "));
		// Connection setup is logged to a separate file named connect.
		assertTrue(log("connect").contains(" finish get ServerCoding!"));
	}

	@Test
	public void encryption() throws Exception {
		var key = HexFormat.of().parseHex("0123456789abcdeffedcba9876543210");
		var ctx = new SM4_Context();
		ctx.isPadding = false;
		SM4.setKey(ctx, key);
		// Encrypts one block whose plaintext is the key itself, with padding off so exactly 16
		// bytes return.
		assertEquals("681edf34d206965e86b3e94f536e4246", HexFormat.of().formatHex(SM4.crypt(ctx, key)));
		var url = url(1) + "&send_encrypt=true&recv_decrypt=true&server_cert_path=stubs/server.cer";
		assertEquals("1", query(DriverManager.getConnection(url + "&jdbc_p12_path=stubs/client.p12"), "select 1"));
		// A keystore path with no file makes the connect fail.
		assertThrows(SQLException.class, () -> DriverManager.getConnection(url + "&jdbc_p12_path=none"));
	}

	@Test
	public void statements() throws Exception {
		var conn = open("");
		var statement = conn.createStatement();
		assertEquals(0, statement.executeUpdate("create table st(id int auto_increment, b varchar(9))"));
		// The block returns rows, so execute gives true and the update count is -1.
		assertTrue(statement.execute("begin abs(-3); end"));
		assertEquals(-1, statement.getUpdateCount());
		assertTrue(statement.getResultSet().next());
		var plain = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		assertThrows(SQLException.class, () -> plain.executeQuery("begin abs(-3); end"));
		assertTrue(assertThrows(SQLException.class, () -> plain.executeQuery("select * from nope")).getMessage()
				.startsWith("Table \"NOPE\" not found"));
		var insert = conn.prepareStatement("insert into st(b) values(?)", Statement.RETURN_GENERATED_KEYS);
		insert.setString(1, "x");
		assertEquals(1, insert.executeUpdate());
		insert.setNull(1, Types.VARCHAR);
		insert.executeUpdate();
		var keys = insert.getGeneratedKeys();
		assertTrue(keys.next());
		// The first insert got id 1, so the second, whose keys are read, got 2.
		assertEquals(2, keys.getInt(1));
		assertEquals("x null", query(conn, "select b from st order by id"));
		// Empty SQL gives 6003, and result set type 0 gives 6055.
		fails(6003, () -> conn.prepareStatement(""));
		fails(6055, () -> conn.prepareStatement("select 1", 0, ResultSet.CONCUR_READ_ONLY));
		var call = conn.prepareCall("{? = call abs(?)}", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
		// Asking for a scroll-sensitive call leaves a warning on the connection.
		assertNotNull(conn.getWarnings());
		call.registerOutParameter(1, Types.INTEGER);
		call.setInt(2, -7);
		call.execute();
		assertEquals(7, call.getInt(1));
	}

	@Test
	public void mysqlLikeServer() throws Exception {
		var conn = DriverManager.getConnection(url(2));
		// The type 2 server rejects attribute 173, and the driver keeps that reply as a connection
		// warning while the connect still succeeds.
		assertEquals("Unknown attribute 173", conn.getWarnings().getMessage());
		conn.clearWarnings();
		assertNull(conn.getWarnings());
		var sql = "create table mq(a varchar(9)); insert into mq values('\u4e2d')";
		// Two statements in one string are refused unless allowMultiQueries is set.
		assertThrows(SQLException.class, () -> conn.prepareStatement(sql));
		var multi = DriverManager.getConnection(url(2) + "&allowMultiQueries=true");
		multi.prepareStatement(sql).execute();
		assertEquals("\u4e2d", query(multi, "select a from mq"));
	}

	@Test
	public void statementLimits() throws Exception {
		var conn = open("");
		assertTrue(conn.isValid(0));
		// Allows two open statements; the third creation fails with a message naming the open
		// "select 2".
		conn.setStmtCnt(2);
		var first = conn.createStatement();
		conn.prepareStatement("select 2");
		assertTrue(assertThrows(SQLException.class, conn::createStatement).getMessage().contains("select 2"));
		// A connection at its statement limit reports itself invalid.
		assertFalse(conn.isValid(0));
		first.close();
		assertTrue(first.isClosed());
		// With a cache of one, a closed statement leaves the statement list but stays open until
		// the next closed statement takes its slot.
		conn.setCacheSize(1);
		var second = conn.createStatement();
		second.close();
		assertFalse(conn.getStmtList().contains(second) || second.isClosed());
		conn.createStatement().close();
		assertTrue(second.isClosed());
		conn.close();
		assertFalse(conn.isValid(0));
	}

	@Test
	public void statementTimeout() throws Exception {
		var conn = open("&logPath=target");
		// The 2.1 s sleep outlasts this timeout, so by the next createStatement both idle
		// statements must be closed and the timeout logged.
		conn.setStmtTimeout(1);
		var idle = conn.createStatement();
		var idleToo = conn.prepareStatement("select 1");
		Thread.sleep(2100);
		conn.createStatement();
		assertTrue(idle.isClosed() && idleToo.isClosed());
		assertTrue(log(conn).contains("This statement is timeout"));
	}
}
