package com.philips.bluray.security.certificate;

import com.philips.bluray.logger.Log;
import com.philips.bluray.security.AACS;
import com.philips.bluray.security.rootdigest.RootDigestMapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.AccessController;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class provides a mapping between the disc id and the root
 * certificates of that disc, together with their digests.
 * <P>
 * Reading the root certificates is performed in a privileged way.
 */
public class RootCertificateList {

	static RootCertificateList instance = null;

	/**
	 * The key of the mapping is the disc's ID as String. The value is an
	 * array of X509 certificates.
	 */
	private Map discRootCerts = new Hashtable();

	/**
	 * The key of the mapping is the disc's ID as String. The value is an
	 * array of RootDigest objects.
	 */
	private Map discRootDigests = new Hashtable();

	private AACS aacs = null;

	private static final String VFS_ROOT = "bluray.vfs.root";
	private static final String ROOT_CERTIFICATE_FILE = File.separator
			+ "CERTIFICATE" + File.separator + "app.discroot.crt";
	private static final String X509_CERTIFICATE_TYPE = "X.509";
	private static final String ENTNAME = RootCertificateList.class.getName();
	private static final String DIGEST_ALGORITHM = "SHA1";

	/**
	 * Class for wrapping the root digest for use as hashtable key.
	 */
	public static class RootDigest {

		private byte[] digest = null;

		/**
		 * 
		 * @param digest
		 *            the byte array
		 */
		public RootDigest(byte[] digest) {
			this.digest = digest;
		}

		/**
		 * returns the byte array
		 * 
		 * @return the byte array
		 */
		public byte[] getDigest() {
			return this.digest;
		}

		/**
		 * returns true if the arrays obj.digest and this-digest are equal.
		 */
		public boolean equals(Object obj) {
			if (!(obj instanceof RootDigest)) {
				return false;
			}

			RootDigest that = (RootDigest) obj;

			if (that.digest.length != this.digest.length) {
				return false;
			}

			for (int i = 0; i < this.digest.length; i++) {
				if (this.digest[i] != that.digest[i]) {
					return false;
				}
			}

			return true;
		}

		/**
		 * returns the sum of all bytes.
		 */
		public int hashCode() {
			int result = 0;

			if (this.digest != null) {
				for (int i = 0; i < this.digest.length; i++) {
					result += this.digest[i];
				}
			}

			return result;
		}
	}

	/**
	 * Returns the instance of this singleton object.
	 * 
	 * @return the singleton object
	 */
	public synchronized static RootCertificateList getInstance() {
		if (null == instance) {
			instance = new RootCertificateList();
		}

		return instance;
	}

	/**
	 * Initializes the <code>RootCertificateList</code> to its default state.
	 */
	RootCertificateList() {
	}

	/**
	 * Clears certificates and digests for all discs currently stored. Reads the
	 * certificates for the given disc and calculates the digests, and stores
	 * them; reads none when the disc has no id.
	 * 
	 * @param discIDStr
	 *            id of the disc the certificates and the digests are requested
	 *            for, or null when the disc's id could not be read
	 */
	public synchronized void updateDisc(String discIDStr) {
		// prepare the disc certificates map to contain only one disc
		this.discRootCerts.clear();

		// prepare the disc digests map to contain only one disc
		this.discRootDigests.clear();

		if (discIDStr == null)
			return;

		try {
			getCertificates(discIDStr);
		} catch (RCLException rclex) {
			Log.error(ENTNAME, "init() threw an RCLException");
		}
	}

	/**
	 * Returns the certificates for the given disc id. Throws an RCLException if
	 * the verification of the certificates has failed.
	 * 
	 * @return the certificates of the given disc
	 * @param discIDStr
	 *            id of the disc the certificates are requested for
	 * 
	 * @throws RCLException
	 * 
	 */
	public synchronized X509Certificate[] getCertificates(String discIDStr)
			throws RCLException {

		X509Certificate[] discCerts = (X509Certificate[]) this.discRootCerts
				.get(discIDStr);

		if (discCerts == null) {

			discCerts = readDiscRootCertificates();

			if (discCerts != null) {

				if (this.addCertificates(discIDStr, discCerts)) {
					RootDigest[] rootDigests = calcDiscRootDigests(discCerts);

					if (rootDigests.length > 0) {
						if (!verify(rootDigests)) {
							this.discRootCerts.remove(discIDStr); // not kept: fails again next call
							throw new RCLException(
									"Disc root certificate digests do not match digests from underlying copy protection system");
						}
					} else {
						Log
								.debug(ENTNAME,
										"getCertificates found digest list of zero length");
					}

					this.discRootDigests.put(discIDStr, rootDigests);
				}
			}
		}
		return discCerts;
	}

