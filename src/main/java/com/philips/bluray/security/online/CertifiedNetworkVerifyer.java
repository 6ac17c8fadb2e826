package com.philips.bluray.security.online;

import com.philips.bluray.logger.Log;
import com.philips.bluray.security.online.infos.OnlineCrlInfo;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Asks the firmware what is verified for a disc, and checks online revocation lists with the
 * firmware's public key.
 */
public class CertifiedNetworkVerifyer {
	private static final String ENTNAME = CertifiedNetworkVerifyer.class.getName();

	/** The revocation list on the disc. */
	public static final String ONLINE_CRL_PATH = System.getProperty("bluray.vfs.root")
			+ "/AACS/ONLINE.CRL";

	public CertifiedDisc doVerify(String discId) {
		return new CertifiedDisc(discId, nGetVerifiedActions(discId));
	}

	/** True when the list's signature verifies with the firmware's key. */
	static boolean isValidCrl(OnlineCrlInfo crl) {
		byte[] key = nGetCrlKey();
		if (key == null)
			return false;
		try {
			PublicKey pk = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify(pk);
			s.update(crl.getSignature_Content());
			return s.verify(crl.getOnline_CRL_Signature());
		} catch (GeneralSecurityException e) {
			Log.warning(ENTNAME, "CRL not valid: " + e);
			return false;
		}
	}

	private static native int nGetVerifiedActions(String discId);

	private static native byte[] nGetCrlKey();
}
