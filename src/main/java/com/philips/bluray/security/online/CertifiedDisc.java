package com.philips.bluray.security.online;

/**
 * What the firmware verified for a disc (a mask of CertfiedNetworkManager actions), and whether
 * the user was asked and approved the rest.
 */
public class CertifiedDisc {
	private final String disc_id;
	private final int verified;
	private boolean asked = false;
	private boolean approved = false;

	public CertifiedDisc(String discId, int verifiedActions) {
		disc_id = discId;
		verified = verifiedActions;
	}

	public boolean isVerified(int action) {
		return (verified & action) == action;
	}

	public boolean isAsked() {
		return asked;
	}

	public boolean isApproved() {
		return approved;
	}

	public void setAsked(boolean asked) {
		this.asked = asked;
	}

	public void setApproved(boolean approved) {
		this.approved = approved;
	}

	public String getDisc_id() {
		return disc_id;
	}
}