	/**
	 * Returns the RootDigest(s) for the given disc id. Returns a zero length
	 * array if no root digests are contained.
	 * 
	 * @return the root digests of the given disc
	 * @param discIDStr
	 *            id of the disc the root digests are requested for
	 */
	public synchronized RootDigest[] getDiscRootDigests(String discIDStr) {

		RootDigest[] rootDigests = (RootDigest[]) this.discRootDigests
				.get(discIDStr);

		if (rootDigests == null) {
			Log.debug(ENTNAME,
					"getDiscRootDigests: returning EMPTY disc root digest");
			rootDigests = new RootDigest[0];
		}

		Log.debug(ENTNAME,
				"getDiscRootDigests: returning RootDigests list of length "
						+ rootDigests.length + " for disc id = " + discIDStr);
		return rootDigests;
	}

	/**
	 * Adds the certificates and returns true if adding was allowed. Any
	 * certificates which might have been added previously for the same disc
	 * are replaced by the given certificates.
	 * 
	 * @param discIDStr
	 *            id of the disc the tree of the certificates belongs to
	 * @param discCerts
	 *            tree of certificates of the disc to add
	 * @return true if the certificates have been added and false otherwise
	 */
	boolean addCertificates(String discIDStr, X509Certificate[] discCerts) {

		Log.debug(ENTNAME,
				"addCertificates: adding discIDStr: " + discIDStr);

		this.discRootCerts.put(discIDStr, discCerts);

		return true;
	}

	/**
	 * Removes the certificates and returns true if removing was allowed.
	 * 
	 * @param discIDStr
	 *            id of the disc the tree of the certificates belongs to
	 * @return true if the certificates have been removed and false otherwise
	 */
	boolean removeCertificates(String discIDStr) {
		boolean result = false;

		if (contains(discIDStr)) {
			result = this.discRootCerts.remove(discIDStr) != null;
		}

		return result;
	}

	/**
	 * Returns true if the disc represented by <code>discIdStr</code> is
	 * contained in this list and false otherwise.
	 * 
	 * @param discIdStr
	 *            id of the disc
	 * @return true if the disc is contained in the list and false otherwise
	 */
	public synchronized boolean contains(String discIdStr) {
		return this.discRootCerts.get(discIdStr) != null;
	}

	/**
	 * reads the root certificates.
	 * 
	 * @returns the root certificates; an array of 0 length indicates, that no
	 *          root certificates exist; null if the disc root property is not
	 *          set.
	 */
	X509Certificate[] readDiscRootCertificates() {
		X509Certificate[] result = null;

		// get the root directory of the disc
		String discRoot = (String) AccessController
				.doPrivileged(new PrivilegedAction() {
					public Object run() {
						return System.getProperty(VFS_ROOT);
					}
				});

		Log.debug(ENTNAME, "readDiscRootCertificates: discRoot = " + discRoot);

		if (discRoot != null) {
			ByteArrayInputStream is = null;
			Collection certs = null;
			List output = new ArrayList();

			try {
				Log
						.debug(
								ENTNAME,
								"readDiscRootCertificates: reading file: "
										+ discRoot + ROOT_CERTIFICATE_FILE);
				boolean fileExists = true;
				RootCertificateReader reader = new RootCertificateReader(discRoot);

				try {
					is = (ByteArrayInputStream) AccessController.doPrivileged(reader);
				} catch (PrivilegedActionException pae) {
					Exception e = pae.getException();
					if (e instanceof FileNotFoundException) {
						fileExists = false;
					} else if (e instanceof IOException) {
						Log.error(ENTNAME,
								"readDiscRootCertificates: IOException #1");
					} else {
						Log.error(ENTNAME,
								"readDiscRootCertificates: RuntimeException");
						throw (RuntimeException) e;
					}
				} finally {
					try {
						reader.close();
					} catch (IOException ioe) {
						Log.error(ENTNAME,
								"readDiscRootCertificates: IOException #2");
					}

				}

				if (fileExists) {

					CertificateFactory cf = CertificateFactory
							.getInstance(X509_CERTIFICATE_TYPE);
					certs = cf.generateCertificates(is);

					Log.debug(ENTNAME,
							"readDiscRootCertificates: generated "
									+ certs.size() + " certificates");
					Iterator entries = certs.iterator();

					while (entries.hasNext()) {
						X509Certificate next = (X509Certificate) entries.next();
						output.add(next);
					}

				} else {
					Log.info(ENTNAME,
							"readDiscRootCertificates: app.discroot.crt does NOT exist!");
				}
			} catch (CertificateException ce) {
				Log.error(ENTNAME,
						"readDiscRootCertificate() generated a CertificateException");
			} finally {
				Log.debug(ENTNAME,
						"readDiscRootCertificates: created array of "
								+ output.size() + " root certificates");
				result = (X509Certificate[]) output
						.toArray(new X509Certificate[output.size()]);
			}
		} else {
			Log.error(ENTNAME,
					"readDiscRootCertificate() bluray.vfs.root property = NULL");
		}

		return result;
	}

