package com.philips.bluray.security.rootdigest;

import org.dvb.application.AppID;

/**
 * Maps credential file paths of an application to the root digest of their grantor, one table for
 * the application data area (ADA) and one for the binding unit data area (BUDA).
 */
public class RootDigestMapper {
	private static final CredentialInfoStorage ada = new CredentialInfoStorage();
	private static final CredentialInfoStorage buda = new CredentialInfoStorage();

	/** Lowercase hex, used as directory name. */
	public static String encodeRootDigestAsString(byte[] digest) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; digest != null && i < digest.length; i++)
			sb.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
		return sb.toString();
	}

	public static void setRootDigestADA(String path, String actions, String digest, AppID id) {
		ada.setRootDigest(path, actions, digest, id);
	}

	public static void setRootDigestBUDA(String path, String actions, String digest, AppID id) {
		buda.setRootDigest(path, actions, digest, id);
	}
}
