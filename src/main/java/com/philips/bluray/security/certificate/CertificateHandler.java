package com.philips.bluray.security.certificate;

import com.philips.bluray.logger.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import misc.bluray.jvmbi.PKCS7Handler;

/**
 * Reads the signature blocks of application jars and checks certificate chains.
 */
public class CertificateHandler {
	private static final String ENTNAME = CertificateHandler.class.getName();
	private static CertificateHandler instance = null;

	public static synchronized CertificateHandler getInstance() {
		if (instance == null)
			instance = new CertificateHandler();
		return instance;
	}

	/** The jar file path of a path or URL ("jar:file:/x.jar!/..." gives "/x.jar"). */
	public static String getJarName(String mainPath) {
		String s = mainPath;
		if (s.startsWith("jar:"))
			s = s.substring(4);
		if (s.startsWith("file:"))
			s = s.substring(5);
		int i = s.indexOf("!/");
		return i < 0 ? s : s.substring(0, i);
	}

	/** The jar's META-INF signature block files in jar order, or null when there is none. */
	public PKCS7Handler[] getSignatureBlocks(String jarName) {
		List blocks = new ArrayList();
		try {
			JarFile jar = new JarFile(jarName, false);
			try {
				for (Enumeration e = jar.entries(); e.hasMoreElements();) {
					JarEntry entry = (JarEntry) e.nextElement();
					String n = entry.getName().toUpperCase();
					if (n.startsWith("META-INF/") && n.indexOf('/', 9) < 0
							&& (n.endsWith(".RSA") || n.endsWith(".DSA") || n.endsWith(".EC")))
						blocks.add(new PKCS7Handler(readAll(jar.getInputStream(entry))));
				}
			} finally {
				jar.close();
			}
		} catch (IOException e) {
			Log.warning(ENTNAME, "cannot read " + jarName + ": " + e);
		} catch (CertificateException e) {
			Log.warning(ENTNAME, "bad signature block in " + jarName + ": " + e);
			return null;
		}
		return blocks.isEmpty() ? null : (PKCS7Handler[]) blocks.toArray(new PKCS7Handler[blocks.size()]);
	}

	/**
	 * True when each certificate is valid now and signed by the next one, and the last one is
	 * self-signed.
	 */
	public static boolean isVerified(X509Certificate[] chain) {
		if (chain == null || chain.length == 0)
			return false;
		try {
			for (int i = 0; i < chain.length; i++) {
				X509Certificate signer = i + 1 < chain.length ? chain[i + 1] : chain[i];
				chain[i].checkValidity();
				chain[i].verify(signer.getPublicKey());
			}
			return true;
		} catch (GeneralSecurityException e) {
			Log.warning(ENTNAME, "certificate chain not verified: " + e);
			return false;
		}
	}

	/** True when the certificate's subject CN ends in "." and the 8 hex digits of orgId. */
	public static boolean verifyOrganizationIdentifier(X509Certificate cert, int orgId) {
		if (cert == null)
			return false;
		String dn = cert.getSubjectX500Principal().getName();
		String id = "." + String.format("%08x", Integer.valueOf(orgId));
		for (int i = dn.indexOf("CN="); i >= 0; i = dn.indexOf("CN=", i + 3)) {
			int end = dn.indexOf(',', i);
			String cn = dn.substring(i + 3, end < 0 ? dn.length() : end).toLowerCase();
			if (cn.endsWith(id))
				return true;
		}
		return false;
	}

	/**
	 * True when every file of the jar is signed, and the first signer's chain verifies and ends
	 * at the given root certificate.
	 */
	public static boolean isJarSignedBy(String jarName, X509Certificate root) {
		if (root == null)
			return false;
		try {
			JarFile jar = new JarFile(jarName, true);
			try {
				int files = 0;
				for (Enumeration e = jar.entries(); e.hasMoreElements();) {
					JarEntry entry = (JarEntry) e.nextElement();
					if (entry.isDirectory() || entry.getName().toUpperCase().startsWith("META-INF/"))
						continue;
					readAll(jar.getInputStream(entry));
					CodeSigner[] signers = entry.getCodeSigners();
					if (signers == null)
						return false;
					List certs = signers[0].getSignerCertPath().getCertificates();
					X509Certificate[] chain = (X509Certificate[]) certs.toArray(new X509Certificate[certs.size()]);
					if (!chain[chain.length - 1].equals(root) || !isVerified(chain))
						return false;
					files++;
				}
				return files > 0;
			} finally {
				jar.close();
			}
		} catch (IOException e) {
			Log.warning(ENTNAME, "jar " + jarName + " not verified: " + e);
		} catch (SecurityException e) {
			Log.warning(ENTNAME, "jar " + jarName + " not verified: " + e);
		}
		return false;
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
