/*
 * Answers whether a host certificate id is unrevoked, using an online CRL taken from a local copy
 * or from the disc, and also stores RevocationInfo objects that callers put and get by id.
 * isCertValid checks its cache and otherwise runs getCrlInfo with privileges. getCrlInfo parses
 * both files, drops any that fail CertifiedNetworkVerifyer.isValidCrl, and prefers the disc CRL
 * when the local one is missing or has a lower version, copying it over the local file. Both maps
 * key ids by their decimal string.
 */
package com.philips.bluray.security.online;

import com.philips.bluray.logger.Log;
import com.philips.bluray.security.online.infos.OnlineCrlInfo;
import com.philips.bluray.security.online.infos.RevocationInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

public class OnlineCrlManager {
	private static final String ENTNAME = OnlineCrlManager.class.getName();
	private static OnlineCrlManager instance = null;

	private Map cacheRevokes = new HashMap();
	private Map cacheRevokedInfos = new HashMap();

	private OnlineCrlManager() {
	}

	public static OnlineCrlManager getInstance() {
		if (instance == null)
			instance = new OnlineCrlManager();

		return instance;
	}

	/**
	 * An answer is cached only when a CRL was found. With no usable CRL this returns false without
	 * caching, so a later call rereads the files. Once an id is cached, its answer stays fixed
	 * even if a newer CRL appears later.
	 */
	public synchronized boolean isCertValid(int hostCertId) {
		Boolean valid = (Boolean) cacheRevokes.get(String.valueOf(hostCertId));
		if (valid != null)
			return valid.booleanValue();

		// the stack's own files, read and written whichever application asks
		OnlineCrlInfo crlInfo = (OnlineCrlInfo) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return getCrlInfo();
			}
		});
		if (crlInfo == null)
			return false;

		valid = Boolean.valueOf(!crlInfo.isRevoked(hostCertId));
		cacheRevokes.put(String.valueOf(hostCertId), valid);

		return valid.booleanValue();
	}

	public RevocationInfo getRevokedInfo(int certid) {
		return (RevocationInfo) cacheRevokedInfos.get(String.valueOf(certid));
	}

	public void putRevokedInfo(int certid, RevocationInfo rvkInfo) {
		cacheRevokedInfos.put(String.valueOf(certid), rvkInfo);
	}

	private OnlineCrlInfo getCrlInfo() {
		OnlineCrlInfo crl = extractCrlInfoFromFile("online.crl");
		OnlineCrlInfo discCrl = extractCrlInfoFromFile(CertifiedNetworkVerifyer.ONLINE_CRL_PATH);

		if (crl != null && !CertifiedNetworkVerifyer.isValidCrl(crl))
			crl = null;
		
		if (discCrl != null && !CertifiedNetworkVerifyer.isValidCrl(discCrl))
			discCrl = null;
		
		if (discCrl == null)
			return crl;

		// keep a local copy of the newer disc CRL
		if (crl == null) {
			// copyfile logs failures and does not throw them, so the disc CRL is returned even if
			// the local copy could not be written.
			copyfile(CertifiedNetworkVerifyer.ONLINE_CRL_PATH, "online.crl");
			return discCrl;
		}

		// Equal versions keep the local copy. For example, local version 3 and disc version 5
		// copies the disc file and returns the disc CRL.
		if (crl.getOnline_CRL_Version() < discCrl.getOnline_CRL_Version()) {
			copyfile(CertifiedNetworkVerifyer.ONLINE_CRL_PATH, "online.crl");
			return discCrl;
		}

		return crl;
	}

	private OnlineCrlInfo extractCrlInfoFromFile(String path) {
		FileInputStream file = null;
		OnlineCrlInfo crlInfo = null;
		try {
			file = new FileInputStream(path);
			crlInfo = new OnlineCrlInfo();

			// The buffer is sized from available() and filled by a single read. Any IOException,
			// including a missing file, gives null instead of an exception.
			byte[] buffer = new byte[file.available()];
			file.read(buffer);

			crlInfo.read(buffer);

			file.close();
			file = null;

		} catch (IOException ex) {
			crlInfo = null;
		} finally {
			if (file != null)
				try {
					file.close();
				} catch (IOException iox) {
				}
		}

		return crlInfo;
	}

	private void copyfile(String srFile, String dtFile) {
		BufferedInputStream source = null;
		BufferedOutputStream dest = null;
		try {

			// A bare name such as "online.crl" has no parent, so no directories are created and
			// the file is written in the working directory.
			File dstDir = new File(dtFile).getParentFile();
			if (dstDir != null)
				dstDir.mkdirs();

			source = new BufferedInputStream(new FileInputStream(srFile));
			dest = new BufferedOutputStream(new FileOutputStream(dtFile));

			byte[] buf = new byte[500 * 1024]; // 500 KB buffer

			int bytesRead = 0;
			while ((bytesRead = source.read(buf, 0, buf.length)) != -1) {
				dest.write(buf, 0, bytesRead);
			}
			dest.flush();
			dest.close();
			dest = null;
			source.close();
			source = null;
		} catch (IOException e) {
			Log.warning(ENTNAME, "cannot copy " + srFile + " to " + dtFile + ": " + e);
		} finally {
			if (dest != null)
				try {
					dest.close();
				} catch (IOException iox) {
				}
			if (source != null)
				try {
					source.close();
				} catch (IOException iox) {
				}
		}
	}
}
