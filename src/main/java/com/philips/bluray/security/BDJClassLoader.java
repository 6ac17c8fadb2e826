package com.philips.bluray.security;

import com.philips.bluray.application.lifecycle.AppContext;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/** Loads the classes of one application from its base directory and classpath extension. */
public class BDJClassLoader extends URLClassLoader {
	private AppContext ctx;
	private final boolean checked;
	private String userDir;

	/** @param checked whether the application's jars are to be checked (signatures, permissions) */
	public BDJClassLoader(URL[] urls, AppContext ctx, ClassLoader parent, boolean checked) {
		super(urls, parent);
		this.ctx = ctx;
		this.checked = checked;
	}

	public AppContext getCtx() {
		return ctx;
	}

	public boolean isChecked() {
		return checked;
	}

	/** The application's own directory (its mounted base jar). */
	public void setUserDir(String userDir) {
		this.userDir = userDir;
	}

	public String getUserDir() {
		return userDir;
	}

	/** Adds the class path entries not yet searched and takes the new context. */
	public void update(URL[] urls, AppContext ctx) {
		java.util.List known = java.util.Arrays.asList(getURLs());
		for (int i = 0; i < urls.length; i++) {
			if (!known.contains(urls[i]))
				addURL(urls[i]);
		}
		this.ctx = ctx;
	}

	/** Closes the files the loader holds open; loaded classes stay usable. */
	public void close() {
		try {
			super.close();
		} catch (IOException e) {
			// nothing is left open that could be closed
		}
	}

	/** Ends the loader's use for its application: its files are closed. */
	public void destroy() {
		close();
	}
}
