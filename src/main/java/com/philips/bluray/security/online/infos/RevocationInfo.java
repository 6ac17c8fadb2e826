/*
 * Holds one revocation record's three integer fields. Setters fill them and getters return them
 * unchanged, with no checks.
 */
package com.philips.bluray.security.online.infos;

/**
 * One record of the online revocation list.
 */
public class RevocationInfo {
	private int revoked_Content_Owner_ID;
	private int revocation_type;
	private int revocation_date;

	public int getRevoked_Content_Owner_ID() {
		return revoked_Content_Owner_ID;
	}

	public void setRevoked_Content_Owner_ID(int id) {
		revoked_Content_Owner_ID = id;
	}

	public int getRevocation_type() {
		return revocation_type;
	}

	public void setRevocation_type(int type) {
		revocation_type = type;
	}

	public int getRevocation_date() {
		return revocation_date;
	}

	public void setRevocation_date(int date) {
		revocation_date = date;
	}
}
