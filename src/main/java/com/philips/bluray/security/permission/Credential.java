/*
 * Holds one file-access credential, filled through package-private setters and then checked and
 * applied by addPermissions. Verification checks the expiration date, looks up the grantor
 * certificate in the chain of the code source, matches its organization id and checks a
 * SHA1withRSA signature. That signature covers a byte string built from the credential type,
 * grantee ids, grantee certificate digest, grantor id, grantor root digest, date and file list. On
 * success each file of the matching grantor gets a FilePermission under the root directory chosen
 * by setCredentialType, plus directories and root-digest mappings. The MessageDigest and Signature
 * objects are created once and reused across calls on the same instance.
 */
package com.philips.bluray.security.permission;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.io.bnd.BindingunitDataArea;
import com.philips.bluray.io.dvb.PersistentDataArea;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJCodeSource;
import com.philips.bluray.security.certificate.CertificateChain;
import com.philips.bluray.security.certificate.CertificateHandler;
import com.philips.bluray.security.certificate.RCLException;
import com.philips.bluray.security.certificate.RootCertificateList;
import com.philips.bluray.security.rootdigest.RootDigestMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Permissions;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;
import org.dvb.application.AppID;

/**
 * Credential parser and granter.
 */
public class Credential {

	static private final String ENTNAME = Credential.class.getName();

	private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

	/**
	 * These type values also form the first byte of the signed data.
	 */
	public final static byte APPLICATION_DATA_AREA_CREDENTIAL = 0;
	public final static byte BINDING_UNIT_DATA_AREA_CREDENTIAL = 1;

	private static final String APPLICATION_DATA_ROOT_PROPERTY = "dvb.persistent.root";
	/**
	 * Read once when the class loads; an unset property gives an empty root.
	 */
	private static final String BINDING_UNIT_DATA_ROOT = System.getProperty(
			"bluray.bindingunit.root", "");

	private static final String DIGEST_ALGORITHM = "SHA1";
	private static final String SHA1WITHRSA = "SHA1withRSA";

	private static final int DATE_LENGTH = 10;
	private static final int BITSIZE_8 = 8;
	private static final int BITSIZE_16 = 16;
	private static final int BITSIZE_32 = 32;

	private MessageDigest digest = null;
	private Signature signatureVerifier = null;

	/**
	 * -1 marks an unset value, which isReset relies on.
	 */
	private byte credentialType = -1; // DVB app data or Bind unit area
	private int grantorId = -1;
	/**
	 * Set as a side effect of composeSignatureVerificationData and later encoded to name
	 * directories; reset leaves it as it is.
	 */
	private byte[] grantorRootCertDigestBytes = null;

	private String expirationDate = null;
	private String certChainFileId = null;

	// filenames credentials given to this grantor for
	private List grantedFilenames = new ArrayList();

	private byte[] signatureBytes = null;

	private String rootDir = null;

	private BDJCodeSource cs = null;

	private static final String newLine = System.getProperty("line.separator");

	public Credential(BDJCodeSource cs) {
		this.cs = cs;
	}

	/**
	 * Only the parsed fields are cleared; the cached digest, verifier and grantor root digest
	 * stay.
	 */
	void reset() {
		credentialType = -1;
		grantorId = -1;

		expirationDate = null;
		certChainFileId = null;
		grantedFilenames.clear();
		signatureBytes = null;

		rootDir = null;
	}

	boolean isReset() {
		return credentialType == -1 && grantorId == -1
				&& expirationDate == null && certChainFileId == null
				&& grantedFilenames.size() == 0 && signatureBytes == null
				&& rootDir == null;
	}

	void addFilename(String filename, boolean r, boolean w) {
		grantedFilenames.add(new CredentialFilename(filename, r, w));
	}

