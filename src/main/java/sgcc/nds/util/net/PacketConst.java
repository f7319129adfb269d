/*
 * Holds one public, reassignable static charset name, initially GBK.
 */
package sgcc.nds.util.net;

public class PacketConst {
	public static String ODBC_WCHAR_ENCODING = "GBK";
}
