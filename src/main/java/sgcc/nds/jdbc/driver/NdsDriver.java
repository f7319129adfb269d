/*
 * Recognizes jdbc:nds URLs, lays their query parameters over the caller's properties, and opens an
 * NdsConnection with the resulting host, port, database, credentials, encryption flags and logging
 * settings. Loading the class registers one instance with DriverManager.
 */
package sgcc.nds.jdbc.driver;

import java.sql.*;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NdsDriver implements Driver {
	private static final Pattern URL = Pattern.compile("jdbc:nds://([^:/?]+):(\\d+)/?([^?]*)\\??(.*)");

	static {
		try {
			DriverManager.registerDriver(new NdsDriver());
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		Matcher m = URL.matcher(url);
		if (!m.matches()) {
			// Returning null for a URL of another kind lets DriverManager try other drivers.
			return null;
		}
		// info serves only as defaults, so URL parameters take precedence while keys found only in
		// info still resolve through getProperty.
		Properties props = new Properties(info);
		for (String pair : m.group(4).split("&")) {
			// The limit of 2 keeps any further '=' inside the value. A pair with no '=', and the
			// single empty string from a URL with no query, are skipped.
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				props.setProperty(kv[0], kv[1]);
			}
		}
		// A missing send_encrypt or recv_decrypt parses as false. logLevel defaults to -1, and a
		// non-numeric value throws NumberFormatException.
		return new NdsConnection(url, m.group(1), m.group(2), props.getProperty("user"), props.getProperty("password"),
				m.group(3), props.getProperty("appname"), props, Boolean.parseBoolean(props.getProperty("send_encrypt")),
				Boolean.parseBoolean(props.getProperty("recv_decrypt")), props.getProperty("server_cert_path"),
				props.getProperty("jdbc_p12_path"), new NdsTrace(props.getProperty("logPath")),
				Integer.parseInt(props.getProperty("logLevel", "-1")), null, -1);
	}

	public boolean acceptsURL(String url) throws SQLException {
		return URL.matcher(url).matches();
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return null;
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return null;
	}
}