	/**
	 * rootDir is chosen before the type is stored, so an unknown value throws and leaves both
	 * fields unchanged.
	 */
	void setCredentialType(byte credentialType) {
		switch (credentialType) {
		case APPLICATION_DATA_AREA_CREDENTIAL:
			rootDir = System.getProperty(APPLICATION_DATA_ROOT_PROPERTY, "");
			break;
		case BINDING_UNIT_DATA_AREA_CREDENTIAL:
			rootDir = BINDING_UNIT_DATA_ROOT;
			break;
		default:
			throw new IllegalArgumentException("Unknown credential type value");
		}

		this.credentialType = credentialType;
	}

	void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	void setCertChainFileId(String certChainFileId) {
		this.certChainFileId = certChainFileId;
	}

	void setGrantorId(String s) {
		try {
			// Integer.decode fails if s == 0xffffffff.
			// And we also have to consider the case s >=
			// 80000000h that Long.intValue() sets negative.
			long l = Long.decode(s).longValue();
			// Example: "0x80000001" decodes to 2147483649 and the cast gives -2147483647; on a
			// parse error grantorId keeps its previous value.
			grantorId = (int) l;
		} catch (NumberFormatException e) {
			Log.error(ENTNAME, "Grantorid incorrect : " + e.getMessage());
		}
	}

	void setSignature(String signature) {
		Log.debug(ENTNAME, "setSignature: '" + signature + "'");
		// The decoded bytes are what verifySignature checks against.
		signatureBytes = Base64.decodeBase64(signature.getBytes());
	}

	public String toString() {
		return "credential: " + "expirationDate " + expirationDate
				+ " certChainFileId " + certChainFileId + " grantorId "
				+ grantorId + " signature: " + signatureBytes;
	}

	// Verifies the credential and, on success, grants a FilePermission for
	// every file of this grantor and registers its root digest mapping.
	public void addPermissions(Permissions permissions, AppID granteeAppId,
			String discId) {
		// Any verification failure skips the whole loop, so no file of this credential is granted.
		try {
			// check validity of certificate etc.
			verifyAndSetGrantorRootCertDigestBytes(granteeAppId);

			int n = grantedFilenames.size();
			for (int i = 0; i < n; i++) {
				CredentialFilename credentialFile = (CredentialFilename) grantedFilenames
						.get(i);

				try {
					// only add permission for specific grantorId
					if (grantorId == credentialFile.getFileGrantorID()) {
						String xmlFileName = credentialFile.getFilename();
						// A ".." path segment is rejected so the joined path cannot step above
						// rootDir.
						if (containsParentReference(xmlFileName)) {
							Log.error(ENTNAME, "Wrong credential file path "
									+ credentialFile);
							continue;
						}
						String platformFileName = ((File.separatorChar == '/') ? xmlFileName
								: xmlFileName.replace('/', File.separatorChar));
						// Example: "a/b.txt" on a '/' platform gives the permission path rootDir +
						// "/a/b.txt" and the mapper key "/a/b.txt".
						String rootdigestFileName = platformFileName
								.startsWith(File.separator) ? platformFileName
								: File.separatorChar + platformFileName;

						Log.debug(ENTNAME, "addPermissions: xmlFileName = "
								+ xmlFileName);
						Log
								.debug(ENTNAME,
										"addPermissions: platformFileName = "
												+ platformFileName);
						Log.debug(ENTNAME,
								"addPermissions: rootDigestFileName = "
										+ rootdigestFileName);

						String mypath = rootDir + File.separator
								+ platformFileName;

						permissions.add(new FilePermission(mypath,
								credentialFile.getActions()));

						String rootDigest = RootDigestMapper
								.encodeRootDigestAsString(grantorRootCertDigestBytes);

						// The type decides whether directories and mappings go to the application
						// data area or the binding unit area.
						switch (credentialType) {
						case APPLICATION_DATA_AREA_CREDENTIAL:
							PersistentDataArea.createCredentialDirs(
									rootDigest, platformFileName,
									granteeAppId.getOID(), granteeAppId
											.getAID());
							RootDigestMapper.setRootDigestADA(
									rootdigestFileName, credentialFile
											.getActions(), rootDigest, granteeAppId);
							break;
						case BINDING_UNIT_DATA_AREA_CREDENTIAL:
							BindingunitDataArea.createCredentialDirs(rootDigest,
									platformFileName);
							RootDigestMapper.setRootDigestBUDA(
									rootdigestFileName, credentialFile
											.getActions(), rootDigest, granteeAppId);
							break;
						default:
							Log
									.error(ENTNAME,
											"Unknown credential type value");
							break;
						}
					} else {
						Log
								.error(ENTNAME,
										"Credential for wrong grantorId "
												+ credentialFile.getFilename());
					}
				} catch (NumberFormatException nfe) {
					// A NumberFormatException while handling one file skips only that file.
					Log.error(ENTNAME, "Wrong credential file path "
							+ credentialFile);
				}
			}
		} catch (GeneralSecurityException e) {
			// Only the first filename is logged, followed by "...".
			String filesStr = "";
			if (grantedFilenames.size() > 0) {
				filesStr = ((CredentialFilename) grantedFilenames.get(0))
						.getFilename();
			}

			Log.error(ENTNAME, "Credentials not granted for file(s) '"
					+ filesStr + "'..., reason: " + e.getMessage());
		}
	}

