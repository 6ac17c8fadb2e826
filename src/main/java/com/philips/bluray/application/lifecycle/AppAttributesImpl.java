/*
 * Holds one application's fixed attributes, as given to the constructor, and answers the attribute
 * queries for it. Names and languages are kept as parallel arrays, so index i of one matches index
 * i of the other; getName and getNames both read them by index. The signalled profile list is
 * translated on each call, into profile strings by getProfiles and into a version check by
 * getVersions. A name-value property table is filled at construction, changed afterwards only by
 * setCallerParameters, and read through getProperty.
 */
package com.philips.bluray.application.lifecycle;

import com.philips.bluray.application.bdjo.ApplicationProfile;
import com.philips.bluray.logger.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.tv.xlet.XletContext;

import org.bluray.application.AppAttributes;
import org.bluray.system.RegisterAccess;
import org.davic.net.Locator;
import org.dvb.application.AppID;
import org.dvb.application.AppIcon;
import org.dvb.application.IllegalProfileParameterException;
import org.dvb.application.LanguageNotAvailableException;
import org.dvb.user.GeneralPreference;
import org.dvb.user.Preference;
import org.dvb.user.UserPreferenceManager;

public class AppAttributesImpl implements AppAttributes {

	/**
	 * Class name used as the tag for every Log call here.
	 */
	private final String ENTNAME = this.getClass().getName();

	private AppID id;

	private String[] appNames;

	private String[] appLanguages;

	private AppIcon appIcon;

	private final boolean discBound;

	private final boolean serviceBound;

	private final int priority;

	private final List applicationProfiles;

	private Locator serviceLocator;

	private final boolean startable;

	/**
	 * Keys are XletContext.ARGS and the dvb.* names below; each value is either a String or a
	 * String[], which getProperty relies on when deciding whether to copy.
	 */
	private Map properties; // Map of Name value pair

	private final boolean visibleForListing;
	private static final String MHP_PROFILE_ENHANCED_BROADCAST = "mhp.profile.enhanced_broadcast";
	private static final String MHP_PROFILE_INTERACTIVE_BROADCAST = "mhp.profile.interactive_broadcast";

	private static final int SIGNALLED_BDROM_PROFILE_1 = 1;
	private static final int SIGNALLED_BDROM_PROFILE_2 = 2;
	private static final String[] PROFILES_1 = { MHP_PROFILE_ENHANCED_BROADCAST,
			MHP_PROFILE_INTERACTIVE_BROADCAST };
	private static final String[] PROFILES_2 = { MHP_PROFILE_INTERACTIVE_BROADCAST };
	private static final String DVBJ_LOCATION_BASE = "dvb.j.location.base";
	private static final String DVBJ_LOCATION_CPATH = "dvb.j.location.cpath.extension";
	private static final String DVB_CALLER_PARAMETERS = "dvb.caller.parameters";
	private static final String DVB_ORG_ID = "dvb.org.id";
	private static final String DVB_APP_ID = "dvb.app.id";
	/**
	 * Static, so all instances share one preference object and one manager; getName re-reads the
	 * preference on every call.
	 */
	private static final Preference userLanguagePref = new GeneralPreference(
			"User Language");
	private static UserPreferenceManager userPrefManager = UserPreferenceManager
			.getInstance();

	public AppAttributesImpl(AppID id, List names, List languages,
			AppIcon appIcon, boolean isDiscBound, boolean isServiceBound,
			int appPriority, List applicationProfiles, Locator serviceLocator,
			boolean appStartable, boolean visibleForListing, String[] xletArgs,
			String baseDir, String[] cPathExtension) {
		this.id = id;
		// Both arrays are filled by one loop over names.size(), which keeps the name at index i
		// paired with the language at index i.
		this.appNames = new String[names.size()];
		this.appLanguages = new String[languages.size()];
		for (int i = 0, size = names.size(); i < size; i++) {
			appNames[i] = (String) names.get(i);
			appLanguages[i] = (String) languages.get(i);
		}
		this.appIcon = appIcon;
		this.discBound = isDiscBound;
		this.serviceBound = isServiceBound;
		this.priority = appPriority;
		this.applicationProfiles = applicationProfiles;
		this.serviceLocator = serviceLocator;
		this.startable = appStartable;
		this.visibleForListing = visibleForListing;
		// Build "Properties" table(name value pairs)
		this.properties = new HashMap();
		properties.put(XletContext.ARGS, xletArgs);
		// IDs are stored as lowercase hex with no prefix or padding, e.g. an organisation ID of 26
		// becomes "1a".
		properties.put(DVB_ORG_ID, Integer.toHexString(id.getOID()));
		properties.put(DVB_APP_ID, Integer.toHexString(id.getAID()));
		properties.put(DVBJ_LOCATION_BASE, baseDir);
		properties.put(DVBJ_LOCATION_CPATH, cPathExtension);
		// Starts as an empty array; setCallerParameters replaces it when the application is
		// started with arguments.
		properties.put(DVB_CALLER_PARAMETERS, new String[] {});
	}

	/**
	 * Clears only the reference fields; the final fields, including the profile list, keep their
	 * values.
	 */
	void dispose() {
		id = null;
		appNames = null;
		appLanguages = null;
		appIcon = null;
		serviceLocator = null;
		properties = null;
	}

	public AppIcon getAppIcon() {
		return appIcon;
	}

	public boolean isDiscBound() {
		return discBound;
	}

	public boolean isVisible() {
		return false;
	}

