package sgcc.nds.jdbc.driver;

import java.sql.SQLException;
import java.util.Stack;

/**
 * Holds closed statements until more than size wait, then frees them all on the server.
 */
public class NdsStatementStack {
	private int size;
	private Stack<NdsStatement> waiting = new Stack<>();

	public NdsStatementStack(int size) {
		this.size = size;
	}

	public void push(NdsStatement stmt) throws SQLException {
		waiting.push(stmt);
		if (waiting.size() > size) {
			while (!waiting.isEmpty()) {
				waiting.pop().innerClose();
			}
		}
	}
}
