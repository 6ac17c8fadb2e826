/*
 * Abstract registry of objects paired with their Disposers; getInstance lazily creates one
 * ResourceRegistryImpl under the class lock and returns it to every caller.
 */
package misc.bluray.jvmbi;

import com.philips.bluray.application.lifecycle.ResourceRegistryImpl;

import org.dvb.application.AppID;

/** Keeps the resources to dispose when their application, or the stack, goes away. */
public abstract class ResourceRegistry {
	/**
	 * Set once by getInstance and never cleared.
	 */
	private static ResourceRegistry instance;

	public static synchronized ResourceRegistry getInstance() {
		if (instance == null)
			instance = new ResourceRegistryImpl();
		return instance;
	}

	public abstract void register(Object object, Disposer disposer);

	public abstract void register(Object object, Disposer disposer, AppID appID);

	public abstract void unregister(Object object, Disposer disposer);

	public abstract void destroy(AppID appID);

	public abstract void destroy();
}
