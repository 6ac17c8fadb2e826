package misc.bluray.jvmbi;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * The certificates of a PKCS#7 signature block file (META-INF/*.RSA of a jar).
 */
public class PKCS7Handler {
	private final X509Certificate[] certs;

	public PKCS7Handler(byte[] block) throws CertificateException {
		Collection c = CertificateFactory.getInstance("X.509")
				.generateCertificates(new ByteArrayInputStream(block));
		certs = (X509Certificate[]) c.toArray(new X509Certificate[c.size()]);
	}

	/** A copy in stored order, so callers may reorder it. */
	public X509Certificate[] getCertificates() {
		return certs.clone();
	}

	/** The certificate with this serial number and issuer, or null. */
	public X509Certificate getCertificate(BigInteger serial, Principal issuer) {
		for (int i = 0; i < certs.length; i++)
			if (certs[i].getSerialNumber().equals(serial)
					&& certs[i].getIssuerX500Principal().equals(issuer))
				return certs[i];
		return null;
	}
}
