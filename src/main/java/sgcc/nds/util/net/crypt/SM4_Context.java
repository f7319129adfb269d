package sgcc.nds.util.net.crypt;

/**
 * @class SM4_Context
 * @brief SM4 state: mode, the 32 round keys and the padding flag.
 */ 
public class SM4_Context {
    public  int mode = 1;

    public  long[] sk;

    public  boolean isPadding=true;

    public SM4_Context() {
        // Always 32 entries, indexed 0 to 31, one per round.
        this.sk = new long[32];
    }
}
