package com.hl.soundwave;

import java.util.Arrays;

/**
 * Reed–Solomon code over GF(2^8) (polynomial 0x11d, generator roots a^0..a^(kParityBytes-1)):
 * kParityBytes parity bytes per block correct kParityBytes/2 byte errors; kMaxDeg bounds the
 * degree of the decoder's polynomials.
 */
final class ReedSolomon implements Settings
{
	/**
	 * EXP holds the cycle twice, filled up to index 509. This lets mul index LOG[a] + LOG[b] (at
	 * most 508) and div index up to 509 without a modulo.
	 */
	private static final int[] EXP = new int[512], LOG = new int[256];

	/** Generator polynomial, GEN[i] is the coefficient of x^i. */
	private static final int[] GEN = new int[kParityBytes + 1];

	static
	{
		// x doubles each step and is reduced by 0x11d once it passes 8 bits. LOG[0] is never set,
		// since x never becomes 0.
		for (int i = 0, x = 1; i < 255; i++, x = (x << 1) > 255 ? (x << 1) ^ 0x11d : x << 1)
		{
			EXP[i] = EXP[i + 255] = x;
			LOG[x] = i;
		}
		GEN[0] = 1;
		// This multiplies GEN by (x - a^i) for each root. j runs downward so GEN[j - 1] still
		// holds its old value when it is read.
		for (int i = 0; i < kParityBytes; i++)
			for (int j = i + 1; j >= 0; j--)
				GEN[j] = (j > 0 ? GEN[j - 1] : 0) ^ mul(GEN[j], EXP[i]);
	}

	private static int mul(int a, int b)
	{
		return a == 0 || b == 0 ? 0 : EXP[LOG[a] + LOG[b]];
	}

	private static int div(int a, int b)
	{
		// b must be nonzero.
		return a == 0 ? 0 : EXP[LOG[a] + 255 - LOG[b]];
	}

	/** Evaluates p (p[i] the coefficient of x^i, degree < len) at x. */
	private static int eval(int[] p, int len, int x)
	{
		int y = 0;
		for (int i = len - 1; i >= 0; i--)
			y = mul(y, x) ^ p[i];
		return y;
	}

	/** Returns data followed by its kParityBytes parity bytes (the first byte is the highest power). */
	static byte[] encode(byte[] data)
	{
		byte[] c = Arrays.copyOf(data, data.length + kParityBytes);
		int[] r = new int[kParityBytes];
		for (byte b : data)
		{
			// This is the feedback term of dividing data times x^kParityBytes by GEN; r ends as
			// the remainder.
			int f = (b & 255) ^ r[0];
			for (int j = 0; j < kParityBytes - 1; j++)
				r[j] = r[j + 1] ^ mul(f, GEN[kParityBytes - 1 - j]);
			r[kParityBytes - 1] = mul(f, GEN[0]);
		}
		for (int j = 0; j < kParityBytes; j++)
			c[data.length + j] = (byte) r[j];
		return c;
	}

	/** Corrects the block in place; false when it holds more errors than the parity can mend. */
	static boolean correct(byte[] c)
	{
		int n = c.length;
		int[] s = new int[kParityBytes];
		boolean clean = true;
		for (int i = 0; i < kParityBytes; i++)
		{
			for (byte b : c)
				s[i] = mul(s[i], EXP[i]) ^ (b & 255);
			clean &= s[i] == 0;
		}
		if (clean)
			return true;
		// Berlekamp–Massey: error locator lam(x) = prod(1 - X_k x)
		int[] lam = new int[kMaxDeg], b = new int[kMaxDeg];
		lam[0] = b[0] = 1;
		int l = 0, m = 1, bd = 1;
		for (int r = 0; r < kParityBytes; r++, m++)
		{
			int d = s[r];
			for (int i = 1; i <= l; i++)
				d ^= mul(lam[i], s[r - i]);
			if (d == 0)
				continue;
			int[] t = lam.clone();
			for (int i = m; i < kMaxDeg; i++)
				lam[i] ^= mul(div(d, bd), b[i - m]);
			// The locator grows only when 2l <= r. The old lam, its discrepancy and the shift
			// restart then serve as the new correction base.
			if (2 * l <= r)
			{
				l = r + 1 - l;
				b = t;
				bd = d;
				m = 0;
			}
		}
		// More errors than kParityBytes / 2 cannot be located.
		if (l > kParityBytes / 2)
			return false;
		// omega(x) = s(x) lam(x) mod x^kParityBytes
		int[] om = new int[kParityBytes];
		for (int i = 0; i < kParityBytes; i++)
			for (int j = 0; j <= i; j++)
				om[i] ^= mul(s[j], lam[i - j]);
		int[] dlam = new int[kMaxDeg];
		// In GF(2^8) the formal derivative drops the even powers, and the coefficient of x^i moves
		// to x^(i-1) for odd i.
		for (int i = 1; i < kMaxDeg; i += 2)
			dlam[i - 1] = lam[i];
		// Chien search over the block's positions, Forney for the values
		int found = 0;
		for (int k = 0; k < n; k++)
		{
			// Position k holds power n-1-k, and xinv is a^-(n-1-k). The % 255 maps the last byte's
			// 255 to 0.
			int xinv = EXP[(255 - (n - 1 - k)) % 255];
			if (eval(lam, kMaxDeg, xinv) != 0)
				continue;
			int den = eval(dlam, kMaxDeg, xinv);
			if (den == 0)
				return false;
			c[k] ^= div(eval(om, kParityBytes, xinv), mul(den, xinv));
			found++;
		}
		// If fewer roots than the locator's degree lie inside the block, the block cannot be
		// corrected.
		return found == l;
	}
}