	public boolean isVisibleForListing() {
		return visibleForListing;
	}

	public AppID getIdentifier() {
		return id;
	}

	public boolean getIsServiceBound() {
		return serviceBound;
	}

	public String getName() {
		// A changed language setting is picked up on the next call. If no name matches it, the
		// first stored name is returned, or "" when there is none.
		userPrefManager.read(userLanguagePref);
		String language = userLanguagePref.getMostFavourite();
		// Call AppAttributes.getName(String language)
		try {
			return getName(language);
		} catch (LanguageNotAvailableException e) {
		}
		if (appNames != null && appNames.length > 0)
			return appNames[0];
		return "";
	}

	public String getName(String language) throws LanguageNotAvailableException {
		if (language == null)
			throw new LanguageNotAvailableException("parameter is null");
		String name = null;
		// Matching ignores case, so "ENG" matches "eng". The loop does not stop at a match, so if
		// a language appears twice the later entry wins.
		for (int i = 0; i < appLanguages.length; i++) {
			if (language.equalsIgnoreCase(appLanguages[i])) {
				name = appNames[i];
			}
		}
		if (name == null) {
			throw new LanguageNotAvailableException(
					"name not available for language: " + language);
		}
		return name;
	}

	public String[][] getNames() {
		String[][] names = new String[appNames.length][2];
		for (int i = 0; i < appNames.length; i++) {
			names[i][0] = appLanguages[i];
			names[i][1] = appNames[i];
		}
		return names;
	}

	public int getPriority() {
		return priority;
	}

	public String[] getProfiles() {
		// A set, so repeated profiles add each string once. For example, [1] gives both enhanced
		// and interactive, [1, 2] gives only interactive because profile 2 clears the set, and an
		// empty list or unknown values give an empty array.
		Set profiles = new HashSet();
		Iterator i = applicationProfiles.iterator();
		while (i.hasNext()) {
			ApplicationProfile ap = (ApplicationProfile) i.next();
			if (ap.getApplicationProfile() == SIGNALLED_BDROM_PROFILE_1) {
				for (int p = 0; p < PROFILES_1.length; p++) {
					profiles.add(PROFILES_1[p]);
				}
			}
			if (ap.getApplicationProfile() == SIGNALLED_BDROM_PROFILE_2) {
				profiles.clear();
				for (int p = 0; p < PROFILES_2.length; p++) {
					profiles.add(PROFILES_2[p]);
				}
				break; // Profile Bdrom2 is only the interactive broadcast, so
				// no need to continue to check the remaining profiles
			}
		}
		return (String[]) profiles.toArray(new String[profiles.size()]);
	}

	public Object getProperty(String index) {
		Log.info(ENTNAME, "Retrieving property for index=" + index);
		// Reads player status register 31 and keeps bits 16 to 19 only for the log message; the
		// returned value does not depend on it.
		long playerPSR = RegisterAccess.getInstance().getPSR(31);
		long version = (playerPSR >> 16) & 0xF;  //get version no.

		Log.info(ENTNAME, "Player PSR="+ version);
		Object o = properties.get(index);
		// Strings and missing keys are returned as they are. String[] values are cloned, so a
		// caller that changes the returned array leaves the stored one intact.
		if (o instanceof String || o == null) {
			return o;
		} else {
			return ((String[]) o).clone();
		}
	}

	public Locator getServiceLocator() {
		return serviceLocator;
	}

	public int getType() {
		return DVB_J_application;
	}

	public int[] getVersions(String profile)
			throws IllegalProfileParameterException {
		Log.info(ENTNAME, "Retrieving versions for profile=" + profile);
		if (profile == null) {
			throw new IllegalProfileParameterException("Profile is null");
		}

		// Only the two names in PROFILES_1 pass; any other string is rejected.
		if (profile.equals(MHP_PROFILE_ENHANCED_BROADCAST)
				|| profile.equals(MHP_PROFILE_INTERACTIVE_BROADCAST)) {
			// continue
		} else {
			throw new IllegalProfileParameterException("Not supported profile");
		}

		// With only [2] signalled, the enhanced profile throws and the interactive profile returns
		// {1, 0, 3}. With [1], [1, 2] or an empty list, both profiles return {1, 0, 3}.
		boolean isEnhanced = false;
		boolean isInteractive = false;
		Iterator i = applicationProfiles.iterator();
		while (i.hasNext()) {
			ApplicationProfile ap = (ApplicationProfile) i.next();
			if (ap.getApplicationProfile() == SIGNALLED_BDROM_PROFILE_1) {
				isEnhanced = true;
			}
			if (ap.getApplicationProfile() == SIGNALLED_BDROM_PROFILE_2) {
				isInteractive = true;
			}
		}
		int[] versions = new int[] { 1, 0, 3 }; // For Major=1, Minor=0,
		// Micro=3
		if (profile.equals(MHP_PROFILE_ENHANCED_BROADCAST)) {
			if (isEnhanced) {
			} else if (isInteractive) {
				throw new IllegalProfileParameterException(
						"Profile not supported");
			}
		}
		return versions;
	}

	public boolean isStartable() {
		return startable;
	}

	void setCallerParameters(String[] args) {
		// Null is rejected up front, so the stored caller parameters are always an array.
		if (args == null) {
			throw new NullPointerException(
					"Trying to set dvb.caller.parameters to NULL");
		}
		properties.put(DVB_CALLER_PARAMETERS, args);
	}
}