	/**
	 * Verify credential content.
	 *
	 * @throws GeneralSecurityException when the credential is expired or its
	 *         signature is missing or not valid
	 */
	private void verifyAndSetGrantorRootCertDigestBytes(AppID granteeAppId)
			throws GeneralSecurityException {
		// Expiry is checked before any certificate work; an unparsable date counts as expired.
		if (credentialNotExpired() == false) {
			throw new GeneralSecurityException("Credential expired");
		}

		final CertificateChain certificateChain = new CertificateChain(cs);

		// certChainFileId is Base64 and is decoded to the key the chain search uses.
		X509Certificate grantorCert = certificateChain
				.findCertificate((Base64.decodeBase64(certChainFileId
						.getBytes())));
		if (!CertificateHandler.verifyOrganizationIdentifier(grantorCert,
				grantorId)) {
			throw new GeneralSecurityException(
					"Credential leaf certificate organization id"
							+ " does not match grantor organization id ["
							+ grantorId + "]");
		}

		if (grantorCert == null) {
			throw new GeneralSecurityException("Grantor certificate not found");
		}

		X509Certificate grantorRootCert = certificateChain.getRootCertificate();
		if (grantorRootCert == null) {
			throw new GeneralSecurityException(
					"Grantor root certificate not found");
		}

		PublicKey grantorPublicKey = grantorCert.getPublicKey();
		if (grantorPublicKey == null) {
			throw new GeneralSecurityException(
					"Grantor certificate public key not found");
		}

		if (signatureBytes == null) {
			throw new GeneralSecurityException("Credential signature missing");
		}

		// Must run before addPermissions reads grantorRootCertDigestBytes, since this call is what
		// sets it.
		byte[] signatureVerificationData = composeSignatureVerificationData(
				granteeAppId, grantorCert, grantorRootCert);
		verifySignature(grantorPublicKey, signatureVerificationData);
	}

