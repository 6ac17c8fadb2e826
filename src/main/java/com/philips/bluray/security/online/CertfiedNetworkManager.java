/*
 * Decides, for the disc that DiscManager reports as current, whether AACS online access or a
 * network connection is allowed, and caches one CertifiedDisc state per disc id. Both public
 * checks go through the synchronized verify, which reuses the cached state or, for an unseen id,
 * runs CertifiedNetworkVerifyer once and stores its result. With no current disc or no disc id,
 * each check returns false.
 */
package com.philips.bluray.security.online;

import java.util.HashMap;
import java.util.Map;

import org.bluray.ti.Disc;
import org.bluray.ti.DiscManager;

public class CertfiedNetworkManager {
	private static CertfiedNetworkManager instance;
	private Map cachedDiscs = new HashMap();

	public static final int AACSONLINE = 0x1;
	public static final int NETWORKCONNECTION = 0x2;

	private CertfiedNetworkManager() {
		resetAllValues();
	}

	private void resetAllValues() {
		cachedDiscs.clear();
	}

	/*
	 * GetInstance from class.
	 */
	public static synchronized CertfiedNetworkManager getInstance() {
		if (instance == null)
			instance = new CertfiedNetworkManager();

		return instance;
	}

	/**
	 * isAacsOnlineAllowed
	 * 
	 * @return boolean
	 * 
	 */
	public boolean isAacsOnlineAllowed() {
		return verify(AACSONLINE);
	}

	/**
	 * isNetworkConnectionAllowed
	 * 
	 * @return boolean
	 * 
	 */
	public boolean isNetworkConnectionAllowed() {
		return verify(NETWORKCONNECTION);
	}

	/**
	 * The map is cleared only by the constructor, so after the first check for a disc id, later
	 * checks for either action read the same cached state.
	 */
	private synchronized boolean verify(int action) {
		Disc currentDisc = DiscManager.getDiscManager().getCurrentDisc();
		if (currentDisc != null && currentDisc.getId() != null) {
			String discId = currentDisc.getId();
			CertifiedDisc certifiedDisc = (CertifiedDisc) cachedDiscs.get(discId);
			if (certifiedDisc != null)
				return verifyForCertifiedDisc(certifiedDisc, action);
			else
				return doVerification(discId, action);
		} else
			return false;
	}

	/**
	 * doVerification
	 * 
	 * @param discId
	 *            String
	 * @return boolean
	 * 
	 */
	private boolean doVerification(String discId, int action) {
		CertifiedDisc state = new CertifiedNetworkVerifyer().doVerify(discId);
		cachedDiscs.put(discId, state);

		return verifyForCertifiedDisc(state, action);
	}

	/**
	 * A verified action returns true. Otherwise AACSONLINE gives false. NETWORKCONNECTION marks
	 * the disc as asked and not approved, caches it, and returns false, so later requests return
	 * that stored approval.
	 */
	private boolean verifyForCertifiedDisc(CertifiedDisc state, int action) {
		if (state.isVerified(action))
			return true;

		if (action == AACSONLINE)
			return state.isVerified(action);

		if (state.isAsked())
			return state.isApproved();

		boolean approved = false;
		state.setAsked(true);
		state.setApproved(approved);
		cachedDiscs.put(state.getDisc_id(), state);
		return approved;
	}
}
