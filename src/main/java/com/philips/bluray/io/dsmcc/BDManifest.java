package com.philips.bluray.io.dsmcc;

import com.philips.bluray.logger.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Wrapper for MANIFEST.MF entries.
 */
public final class BDManifest {
	private static final String ENTNAME = BDManifest.class.getName();
	
	/**
	 * Lower case file names listed in the MANIFEST.MF file. 
	 */
	private Collection streamMessageFiles = new ArrayList();
	private Collection streamEventMessageFiles = new ArrayList();

	private BDManifest() {
		// deliberately empty - only creatable through createManifest()
	}

	/**
	 * Creates a manifest object.
	 * 
	 * @param manifest the name of the manifest file to use.
	 * 
	 * @return the newly created <code>BDManifest</code> object or <code>null</code> in case of error.
	 */
	static final BDManifest createManifest(String manifest) {
		BDManifest result = null;
		// Any IOException, including a missing file, ends here with null, so callers must treat
		// null as "no manifest".
		try (InputStream in = new FileInputStream(manifest)) {
			Manifest mf = new Manifest(in);
			// Extract attributes we are interested in.
			Attributes a = mf.getMainAttributes();
			String streamDesc = a.getValue("DSMCC-StreamDescription");
			String streamEventDesc = a.getValue("DSMCC-TriggerSignalling");
			Log.debug(ENTNAME, "streamDesc = " + streamDesc);
			Log.debug(ENTNAME, "streamEventDesc = " + streamEventDesc);
			// create BDManifest object
			result = new BDManifest();
			// fill collections
			if (streamDesc != null) {
				// StringTokenizer skips empty entries, so "a,,b" gives two names. Tokens are not
				// trimmed: "a, b" stores " b" with its leading space, and it then never matches a
				// lookup.
				for (StringTokenizer tok = new StringTokenizer(streamDesc, ","); tok.hasMoreElements();) {
					// Names are stored lower-cased so that isStream and isStreamEvent match
					// regardless of case in the manifest or the caller.
					result.streamMessageFiles.add(tok.nextToken().toLowerCase());
				}
			}
			if (streamEventDesc != null) {
				for (StringTokenizer tok = new StringTokenizer(streamEventDesc, ","); tok.hasMoreElements();) {
					result.streamEventMessageFiles.add(tok.nextToken().toLowerCase());
				}
			}
			
		} catch (IOException e) {
			/*
			 * Exception ignored. In this case the manifest could not be read 
			 * and henceforth does not exist so a null reference is returned.
			 */
		}
		return result;
	}

	/**
	 * Get information whether a file name is in the group of stream message 
	 * files referenced by the current manifest file. 
	 * 
	 * @param path the file name in question.
	 * 
	 * @return <code>true</code> if <code>path</code> is a stream message file name. 
	 * <code>false</code> if <code>path</code> is not a stream message file name.
	 */
	public boolean isStream(String path) {
		// The path must be non-null. It is lower-cased and platform separators become '/', so
		// "Dir\X.BIN" on Windows matches the manifest entry "dir/x.bin". The match is exact, not
		// by suffix.
		String pathLower = path.toLowerCase().replace(File.separatorChar, '/');
		Log.debug(ENTNAME, "isStream( path )    = " + path);
		Log.debug(ENTNAME, "streamFileCandidate = " + pathLower);
		return streamMessageFiles.contains(pathLower);
	}

	/**
	 * Get information whether a file name is in the group of stream event 
	 * message files referenced by the current manifest file. 
	 * 
	 * @param path the file name in question.
	 * 
	 * @return <code>true</code> if <code>path</code> is a stream event message file name. 
	 * <code>false</code> if <code>path</code> is not a stream event message file name.
	 */
	public boolean isStreamEvent(String path) {
		// Normalised the same way as in isStream; only names listed under DSMCC-TriggerSignalling
		// match.
		String pathLower = path.toLowerCase().replace(File.separatorChar, '/');
		Log.debug(ENTNAME, "isStreamEvent(path)      = " + path);
		Log.debug(ENTNAME, "streamEventFileCandidate = " + pathLower);
		return streamEventMessageFiles.contains(pathLower);
	}
}
