package com.philips.bluray.security.permission;

import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJCodeSource;

import java.security.Permissions;
import java.util.Enumeration;

import javax.microedition.xlet.ixc.IxcPermission;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.NonValidator;
import net.n3.nanoxml.StdXMLBuilder;
import net.n3.nanoxml.StdXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLException;

import org.dvb.application.AppID;
import org.dvb.net.rc.RCPermission;
import org.dvb.user.UserPreferencePermission;

/**
 * Reads a permission request file (bluray.&lt;xlet&gt;.perm, XML) of a signed application and
 * grants what it asks: user preferences, IXC, return channel, and file access through verified
 * persistent file credentials.
 */
public class PermissionRequestFile {
	private static final String ENTNAME = PermissionRequestFile.class.getName();

	/** Adds the requested permissions; a file naming another application grants nothing. */
	public static void addPermissions(String xml, AppID id, BDJCodeSource cs, Permissions perms)
			throws XMLException {
		IXMLParser parser = new StdXMLParser();
		parser.setBuilder(new StdXMLBuilder());
		parser.setValidator(new NonValidator());
		// the DOCTYPE names an external DTD, which is not fetched
		parser.setReader(StdXMLReader.stringReader(xml.replaceFirst("(?s)<!DOCTYPE[^\\[>]*(\\[.*?\\])?\\s*>", "")));
		IXMLElement root = (IXMLElement) parser.parse();
		if (!"permissionrequestfile".equals(root.getName())
				|| decode(root.getAttribute("orgid", null)) != id.getOID()
				|| decode(root.getAttribute("appid", null)) != id.getAID()) {
			Log.error(ENTNAME, "permission request file is not for " + id);
			return;
		}
		for (Enumeration e = root.enumerateChildren(); e.hasMoreElements();) {
			IXMLElement el = (IXMLElement) e.nextElement();
			String name = el.getName();
			if ("userpreferences".equals(name)) {
				if ("true".equals(el.getAttribute("read", null)))
					perms.add(new UserPreferencePermission("read"));
				if ("true".equals(el.getAttribute("write", null)))
					perms.add(new UserPreferencePermission("write"));
			} else if ("ixc".equals(name)) {
				String oid = el.getAttribute("oid", null), aid = el.getAttribute("aid", null);
				perms.add(new IxcPermission("/" + (oid == null ? "*" : Long.toHexString(decode(oid)) + "/"
						+ (aid == null ? "*" : Long.toHexString(decode(aid)) + "/"
						+ el.getAttribute("name", "*"))), el.getAttribute("action", "lookup")));
			} else if ("returnchannel".equals(name)) {
				for (Enumeration r = el.enumerateChildren(); r.hasMoreElements();) {
					IXMLElement t = (IXMLElement) r.nextElement();
					if ("defaultisp".equals(t.getName()))
						perms.add(new RCPermission("target:default"));
					else if ("phonenumber".equals(t.getName()))
						perms.add(new RCPermission("target:" + t.getContent().trim()));
				}
			} else if ("persistentfilecredential".equals(name)) {
				Credential c = new Credential(cs);
				try {
					c.setCredentialType(Credential.APPLICATION_DATA_AREA_CREDENTIAL);
					for (Enumeration f = el.enumerateChildren(); f.hasMoreElements();) {
						IXMLElement t = (IXMLElement) f.nextElement();
						String n = t.getName();
						if ("grantoridentifier".equals(n))
							c.setGrantorId(t.getAttribute("id", ""));
						else if ("expirationdate".equals(n))
							c.setExpirationDate(t.getAttribute("date", ""));
						else if ("filename".equals(n))
							c.addFilename(t.getContent().trim(), "true".equals(t.getAttribute("read", null)),
									"true".equals(t.getAttribute("write", null)));
						else if ("signature".equals(n))
							c.setSignature(t.getContent().trim());
						else if ("certchainfileid".equals(n))
							c.setCertChainFileId(t.getContent().trim());
					}
					c.addPermissions(perms, id, null);
				} catch (RuntimeException ex) {
					Log.error(ENTNAME, ex, "credential not granted: " + c);
				}
			}
		}
	}

	private static long decode(String s) {
		try {
			return s == null ? -1 : Long.decode(s.trim()).longValue();
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
