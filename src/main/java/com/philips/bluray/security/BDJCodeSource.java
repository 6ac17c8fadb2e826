package com.philips.bluray.security;

import java.net.URL;
import java.security.CodeSource;
import java.security.cert.Certificate;

/**
 * Code source of an application: where its classes are loaded from, the path of the signed jar
 * they come from and the initial class.
 */
public class BDJCodeSource extends CodeSource {
	private final String mainPath;
	private final String mainClassPath;

	public BDJCodeSource(URL location, String mainPath, String mainClassPath) {
		super(location, (Certificate[]) null);
		this.mainPath = mainPath;
		this.mainClassPath = mainClassPath;
	}

	/** The application's jar file. */
	public String getMainPath() {
		return mainPath;
	}

	/** The initial xlet class, e.g. "com/x/MyXlet". */
	public String getMainClassPath() {
		return mainClassPath;
	}
}
