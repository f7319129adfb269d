/*
 * Appends lines of text to files in a log folder; I/O errors are swallowed and give back nothing,
 * or null.
 */
package sgcc.nds.jdbc.driver;

import java.io.*;

/**
 * Writes logPath/connect.log, and log files in logPath or the working folder.
 */
public class NdsTrace {
	private String logPath;

	public NdsTrace(String logPath) {
		this.logPath = logPath;
	}

	public void logConnectInfo(String info) {
		if (logPath == null) {
			return;
		}
		// The file is opened for appending, so connect.log grows across connections; nothing is
		// written when logPath is null.
		try (FileOutputStream fos = new FileOutputStream(new File(logPath, "connect.log"), true)) {
			logJdbcInfo(info, fos);
		} catch (IOException e) {
		}
	}

	public FileOutputStream createLogFile(String name) {
		try {
			// With a null logPath the file is resolved against the working folder; a failure to
			// open it returns null.
			return new FileOutputStream(new File(logPath, name), true);
		} catch (IOException e) {
			return null;
		}
	}

	public void logJdbcInfo(String info, FileOutputStream fos) throws IOException {
		// The text is encoded with the platform's default charset.
		fos.write((info + "\n").getBytes());
	}
}
