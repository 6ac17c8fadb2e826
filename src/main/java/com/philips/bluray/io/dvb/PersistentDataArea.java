package com.philips.bluray.io.dvb;

import java.io.File;

/**
 * The application data area (persistent storage) under dvb.persistent.root.
 */
public class PersistentDataArea {
	/** Creates root/rootDigest/&lt;dirs of relFile&gt; for a credential file of the grantee. */
	public static void createCredentialDirs(String rootDigest, String relFile, int granteeOID,
			int granteeAID) {
		File f = new File(System.getProperty("dvb.persistent.root", ""), rootDigest + File.separator + relFile);
		f.getParentFile().mkdirs();
	}
}
