package com.philips.bluray.security;

import com.philips.bluray.application.lifecycle.AppContext;
import com.philips.bluray.application.lifecycle.Application;
import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.io.PathFactory;
import com.philips.bluray.io.dsmcc.JarInfo;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.certificate.CertificateHandler;
import com.philips.bluray.security.certificate.RootCertificateList;
import com.philips.bluray.security.permission.PermissionRequestFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilePermission;
import java.io.InputStream;
import java.security.AccessController;
import java.security.Permission;
import java.security.Permissions;
import java.security.Policy;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;
import java.util.PropertyPermission;
import java.util.WeakHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.microedition.xlet.ixc.IxcPermission;

import org.dvb.application.AppID;
import org.dvb.application.AppsDatabase;

/**
 * The platform's policy, enforced by the security manager install() sets. The stack's own code is
 * trusted. Classes of a BDJClassLoader, which read their own jar folder as their loader allows, get
 * what the JVM's previous policy gives all code, read access to the title's BDJO files and
 * directories, IXC under their own name, and, when the application's jar is signed up to the disc
 * root certificate (or the check is off, property bluray.security.disable), what its permission
 * request file grants.
 */
public class BDJPolicy extends Policy implements BDJOPermissionsListener {
	private static final String ENTNAME = BDJPolicy.class.getName();
	private static BDJPolicy instance = null;

	private final Policy previous;
	private final Map apps = new WeakHashMap();
	private Permissions bdjo = new Permissions();

	/** Makes this the JVM's policy (once), and has a security manager enforce it. */
	public static synchronized void install() {
		if (instance == null) {
			instance = new BDJPolicy(Policy.getPolicy());
			BDJOPermissions.getInstance().addPermissionsChangeListener(instance);
			instance.update();
			Policy.setPolicy(instance);
			System.setSecurityManager(new SecurityManager());
		}
	}

	private BDJPolicy(Policy previous) {
		this.previous = previous;
	}

	public void update() {
		Permissions p = new Permissions();
		BDJOPermissions b = BDJOPermissions.getInstance();
		for (Iterator i = b.getAccessibleFiles().iterator(); i.hasNext();)
			p.add(new FilePermission(String.valueOf(i.next()), "read"));
		for (Iterator i = b.getAccessibleDirs().iterator(); i.hasNext();) {
			String d = String.valueOf(i.next());
			p.add(new FilePermission(d, "read"));
			p.add(new FilePermission(d + File.separator + "-", "read"));
		}
		synchronized (this) {
			bdjo = p;
		}
	}

	public boolean implies(ProtectionDomain domain, Permission permission) {
		ClassLoader cl = domain.getClassLoader();
		if (!(cl instanceof BDJClassLoader))
			return true;
		if (previous.implies(domain, permission))
			return true; // what the JVM's policy gives all code, such as the standard properties
		Permissions granted;
		synchronized (this) {
			if (bdjo.implies(permission))
				return true;
			granted = (Permissions) apps.get(cl);
			if (granted == null) {
				granted = grant((BDJClassLoader) cl, domain);
				apps.put(cl, granted);
			}
		}
		return granted.implies(permission);
	}

	private Permissions grant(final BDJClassLoader loader, final ProtectionDomain domain) {
		return (Permissions) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				Permissions p = new Permissions();
				AppContext ctx = loader.getCtx();
				AppID id = ctx.getAppId();
				// what every application has: IXC under its own name, lookups, the disc's roots
				p.add(new IxcPermission("/" + Integer.toHexString(id.getOID()) + "/"
						+ Integer.toHexString(id.getAID()) + "/*", "bind"));
				p.add(new IxcPermission("/*", "lookup"));
				p.add(new PropertyPermission("dvb.persistent.root", "read"));
				p.add(new PropertyPermission("bluray.vfs.root", "read"));
				String base = ctx.getBaseDir();
				int start = base.startsWith("/") || base.startsWith(File.separator) ? 1 : 0;
				String jar = PathFactory.getPathVfs(base.substring(start, start + JarInfo.MOUNT_POINT_JAR_FILE_ID_LENGTH), 1);
				try {
					if (!isTrusted(loader, jar)) {
						Log.info(ENTNAME, id + ": not signed up to the disc root");
						return p;
					}
					String cls = ((Application) AppsDatabase.getAppsDatabase().getAppProxy(id))
							.getClassName().replace('.', '/');
					String prf = cls.substring(0, cls.lastIndexOf('/') + 1) + "bluray."
							+ cls.substring(cls.lastIndexOf('/') + 1) + ".perm";
					String xml = readEntry(jar, prf);
					if (xml != null)
						PermissionRequestFile.addPermissions(xml, id, new BDJCodeSource(
								domain.getCodeSource().getLocation(), jar, cls), p);
				} catch (Exception e) {
					Log.error(ENTNAME, e, id + ": permission request file not used");
				}
				Log.info(ENTNAME, id + " granted " + p);
				return p;
			}
		});
	}

	/** Checked loaders need a jar signed up to the disc root certificate. */
	private static boolean isTrusted(BDJClassLoader loader, String jar) throws Exception {
		if (!loader.isChecked() || System.getProperty("bluray.security.disable") != null)
			return true;
		X509Certificate[] roots = RootCertificateList.getInstance().getCertificates(
				AppInfo.getInstance().getLastDisc());
		return roots != null && roots.length > 0 && CertificateHandler.isJarSignedBy(jar, roots[0]);
	}

	private static String readEntry(String jarName, String name) throws Exception {
		JarFile jar = new JarFile(jarName);
		try {
			JarEntry e = jar.getJarEntry(name);
			if (e == null)
				return null;
			InputStream in = jar.getInputStream(e);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} finally {
			jar.close();
		}
	}
}
