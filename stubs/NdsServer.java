/*
 * Stand-in for the NDS server, for the tests and the README's example: it speaks the driver's
 * protocol on loopback and runs the commands through H2, an in-memory database per database name.
 * Run: NdsServer PORT [DBTYPE], DBTYPE 1 (default) or 2, a MySQL-like server.
 */
import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.security.*;
import java.security.cert.CertificateFactory;
import java.sql.*;
import java.util.*;

import javax.crypto.Cipher;
import javax.sql.rowset.*;

import sgcc.nds.util.net.Packet;

public class NdsServer {
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 1);
	}

	/** Serves on a loopback port (0: a free one), which it returns. */
	public static int start(int port, int databaseType) throws IOException {
		var server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (true) {
				try {
					var socket = server.accept();
					new Thread(() -> serve(socket, databaseType)).start();
				} catch (IOException e) {
					return;
				}
			}
		}).start();
		return server.getLocalPort();
	}

	static void serve(Socket socket, int databaseType) {
		Connection h2 = null;
		var statements = new HashMap<Object, Statement>();
		var savepoints = new HashMap<Object, Savepoint>();
		try (socket) {
			var packet = new Packet(socket);
			while (true) {
				var request = (Object[]) packet.receive();
				Object reply = null;
				byte[] sendKey = null;
				try {
					switch ((Integer) request[0]) {
					case 0 -> {
						var keyStore = KeyStore.getInstance("PKCS12");
						try (var in = new FileInputStream("stubs/server.p12")) {
							keyStore.load(in, "nds-server".toCharArray());
						}
						var rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
						if (request[1] != null) {
							rsa.init(Cipher.DECRYPT_MODE, keyStore.getKey("server", "nds-server".toCharArray()));
							packet.recvKey = rsa.doFinal((byte[]) request[1]);
						}
						if (request[2] != null) {
							sendKey = new byte[16];
							new SecureRandom().nextBytes(sendKey);
							rsa.init(Cipher.ENCRYPT_MODE, CertificateFactory.getInstance("X.509")
									.generateCertificate(new ByteArrayInputStream((byte[]) request[2])));
							reply = rsa.doFinal(sendKey);
						}
					}
					case 1 -> {
						h2 = DriverManager.getConnection("jdbc:h2:mem:" + request[3] + ";DB_CLOSE_DELAY=-1",
								(String) request[1], (String) request[2]);
						reply = new Object[] { ProcessHandle.current().pid(), databaseType };
					}
					case 2 -> h2.close();
					case 14 -> {
						switch ((Integer) request[1]) {
						case 1 -> h2.setAutoCommit(request[2].equals(1));
						case 2 -> h2.setSchema((String) request[2]);
						case 3 -> h2.setTransactionIsolation((Integer) request[2]);
						case 4 -> h2.setReadOnly(request[2].equals(1));
						default -> throw unknown(request[1]);
						}
					}
					case 15 -> reply = switch ((Integer) request[1]) {
						case 1 -> h2.getAutoCommit() ? 1 : 0;
						case 2 -> h2.getSchema();
						case 3 -> h2.getTransactionIsolation();
						case 4 -> h2.isReadOnly() ? 1 : 0;
						// Only type 1 has this attribute: 0, GBK, in which it reads SQL.
						case 173 -> {
							if (databaseType == 1) {
								yield 0;
							}
							throw unknown(request[1]);
						}
						default -> throw unknown(request[1]);
					};
					case 16 -> h2.commit();
					case 17 -> h2.rollback();
					case 18 -> savepoints.put(request[1], h2.setSavepoint((String) request[1]));
					case 19 -> h2.rollback(savepoints.get(request[1]));
					case 20 -> h2.releaseSavepoint(savepoints.remove(request[1]));
					case 30 -> reply = execute(h2, statements, request, databaseType == 1 ? "GBK" : "UTF-16LE");
					case 31 -> free(statements, request[1]);
					}
				} catch (SQLWarning w) {
					reply = w;
				} catch (SQLException e) {
					reply = new SQLException(e.getMessage(), e.getSQLState(), e.getErrorCode());
				} catch (GeneralSecurityException | IOException e) {
					reply = new SQLException(e.toString());
				}
				packet.send(reply);
				if (sendKey != null) {
					packet.sendKey = sendKey;
				}
			}
		} catch (IOException e) {
			// the client has gone
		}
	}

	static SQLWarning unknown(Object attribute) {
		return new SQLWarning("Unknown attribute " + attribute);
	}

	static Object[] execute(Connection h2, Map<Object, Statement> statements, Object[] request, String charset)
			throws SQLException {
		free(statements, request[1]);
		var sql = new String((byte[]) request[2], Charset.forName(charset));
		var params = (Object[]) request[3];
		var outTypes = (Integer[]) request[5];
		var ps = outTypes == null ? h2.prepareStatement(sql, (Integer) request[4])
				: h2.prepareCall("{" + sql + "}");
		statements.put(request[1], ps);
		for (int i = 0; params != null && i < params.length; i++) {
			if (outTypes != null && outTypes[i] != null) {
				((CallableStatement) ps).registerOutParameter(i + 1, outTypes[i]);
			} else {
				ps.setObject(i + 1, params[i]);
			}
		}
		var hasRows = ps.execute();
		return new Object[] { hasRows ? -1 : ps.getUpdateCount(),
				hasRows && outTypes == null ? cache(ps.getResultSet()) : null,
				cache(ps.getGeneratedKeys()),
				outTypes == null ? null : outParameters(h2, (CallableStatement) ps, outTypes) };
	}

	/** The out parameters as one row, column i holding parameter i. */
	static CachedRowSet outParameters(Connection h2, CallableStatement call, Integer[] outTypes) throws SQLException {
		try (var row = h2.prepareStatement("select " + "?, ".repeat(outTypes.length) + "null")) {
			for (int i = 1; i <= outTypes.length; i++) {
				row.setObject(i, outTypes[i - 1] == null ? null : call.getObject(i));
			}
			return cache(row.executeQuery());
		}
	}

	static void free(Map<Object, Statement> statements, Object id) throws SQLException {
		var statement = statements.remove(id);
		if (statement != null) {
			statement.close();
		}
	}

	/** The rows, or null for a result without columns, such as keys where none were asked for. */
	static CachedRowSet cache(ResultSet rs) throws SQLException {
		if (rs.getMetaData().getColumnCount() == 0) {
			return null;
		}
		var rows = RowSetProvider.newFactory().createCachedRowSet();
		rows.populate(rs);
		return rows;
	}
}
