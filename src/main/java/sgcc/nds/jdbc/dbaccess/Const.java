/*
 * Loads the message bundle once, when the class is initialized; DBError reads error texts from it
 * by numeric code.
 */
package sgcc.nds.jdbc.dbaccess;

import java.util.ResourceBundle;

public class Const {
	public static ResourceBundle res = ResourceBundle.getBundle("sgcc.nds.jdbc.dbaccess.Messages");
}
