package com.philips.bluray.io.bnd;

import java.io.File;

/**
 * The binding unit data area under bluray.bindingunit.root.
 */
public class BindingunitDataArea {
	/** Creates root/rootDigest/&lt;dirs of relFile&gt; for a credential file. */
	public static void createCredentialDirs(String rootDigest, String relFile) {
		File f = new File(System.getProperty("bluray.bindingunit.root", ""), rootDigest + File.separator + relFile);
		f.getParentFile().mkdirs();
	}
}
