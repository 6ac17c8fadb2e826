/*
 * Parses a binary online revocation list into header fields, a list of RevocationInfo entries and
 * a trailing signature, then answers revocation queries against those entries. The layout is a
 * 48-byte header (4-byte type string, 4-byte version string, 32 skipped bytes, 4-byte list
 * version, 4-byte entry count), then 8 bytes per entry, then a 256-byte signature. read must run
 * before the getters or isRevoked return anything meaningful. isRevoked also records each hit in
 * the OnlineCrlManager singleton.
 */
package com.philips.bluray.security.online.infos;

import com.philips.bluray.security.online.BytesHelper;
import com.philips.bluray.security.online.OnlineCrlManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OnlineCrlInfo
{

	private String						type_indicator;	// 32 bits

	private String						version_number;	// 32 bits

	// 256 bits not get

	private int							online_CRL_Version; // 32 bits

	private int							number_of_Revocation;	// 32 bits

	/**
	 * Holds RevocationInfo objects; read appends without clearing, so a second read call keeps the
	 * entries of the first.
	 */
	private List							revocations;

	private byte[]						online_CRL_Signature;

	private byte[]						signature_Content;

	public OnlineCrlInfo()
	{
		revocations = new ArrayList();

		// The fixed 256-byte length decides how many signature bytes read copies and takes part in
		// its length check.
		online_CRL_Signature = new byte[256];

	} // end of block

	public void read(byte[] data) throws IOException
	{
		int index = 0;

		// 48 is the header size: 4 + 4 + 32 skipped + 4 + 4.
		if (data.length < 48)
		{
			throw new IOException("online CRL shorter than its header");
		} // end of if

		type_indicator = BytesHelper.asciiByteArrToStr(data, index, 4);

		index += 4;

		version_number = BytesHelper.asciiByteArrToStr(data, index, 4);

		index += 4;

		// 256 bits not get
		index += 32;

		online_CRL_Version = BytesHelper.unsignedByteArrToInt(data, index, 4);

		index += 4;

		number_of_Revocation = BytesHelper.unsignedByteArrToInt(data, index, 4);

		index += 4;

		// The 8L keeps the sum in long arithmetic; for 2 entries the data must hold 48 + 16 + 256
		// = 320 bytes.
		if (index + 8L * number_of_Revocation + online_CRL_Signature.length > data.length)
		{
			throw new IOException("online CRL shorter than its revocations and signature");
		} // end of if

		for (int i = 0; i < number_of_Revocation; i++)
		{
			RevocationInfo info = new RevocationInfo();

			info.setRevoked_Content_Owner_ID(BytesHelper.unsignedByteArrToInt(data, index, 4));
			index += 4;

			info.setRevocation_type(BytesHelper.unsignedByteArrToInt(data, index, 2));
			index += 2;

			info.setRevocation_date(BytesHelper.unsignedByteArrToInt(data, index, 2));
			index += 2;

			revocations.add(info);
		} // end of for

		// Holds every byte before the signature; with 2 entries that is the first 64 bytes.
		signature_Content = new byte[index];

		System.arraycopy(data, 0, signature_Content, 0, signature_Content.length);

		// The signature starts right after the last entry; bytes beyond its 256 are ignored.
		System.arraycopy(data, index, online_CRL_Signature, 0, online_CRL_Signature.length);

	} // end of method

	public String getType_indicator()
	{
		return type_indicator;
	}

	public String getVersion_number()
	{
		return version_number;
	}

	public int getOnline_CRL_Version()
	{
		return online_CRL_Version;
	}

	public int getNumber_of_Revocation()
	{
		return number_of_Revocation;
	}

	public List getRevocations()
	{
		return revocations;
	}

	public byte[] getOnline_CRL_Signature()
	{
		return online_CRL_Signature;
	}

	public byte[] getSignature_Content()
	{
		return signature_Content;
	}

	public boolean isRevoked(int oid)
	{
		if (revocations == null)
		{
			return false;
		} // end of if

		for (final Iterator it = revocations.iterator(); it.hasNext() ; )
		{
			final RevocationInfo info = (RevocationInfo) it.next();

			// Only type-0 entries count, and the first matching entry is the one handed to the
			// manager.
			if ( info.getRevocation_type() == 0 && (oid == info.getRevoked_Content_Owner_ID()) )
			{
				OnlineCrlManager.getInstance().putRevokedInfo(oid, info);

				return true;
			} // end of if
		} // end of for

		return false;
	} // end of method

} // end of class