	/**
	 * Compose signing data.
	 *
	 * @return signing data to be used to verify the signature, an empty array
	 *         on I/O error
	 */
	private byte[] composeSignatureVerificationData(AppID granteeAppId,
			X509Certificate grantorCert, X509Certificate grantorRootCert)
			throws NoSuchAlgorithmException, RCLException,
			CertificateEncodingException {
		Log.debug(ENTNAME, "composeSignatureVerificationData: granteeAppId = "
				+ granteeAppId + newLine + "grantorCert issuer:  '"
				+ grantorCert.getIssuerDN() + "'," + newLine
				+ "grantorCert subject: '" + grantorCert.getSubjectDN() + "'"
				+ newLine);
		Log.debug(ENTNAME, "composeSignatureVerificationData:" + newLine
				+ "grantorRootCert issuer:  '" + grantorRootCert.getIssuerDN()
				+ "'," + newLine + "grantorRootCert subject: '"
				+ grantorRootCert.getSubjectDN() + "'" + newLine);

		byte[] verificationData = null;

		// The last disc selects which root certificate list supplies the grantee certificate.
		String lastDisc = AppInfo.getInstance().getLastDisc();

		if (digest == null) {
			digest = MessageDigest.getInstance(DIGEST_ALGORITHM);
		}

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// Signed layout: 1 byte type, 4 bytes grantee organization id, 2 bytes grantee app id,
			// 20-byte SHA-1 grantee digest, 4 bytes grantor id, 20-byte grantor root digest, 10
			// date bytes, then each file's read and write strings, a 2-byte name length and the
			// name.
			writeBits(BITSIZE_8, baos, credentialType);
			Log.debug(ENTNAME,
					"composeSignatureVerificationData: writing credentialType: "
							+ credentialType);

			writeBits(BITSIZE_32, baos, granteeAppId.getOID());
			Log.debug(ENTNAME,
					"composeSignatureVerificationData: writing grantee org id: "
							+ Integer.toHexString(granteeAppId.getOID()));

			writeBits(BITSIZE_16, baos, granteeAppId.getAID());
			Log.debug(ENTNAME,
					"composeSignatureVerificationData: writing grantee app id: "
							+ Integer.toHexString(granteeAppId.getAID()));

			// The grantee certificate is the first entry of that list.
			X509Certificate granteeCert = RootCertificateList
					.getInstance().getCertificates(lastDisc)[0];
			Log.debug(ENTNAME, "composeSignatureVerificationData:" + newLine
					+ "granteeCert issuer:  '" + granteeCert.getIssuerDN()
					+ "'," + newLine + "granteeCert subject: '"
					+ granteeCert.getSubjectDN() + "'" + newLine);

			byte[] granteeCertDigestBytes = digest.digest(granteeCert
					.getEncoded());

			baos.write(granteeCertDigestBytes);
			Log.debug(ENTNAME,
					"composeSignatureVerificationData: writing grantee certificate digest: '"
							+ Base64.encodeBase64(granteeCertDigestBytes)
							+ "'");

			writeBits(BITSIZE_32, baos, grantorId);
			Log.debug(ENTNAME,
					"composeSignatureVerificationData: writing grantor id : '"
							+ Integer.toHexString(grantorId));

			grantorRootCertDigestBytes = digest.digest(grantorRootCert
					.getEncoded());
			baos.write(grantorRootCertDigestBytes);
			Log
					.debug(
							ENTNAME,
							"composeSignatureVerificationData: writing grantor certificate digest: '"
									+ Base64
											.encodeBase64(grantorRootCertDigestBytes)
									+ "'");

			// expirationDate must encode to at least 10 bytes, or this write throws
			// IndexOutOfBoundsException, which this catch does not handle; "31/12/2030" is exactly
			// 10.
			baos.write(expirationDate.getBytes(), 0, DATE_LENGTH);
			Log.debug(ENTNAME,
					"composeSignatureVerificationData: writing expiration date: '"
							+ expirationDate + "'");

			int n = grantedFilenames.size();
			for (int i = 0; i < n; i++) {
				CredentialFilename credentialFile = (CredentialFilename) grantedFilenames
						.get(i);

				byte[] read = credentialFile.getRead().getBytes();
				baos.write(read, 0, read.length);

				byte[] write = credentialFile.getWrite().getBytes();
				baos.write(write, 0, write.length);

				byte[] filename = credentialFile.getFilename().getBytes();
				// The 16-bit length prefix separates one filename from the next file's fields.
				writeBits(BITSIZE_16, baos, filename.length);
				baos.write(filename, 0, filename.length);

				Log
						.debug(
								ENTNAME,
								"composeSignatureVerificationData: writing credential file: '"
										+ credentialFile.getFilename()
										+ ">, read<" + credentialFile.getRead()
										+ ">, write<"
										+ credentialFile.getWrite() + ">");
			}

			verificationData = baos.toByteArray();
		} catch (IOException ioe) {
			Log.error(ENTNAME, ioe, " Exception occurred");
		} finally {
			// Resetting in finally leaves the shared digest clean for the next call even after a
			// failure.
			digest.reset();
		}

