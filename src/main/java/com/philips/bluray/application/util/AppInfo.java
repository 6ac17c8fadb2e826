package com.philips.bluray.application.util;

import com.philips.bluray.application.lifecycle.ActionExecutionThread;
import com.philips.bluray.application.lifecycle.AppContext;
import com.philips.bluray.application.lifecycle.Application;
import com.philips.bluray.application.lifecycle.SystemResource;
import com.philips.bluray.security.BDJClassLoader;

import java.util.Enumeration;

import org.dvb.application.AppID;
import org.dvb.application.AppsDatabase;
import org.dvb.application.RunningApplicationsFilter;

/** Tells which application is calling, and which disc the stack runs. */
public final class AppInfo {
	private static final AppInfo instance = new AppInfo();

	private static final StackWalker walker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

	private AppInfo() {
	}

	public static AppInfo getInstance() {
		return instance;
	}

	/**
	 * The context of the calling application: the nearest caller class an application loaded, or
	 * else the application whose thread group holds the current thread; null for the stack.
	 */
	public AppContext getAppContext() {
		Class c = walker.walk(s -> s.map(f -> f.getDeclaringClass())
				.filter(k -> k.getClassLoader() instanceof BDJClassLoader).findFirst().orElse(null));
		if (c != null) {
			return ((BDJClassLoader) c.getClassLoader()).getCtx();
		}
		AppsDatabase db = AppsDatabase.getAppsDatabase();
		for (ThreadGroup g = Thread.currentThread().getThreadGroup(); g != null; g = g.getParent()) {
			Enumeration ids = db.getAppIDs(new RunningApplicationsFilter());
			while (ids.hasMoreElements()) {
				AppID id = (AppID) ids.nextElement();
				if (ActionExecutionThread.getThreadGroup(id) == g) {
					return ((Application) db.getAppProxy(id)).getAppContext();
				}
			}
		}
		return null;
	}

	/** The calling application's id, null for the stack. */
	public static AppID getAppId() {
		AppContext ctx = instance.getAppContext();
		return ctx == null ? null : ctx.getAppId();
	}

	/** The calling application's base directory, null for the stack. */
	public static String getBaseDir() {
		AppContext ctx = instance.getAppContext();
		return ctx == null ? null : ctx.getBaseDir();
	}

	/** The id of the disc the stack read last. */
	public String getLastDisc() {
		return SystemResource.getInstance().getDiscId();
	}
}
