/*
 * Opens the socket to the connection's host and port, optionally agrees SM4 session keys wrapped
 * with RSA, then logs in and records the server's login reply on the connection. After that, each
 * method sends one numbered command through the shared DBAccess. The key exchange finishes before
 * login, so the login request and every later frame use the agreed keys.
 */
package sgcc.nds.jdbc.driver;

import java.io.*;
import java.net.Socket;
import java.security.*;
import java.security.cert.CertificateFactory;
import java.sql.SQLException;
import java.util.Properties;

import javax.crypto.Cipher;

import sgcc.nds.jdbc.dbaccess.DBAccess;
import sgcc.nds.util.net.Packet;

/**
 * A connection's link to the server: opens the socket, exchanges the SM4 keys when asked, logs in.
 */
public class NdsMsgFiller {
	/**
	 * Shared with NdsSavepoint, which sends its own commands through it.
	 */
	public DBAccess dbaccess;
	private String connectInfo;
	private boolean closed = false;

	public NdsMsgFiller(NdsConnection conn, String user, String password, String database, String appname,
			Properties properties, boolean send_encrypt, boolean recv_decrypt, String server_cert_path,
			String jdbc_p12_path, NdsTrace ndsTrace) throws IOException, SQLException {
		// The port string is parsed here, so a port too large for an int throws
		// NumberFormatException; a refused connection surfaces as IOException.
		dbaccess = new DBAccess(new Packet(new Socket(conn.getHostName(), Integer.parseInt(conn.getPortNumber()))));
		// The send key goes wrapped under the server's certificate, the reply key comes under the client's.
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			byte[] sendKey = null, wrappedKey = null, certificate = null;
			PrivateKey privateKey = null;
			if (send_encrypt) {
				// Sixteen random bytes form the key for frames this client sends; RSA with the
				// server certificate's public key wraps that key for transport.
				sendKey = new byte[16];
				new SecureRandom().nextBytes(sendKey);
				try (InputStream in = new FileInputStream(String.valueOf(server_cert_path))) {
					rsa.init(Cipher.ENCRYPT_MODE, CertificateFactory.getInstance("X.509").generateCertificate(in));
				}
				wrappedKey = rsa.doFinal(sendKey);
			}
			if (recv_decrypt) {
				KeyStore keyStore = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(String.valueOf(jdbc_p12_path))) {
					// The keystore is unlocked with the login password, and the same password
					// recovers the private key.
					keyStore.load(in, password.toCharArray());
				}
				// Only the first alias is used, so with several entries the choice follows the
				// keystore's enumeration order.
				String alias = keyStore.aliases().nextElement();
				certificate = keyStore.getCertificate(alias).getEncoded();
				privateKey = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
			}
			if (send_encrypt || recv_decrypt) {
				// Command 0 carries the wrapped key and the client certificate, either of which is
				// null when its flag is off, and returns the server's key encrypted for this
				// client. Both keys go onto the packet only after this call returns, so the
				// exchange itself travels in plaintext.
				byte[] replyKey = (byte[]) dbaccess.call(0, wrappedKey, certificate);
				dbaccess.packet.sendKey = sendKey;
				if (recv_decrypt) {
					rsa.init(Cipher.DECRYPT_MODE, privateKey);
					// Without recv_decrypt the returned key is ignored and replies stay in
					// plaintext.
					dbaccess.packet.recvKey = rsa.doFinal(replyKey);
				}
			}
		} catch (GeneralSecurityException e) {
			// Cryptographic failures become SQLException; a missing certificate or keystore file
			// is an IOException and leaves the constructor as one.
			throw new SQLException(e.getMessage(), e);
		}
		// Element 0 of the login reply is stored as text and element 1 is cast to Integer; a
		// shorter array, or a value of another type, throws.
		Object[] login = (Object[]) dbaccess.call(1, user, password, database, appname);
		conn.serverPid = String.valueOf(login[0]);
		conn.databse_type = (Integer) login[1];
		if ("true".equals(properties.getProperty("allowMultiQueries"))) {
			conn.mysql_allowMultiQueries = 1;
		}
		connectInfo = conn.getHostName() + ":" + conn.getPortNumber() + "/" + database;
	}

	public String getConnectInfo() {
		return connectInfo;
	}

	public void setConnIntAttr(int cmd, int attr, int value) throws SQLException {
		dbaccess.call(cmd, attr, value);
	}

	/**
	 * The reply is cast straight to Integer, so a null reply fails on unboxing; getConnStringAttr
	 * below likewise needs a String.
	 */
	public int getConnIntAttr(int cmd, int attr) throws SQLException {
		return (Integer) dbaccess.call(cmd, attr);
	}

	public String getConnStringAttr(int cmd, int attr) throws SQLException {
		return (String) dbaccess.call(cmd, attr);
	}

	public void setCatalog(String catalog) throws SQLException {
		dbaccess.call(14, 2, catalog);
	}

	public void commitWork() throws SQLException {
		dbaccess.call(16);
	}

	public void rollbackWork() throws SQLException {
		dbaccess.call(17);
	}

	public void rollbackWork(NdsSavepoint savepoint) throws SQLException {
		dbaccess.call(19, savepoint.getSavepointName());
	}

	/**
	 * closed is set before the server call, so isClosed reports true even when the call throws,
	 * and in that case the socket is left open.
	 */
	public void close() throws SQLException {
		closed = true;
		dbaccess.call(2);
		dbaccess.packet.close();
	}

	public boolean isClosed() {
		return closed;
	}
}