		// After an IOException an empty array is returned, and the signature is then checked
		// against no data.
		return verificationData == null ? EMPTY_BYTE_ARRAY : verificationData;
	}

	/**
	 * Verify signature.
	 */
	private void verifySignature(PublicKey publicKey, byte[] signatureData)
			throws GeneralSecurityException {
		try {
			if (signatureVerifier == null) {
				signatureVerifier = Signature.getInstance(SHA1WITHRSA);
			}

			// Re-initialising on each call drops any data left from a previous verification.
			signatureVerifier.initVerify(publicKey);
			signatureVerifier.update(signatureData);

			// A false result, like each provider exception below, is turned into
			// GeneralSecurityException so addPermissions handles all failures the same way.
			if (!signatureVerifier.verify(signatureBytes)) {
				throw new GeneralSecurityException(
						"java.security.Signature.verify() failed");
			}
		} catch (NoSuchAlgorithmException nsae) {
			Log.warning(ENTNAME, nsae, "Exception :" + nsae.getMessage());
			throw new GeneralSecurityException(nsae.getMessage());
		} catch (InvalidKeyException ike) {
			Log.warning(ENTNAME, ike, "Exception :" + ike.getMessage());
			throw new GeneralSecurityException(ike.getMessage());
		} catch (SignatureException se) {
			Log.warning(ENTNAME, se, "Exception :" + se.getMessage());
			throw new GeneralSecurityException(se.getMessage());
		}
	}

	/**
	 * Check credential expiration date, note: our clock not verified.
	 *
	 * @return true when credential not yet expired
	 */
	private boolean credentialNotExpired() {
		// The French short style reads day before month, so "31/12/2030" means 31 December 2030.
		DateFormat today = DateFormat.getDateInstance(DateFormat.SHORT,
				Locale.FRANCE);
		Calendar now = Calendar.getInstance();
		new Date();
		boolean ret = false;
		try {
			// The parsed date is midnight starting that day, so the credential counts as expired
			// from that midnight onward.
			if ((ret = today.parse(expirationDate).after(now.getTime())) == false) {
				Log.info(ENTNAME, "Credential has expired : " + expirationDate);
			}
		} catch (ParseException e) {
			Log
					.error(ENTNAME, "Credential expiration date incorrect : "
							+ e.getMessage());
		}
		return ret;
	}

	/**
	 * Splits on '/', '\\' and the platform separator and reports true only for a segment that is
	 * exactly "..": "a/../b" is true, "a..b" is false, null is false.
	 */
	private static boolean containsParentReference(String path) {
		if (path == null) {
			return false;
		}
		int start = 0;
		int len = path.length();
		// Using <= also checks the empty segment after a trailing separator.
		while (start <= len) {
			int end = start;
			while (end < len && path.charAt(end) != '/'
					&& path.charAt(end) != '\\'
					&& path.charAt(end) != File.separatorChar) {
				end++;
			}
			if ("..".equals(path.substring(start, end))) {
				return true;
			}
			start = end + 1;
		}
		return false;
	}

	/**
	 * Writes the low nbits of value in big-endian order: writeBits(16, os, 0x12345) writes 0x23
	 * then 0x45.
	 */
	private static void writeBits(final int nbits, final OutputStream os,
			final long value) throws IOException {
		byte[] b = new byte[nbits / BITSIZE_8];
		for (int i = 0; i < b.length; ++i)
			b[b.length - 1 - i] = (byte) (value >>> (i * BITSIZE_8));

		os.write(b);
	}
}
