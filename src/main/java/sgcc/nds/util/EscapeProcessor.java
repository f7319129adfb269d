/*
 * Scans the SQL once, copying characters to the output while tracking whether it is inside single
 * quotes and keeping a stack of the output positions where each open brace began. At each closing
 * brace it replaces the text written since the matching position with its translation.
 */
package sgcc.nds.util;

import java.util.ArrayDeque;
import java.util.Deque;

import sgcc.nds.jdbc.driver.NdsConnection;

/**
 * Translates the JDBC escapes outside quotes, innermost first.
 */
public class EscapeProcessor {
	public static String escapeSQL(NdsConnection conn, String sql) {
		StringBuilder out = new StringBuilder();
		Deque<Integer> open = new ArrayDeque<>();
		boolean quoted = false;
		for (char c : sql.toCharArray()) {
			// The brace itself is not copied; its output position marks where the escape body
			// starts.
			if (!quoted && c == '{') {
				open.push(out.length());
				continue;
			}
			if (!quoted && c == '}' && !open.isEmpty()) {
				int start = open.pop();
				// Inner escapes are already translated by the time the outer one closes. For
				// example, {fn f({d ?})} becomes f(DATE ?).
				String escape = translate(out.substring(start).trim());
				out.setLength(start);
				out.append(escape);
				continue;
			}
			// Each quote flips the state, so a doubled '' inside a literal flips twice, and braces
			// inside literals are copied untouched. A '}' with no open brace is copied as plain
			// text.
			quoted ^= c == '\'';
			out.append(c);
		}
		// An unclosed '{' leaves its body untranslated, and the brace itself is not in the result.
		return out.toString();
	}

	private static String translate(String escape) {
		String[] words = escape.split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		switch (words[0].toLowerCase()) {
		case "d":
			return "DATE " + rest;
		case "t":
			return "TIME " + rest;
		case "ts":
			return "TIMESTAMP " + rest;
		case "escape":
			return "ESCAPE " + rest;
		case "fn":
		case "oj":
			return rest;
		}
		// Call escapes, including the ? = call form, lose only their braces; unknown keywords keep
		// them.
		if (escape.toLowerCase().startsWith("call") || escape.startsWith("?")) {
			return escape;
		}
		return "{" + escape + "}";
	}
}
