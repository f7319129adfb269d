/*
 * Implements a 128-bit block cipher. The static block fills the substitution table S, setKey
 * expands a 16-byte key into 32 round keys in the context, and crypt runs 32 rounds on each
 * 16-byte block. setKey must run after the context's mode is set, because the mode fixes the order
 * of the stored keys; crypt always reads them from first to last.
 */
package sgcc.nds.util.net.crypt;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The SM4 block cipher of GB/T 32907-2016 in ECB mode, with PKCS#7 padding when isPadding is set.
 */
public class SM4 {
	private static final String SBOX = "d690e9fecce13db716b614c228fb2c052b679a762abe04c3aa441326498606999c4250f491ef987a"
			+ "33540b43edcfac62e4b31ca9c908e89580df94fa758f3fa64707a7fcf37317ba83593c19e6854fa8"
			+ "686b81b27164da8bf8eb0f4b70569d351e240e5e6358d1a225227c3b01217887d40046579fd32752"
			+ "4c3602e7a0c4c89eeabf8ad240c738b5a3f7f2cef96115a1e0ae5da49b341a55ad933230f58cb1e3"
			+ "1df6e22e8266ca60c02923ab0d534e6fd5db3745defd8e2f03ff6a726d6c5b518d1baf92bbddbc7f"
			+ "11d95c411f105ad80ac13188a5cd7bbd2d74d012b8e5b4b08969974a0c96777e65b9f109c56ec684"
			+ "18f07dec3adc4d2079ee5f3ed7cb3948";

	private static final int[] S = new int[256];

	static {
		for (int i = 0; i < 256; i++) {
			// Entry i is parsed from hex characters 2i and 2i+1, so each value lies in 0 to 255.
			S[i] = Integer.parseInt(SBOX.substring(2 * i, 2 * i + 2), 16);
		}
	}

	private static final int[] FK = { 0xa3b1bac6, 0x56aa3350, 0x677d9197, 0xb27022dc };

	/** Fills ctx.sk; for decryption (mode 0) in reverse order. */
	public static void setKey(SM4_Context ctx, byte[] key) {
		int[] k = new int[36];
		// Reads big-endian words; a key under 16 bytes makes getInt throw
		// BufferUnderflowException, and bytes past 16 are ignored.
		ByteBuffer words = ByteBuffer.wrap(key);
		for (int i = 0; i < 4; i++) {
			k[i] = words.getInt() ^ FK[i];
		}
		for (int i = 0; i < 32; i++) {
			int ck = 0;
			for (int j = 0; j < 4; j++) {
				// Since & binds tighter than |, byte j is (4i+j)*7 mod 256: for i = 0 the bytes
				// are 0, 7, 14, 21, giving 0x00070e15.
				ck = ck << 8 | (4 * i + j) * 7 & 0xff;
			}
			int t = tau(k[i + 1] ^ k[i + 2] ^ k[i + 3] ^ ck);
			k[i + 4] = k[i] ^ t ^ Integer.rotateLeft(t, 13) ^ Integer.rotateLeft(t, 23);
			// Mode 1 stores keys in order; any other mode stores them reversed, which turns crypt
			// into decryption.
			ctx.sk[ctx.mode == 1 ? i : 31 - i] = k[i + 4];
		}
	}

	public static byte[] crypt(SM4_Context ctx, byte[] input) {
		if (ctx.isPadding && ctx.mode == 1) {
			// Always adds 1 to 16 bytes: 5 bytes get 11 bytes of value 11, and 16 bytes get a
			// whole block of value 16.
			int pad = 16 - input.length % 16;
			input = Arrays.copyOf(input, input.length + pad);
			Arrays.fill(input, input.length - pad, input.length, (byte) pad);
		}
		ByteBuffer in = ByteBuffer.wrap(input);
		// Rounds the length down to whole blocks, so without padding a trailing partial block is
		// dropped.
		ByteBuffer out = ByteBuffer.allocate(input.length / 16 * 16);
		int[] x = new int[36];
		while (out.hasRemaining()) {
			for (int i = 0; i < 4; i++) {
				x[i] = in.getInt();
			}
			for (int i = 0; i < 32; i++) {
				int t = tau(x[i + 1] ^ x[i + 2] ^ x[i + 3] ^ (int) ctx.sk[i]);
				x[i + 4] = x[i] ^ t ^ Integer.rotateLeft(t, 2) ^ Integer.rotateLeft(t, 10) ^ Integer.rotateLeft(t, 18)
						^ Integer.rotateLeft(t, 24);
			}
			// The output block is the last four words, x[35] first.
			for (int i = 35; i > 31; i--) {
				out.putInt(x[i]);
			}
		}
		byte[] output = out.array();
		if (ctx.isPadding && ctx.mode == 0) {
			output = Arrays.copyOf(output, output.length - output[output.length - 1]);
		}
		return output;
	}

	/**
	 * Substitutes each byte of a through S separately, keeping its position.
	 */
	private static int tau(int a) {
		int b = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			b |= S[a >>> shift & 0xff] << shift;
		}
		return b;
	}
}
