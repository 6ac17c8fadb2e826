/*
 * Parses the issuer-and-serial structure with a small tag-length reader: first the outer SEQUENCE,
 * then the Name inside it, then the INTEGER that follows the Name.
 */
package misc.bluray.jvmbi;

import java.io.IOException;
import java.math.BigInteger;
import java.security.Principal;
import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

/**
 * Reads a DER SEQUENCE { issuer Name, serialNumber INTEGER } identifying a certificate.
 */
public class DerHandler {
	private final Principal issuer;
	private final BigInteger serial;

	public DerHandler(byte[] der) throws IOException {
		int[] seq = tlv(der, 0, 0x30);
		int[] name = tlv(der, seq[0], 0x30);
		// The INTEGER must begin exactly where the Name's content ends.
		int[] num = tlv(der, name[0] + name[1], 0x02);
		try {
			// Runs from seq[0], the Name's own tag, to the end of its content, so the principal
			// receives the complete encoded Name.
			issuer = new X500Principal(Arrays.copyOfRange(der, seq[0], name[0] + name[1]));
		} catch (IllegalArgumentException e) {
			throw new IOException("bad issuer name");
		}
		// BigInteger reads the content as big-endian two's complement, so a leading 0x00 keeps the
		// serial positive.
		serial = new BigInteger(Arrays.copyOfRange(der, num[0], num[0] + num[1]));
	}

	/** {content offset, content length} of the element at p, which must have the given tag. */
	private static int[] tlv(byte[] d, int p, int tag) throws IOException {
		if (d == null || p + 2 > d.length || (d[p] & 0xff) != tag)
			throw new IOException("bad DER at " + p);
		int len = d[p + 1] & 0xff;
		p += 2;
		// Long form, whose low bits give 1 to 3 big-endian length bytes; e.g. 0x82 0x01 0x00 gives
		// 256.
		if (len > 0x80) {
			int n = len & 0x7f;
			if (n > 3 || p + n > d.length)
				throw new IOException("bad DER length");
			len = 0;
			for (int i = 0; i < n; i++)
				len = (len << 8) | (d[p++] & 0xff);
		} else if (len == 0x80) {
			throw new IOException("indefinite DER length");
		}
		// Empty content is refused as well.
		if (p + len > d.length || len == 0)
			throw new IOException("truncated DER");
		return new int[] { p, len };
	}

	public Principal getIssuerName() {
		return issuer;
	}

	public BigInteger getSerialNumber() {
		return serial;
	}
}
