/*
 * Sends and receives Java-serialized objects as length-prefixed frames over one socket. Both keys
 * start null, so the first exchanges are plaintext; once NdsMsgFiller sets sendKey or recvKey,
 * frames in that direction go through SM4 with a new context for each frame.
 */
package sgcc.nds.util.net;

import java.io.*;
import java.net.Socket;

import sgcc.nds.jdbc.driver.NdsConnection;
import sgcc.nds.util.net.crypt.SM4;
import sgcc.nds.util.net.crypt.SM4_Context;

/**
 * Frames on a socket: a 4-byte length and a serialized body, SM4-encrypted once a key is set.
 */
public class Packet {
	/**
	 * A null key means frames in that direction pass through unchanged.
	 */
	public byte[] sendKey;
	public byte[] recvKey;
	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;
	private NdsConnection conn_me;

	public Packet(Socket socket) throws IOException {
		this.socket = socket;
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	public void setConn_me(NdsConnection conn_me) {
		this.conn_me = conn_me;
	}

	public void send(Object body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A new ObjectOutputStream for each frame gives every frame its own stream header, so each
		// frame can be decoded on its own.
		ObjectOutputStream objects = new ObjectOutputStream(bytes);
		objects.writeObject(body);
		objects.close();
		byte[] frame = crypt(sendKey, 1, bytes.toByteArray());
		trace("sent", frame.length);
		// The prefix is the length after encryption, written big-endian; the flush is needed
		// because the output is buffered.
		out.writeInt(frame.length);
		out.write(frame);
		out.flush();
	}

	public Object receive() throws IOException {
		// Blocks until the 4-byte length and then the whole body have arrived; if the stream ends
		// partway through a frame, EOFException is thrown.
		byte[] frame = new byte[in.readInt()];
		in.readFully(frame);
		trace("received", frame.length);
		try {
			return new ObjectInputStream(new ByteArrayInputStream(crypt(recvKey, 0, frame))).readObject();
		} catch (ClassNotFoundException e) {
			// Wrapped so that DBAccess reports an unknown reply class as an SQLException, like any
			// other I/O failure.
			throw new IOException(e);
		}
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	private void trace(String what, int length) {
		if (conn_me != null) {
			// Tracing happens only after setConn_me has been called, and the message starts with
			// the connection's toString.
			conn_me.log_t(conn_me + " " + what + " a frame of " + length + " bytes");
		}
	}

	private static byte[] crypt(byte[] key, int mode, byte[] data) {
		if (key == null) {
			return data;
		}
		SM4_Context ctx = new SM4_Context();
		ctx.mode = mode;
		SM4.setKey(ctx, key);
		return SM4.crypt(ctx, data);
	}
}
