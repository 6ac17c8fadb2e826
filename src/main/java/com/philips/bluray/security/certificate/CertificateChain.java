package com.philips.bluray.security.certificate;

import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJCodeSource;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import misc.bluray.jvmbi.DerHandler;
import misc.bluray.jvmbi.PKCS7Handler;

/** 
 * This class provides a local certificate chain.
 */
public class CertificateChain {
	private static final String ENTNAME = CertificateChain.class.getName();
	private PKCS7Handler[] handlers = null;
	/**
	 * Set by each findCertificate call, which leaves null when nothing matched. getRootCertificate
	 * reads whichever chain was found last.
	 */
	private List certList = null;
	private static final String newLine =
		System.getProperty("line.separator");
	public CertificateChain(BDJCodeSource source)
		throws CertificateException {
		URL location = source.getLocation();

		String mainUrl = CertificateHandler.getJarName(source.getMainPath());
		Log.debug(
			ENTNAME,
			"CertificateChain looking for codeSource: '"
				+ location.toExternalForm()
				+ "', mainUrl = '"
				+ mainUrl
				+ "', mainClassPath = '"
				+ source.getMainClassPath()
				+ "'");

		// Chain is always stored on the zero element.
		handlers = CertificateHandler.getInstance().getSignatureBlocks(mainUrl);
		if (handlers == null) {
			throw new CertificateException(
				"Cannot find signature block files(s) for URL: " + location);
		}

		Log.debug(
			ENTNAME,
			"CertificateChain found " + handlers.length + " signature block files");
		// Used only to log the certificate count.
		X509Certificate[] chain = handlers[0].getCertificates();
		Log.info(ENTNAME, "CertificateChain: chain contains " + chain.length + " certificates");
	}
   
	/** 
	 * Look into the chain that was read from the sig-block files
	 * and try to locate a certificate that matches the given issuer's name
	 * and serialNr.
	 */
	public X509Certificate findCertificate(byte[] certId)
		throws GeneralSecurityException {
		X509Certificate cert = null;
		try {
			DerHandler derHandler = new DerHandler(certId);
			Principal issuerName = derHandler.getIssuerName();
			BigInteger serialNr = derHandler.getSerialNumber();
			Log.debug(
				ENTNAME,
				"findCertificate looking for issuerName: '"
					+ issuerName
					+ "', serialNumber = '"
					+ serialNr
					+ "'");
			// Only parsing errors (IOException) are caught, giving null. A chain that fails
			// verification throws GeneralSecurityException to the caller.
			certList = verifyCertificateChain(handlers[0], issuerName, serialNr);
			if (certList != null) {
				Log.debug(
					ENTNAME,
					"getCertificateChain returned chain of length: "
						+ certList.size()
						+ newLine);
				// Element 0 is the certificate matching the issuer and serial number.
				cert = (X509Certificate) certList.get(0);
			}
			Log.debug(
				ENTNAME,
				"findCertificate for issuerName: '"
					+ issuerName
					+ "', serialNumber = '"
					+ serialNr
					+ "', result = "
					+ (cert != null ? "found" : "not found"));
		} catch (IOException e) {
			Log.error(ENTNAME,"Error while parsing the certId");
		}
		return cert;
	}
	
	/** 
	 * Looks in the certificate chain for the root certificate; null when no
	 * certificate has been found.
	 */
	public X509Certificate getRootCertificate() {
		if (certList == null)
			return null;
		int len = certList.size();
		X509Certificate rootCertificate = null;
		if (len != 0) {
			// The last element is where the chain built from the leaf ended, which is the
			// self-signed root when one was found.
			rootCertificate = (X509Certificate) certList.get(len - 1);
		}
		Log.debug(
			ENTNAME,
			"getRootCertificate found,"
				+ newLine
				+ "issuer:  '"
				+ rootCertificate.getIssuerDN()
				+ "',"
				+ newLine
				+ "subject: '"
				+ rootCertificate.getSubjectDN()
				+ "'"
				+ newLine);
		return rootCertificate;
	}

	/** 
	 * Returns the nth certificate in the BD sig-block files 
	 */
	public X509Certificate getCertificate(int n) {
		// n indexes the handler's certificates in their stored order. An out-of-range n throws
		// ArrayIndexOutOfBoundsException.
		X509Certificate cert = handlers[0].getCertificates()[n];
		if (cert != null) {
			Log.debug(
				ENTNAME,
				"getCertificate returned:"
					+ newLine
					+ "issuer:  '"
					+ cert.getIssuerDN()
					+ "',"
					+ newLine
					+ "subject: '"
					+ cert.getSubjectDN());
		}
		return cert;
	}

	/** 
	 * Builds the certificate chain from the leaf certificate up, picking the
	 * issuers from the given certificates (whose order is changed in the process).
	 */
	public static ArrayList getCertificateChain( X509Certificate leaf, Certificate[] others) {
		if (leaf == null)
			return null;
		Log.debug(
			ENTNAME,
			"getCertificateChain found leaf,"
				+ newLine
				+ "issuer:  '"
				+ leaf.getIssuerDN()
				+ "',"
				+ newLine
				+ "subject: '"
				+ leaf.getSubjectDN()
				+ "'"
				+ newLine);

		// build up the certificate chain.
		ArrayList path = new ArrayList();
		path.add(leaf);
		if (others != null) {
			// A self-signed leaf forms the whole chain by itself.
			if (!leaf.getSubjectDN().equals(leaf.getIssuerDN())) {
				// The leaf's certificate is not self-signed, so we add its chain.
				int i = 0;
				Principal issuerName = leaf.getIssuerDN();
				boolean found;
				do {
					found = false;
					// Scanning from i skips certificates already placed in the chain. Each pass
					// either ends the search or raises i, so the loop always terminates.
					for (int j = i; j < others.length; j++) {
						X509Certificate cert = (X509Certificate) others[j];
						if (issuerName.equals(cert.getSubjectDN())) {
							path.add(others[j]);
							// End the search, when we encounter a self-signed cert
							if (cert.getSubjectDN().equals(cert.getIssuerDN()))
								i = others.length;
							else {
								// This is the next certificate
								// Move the next cert down
								issuerName = cert.getIssuerDN();
								// The used certificate moves down to slot i, and the one it
								// displaces stays within the search range.
								Certificate tmp = others[i];
								others[i] = others[j];
								others[j] = tmp;
								i++;
							}
							found = true;
							break;
						}
					}
				} while (found == true);
			}
		}
		return path;
	}
	/**
	 * Verifies the certificate chain
	 * 
	 * @return ArrayList with <code>X509Certificate</code> objects, from the matching
	 * certificate up to the root (<code>null</code> if no certificate matches the
	 * issuer and serial number)
	 */
	public static ArrayList verifyCertificateChain(
		PKCS7Handler pkcs7Handler,
		Principal issuer,
		BigInteger serialNumber)
		throws IOException, GeneralSecurityException {
		X509Certificate top =
			pkcs7Handler.getCertificate(serialNumber, issuer);
		if (top == null)
			return null;

		ArrayList l =
			getCertificateChain(top,pkcs7Handler.getCertificates());
			// The whole chain, leaf first, is checked. Failure throws, so a null return means only
			// that no certificate matched.
			boolean chainVerifies =
				CertificateHandler.isVerified(
					(X509Certificate[]) l.toArray(new X509Certificate[l.size()]));
		Log.debug(
			ENTNAME,
			"getCertificateChain: chain verified : " + chainVerifies);
		if (!chainVerifies)
			throw new GeneralSecurityException(
				"Credential certificate chain not correctly signed");

		return l;
	}
    
}