	/**
	 * Class for the privileged section of getting the root certificates.
	 * 
	 */
	static class RootCertificateReader implements PrivilegedExceptionAction {

		private String root = null;
		private FileInputStream fis = null;

		/**
		 * 
		 * @param root
		 *            String
		 */
		RootCertificateReader(String root) {
			this.root = root;
		}

		/**
		 * 
		 * @return an InputStream or an Exception is thrown
		 * @throws FileNotFoundException
		 * @throws IOException
		 */
		public Object run() throws FileNotFoundException, IOException {
			File rootCertificateFile = new File(root + ROOT_CERTIFICATE_FILE);
			long flen = rootCertificateFile.length();

			Log.debug(ENTNAME,
					"readDiscRootCertificates: file length : " + flen);
			int len = 0;

			if (flen >= Integer.MIN_VALUE && flen <= Integer.MAX_VALUE) {
				len = (int) flen;
			} else {
				Log
						.error(ENTNAME,
								"readDiscRootCertificates: length is out of range");
			}

			byte[] data = new byte[len];
			fis = new FileInputStream(rootCertificateFile);
			fis.read(data, 0, len);
			close();
			return new ByteArrayInputStream(data);
		}

		/**
		 * closes the FileInputStream.
		 * 
		 * @throws IOException
		 */
		void close() throws IOException {
			if (fis != null) {
				fis.close();
				fis = null;
			}
		}
	}

	/**
	 * Calculates the digests of the given certificates.
	 * 
	 * @param certs
	 *            X509Certificates to calculate the digest for
	 * @return array of RootDigest(s); may return a zero-length array, but not a
	 *         null one
	 */
	RootDigest[] calcDiscRootDigests(X509Certificate[] certs) {
		List output = new ArrayList();

		if (certs != null && certs.length > 0) {
			MessageDigest md = null;

			for (int i = 0; i < certs.length; i++) {
				try {
					md = MessageDigest.getInstance(DIGEST_ALGORITHM);
					byte[] digest = md.digest(certs[i].getEncoded());
					Log.debug(ENTNAME,
							"calcDiscRootDigests generated digest of "
									+ digest.length + " bytes");

					output.add(new RootDigest(digest));
				} catch (NoSuchAlgorithmException e) {
					Log
							.debug(ENTNAME,
									"nativeGetRootDigest() "
											+ "generated NoSuchAlgorithmException");
				} catch (CertificateEncodingException e) {
					Log.debug(ENTNAME,
							"nativeGetRootDigest() "
									+ "generated CertificateEncodingException");
				}
			}
		}

		Log.debug(ENTNAME,
				"calcDiscRootDigests returning rootdigest list length: "
						+ output.size());
		return (RootDigest[]) output.toArray(new RootDigest[output.size()]);
	}

	/**
	 * Verifies the root certificate.
	 * 
	 * @param discRootDigests
	 *            array of root digests to be used for verification of the
	 *            certificate. Only the first digest is used for verification.
	 * @return true if the root certificate is valid and false otherwise
	 */
	boolean verify(RootDigest[] discRootDigests) {
		boolean rootDigestValid = false;

		if (aacs == null) {
			Log.debug(ENTNAME, "verify: creating AACS instance");
			aacs = AACS.getInstance();
		}

		Log.debug(ENTNAME, "verify: calling isRootDigest('"
				+ RootDigestMapper
						.encodeRootDigestAsString(discRootDigests[0]
								.getDigest()) + "')");

		rootDigestValid = aacs.isRootDigestValid(discRootDigests[0].getDigest());

		Log.debug(ENTNAME, "verify returned: " + rootDigestValid);

		return rootDigestValid;
	}

}
