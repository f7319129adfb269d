/*
 * Turns one command and its arguments into a single request and reply over a Packet, and throws an
 * SQLException both for transport failures and for exceptions the server sends back.
 */
package sgcc.nds.jdbc.dbaccess;

import java.io.IOException;
import java.sql.SQLException;

import sgcc.nds.util.net.Packet;

public class DBAccess {
	public Packet packet;

	public DBAccess(Packet packet) {
		this.packet = packet;
	}

	/**
	 * The request is an array with the command number first, then the arguments in order. For
	 * example, call(19, "SP1") sends [19, "SP1"] and call(16) sends [16]. Any reply that is not an
	 * exception is returned uncast, for the caller to cast.
	 */
	public Object call(int cmd, Object... args) throws SQLException {
		Object[] request = new Object[args.length + 1];
		request[0] = cmd;
		System.arraycopy(args, 0, request, 1, args.length);
		Object reply;
		try {
			packet.send(request);
			reply = packet.receive();
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		}
		if (reply instanceof SQLException) {
			// with the caller's stack in place of the server's
			reply = ((SQLException) reply).fillInStackTrace();
			throw (SQLException) reply;
		}
		return reply;
	}
}
