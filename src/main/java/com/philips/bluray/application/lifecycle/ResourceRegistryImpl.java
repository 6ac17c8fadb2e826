/*
 * Keeps a map of objects, each paired with the disposer that releases it and optionally tagged
 * with the application that owns it, and runs those disposers on demand. Entries are keyed by the
 * object–disposer pair, so each pair is stored once. destroy(AppID) disposes only the entries
 * tagged with that application, and destroy() disposes all of them. Both remove the entries under
 * the map's lock, then call the disposers after releasing it, and ignore any exception so one
 * failing disposer does not stop the rest.
 */
package com.philips.bluray.application.lifecycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import misc.bluray.jvmbi.Disposer;
import misc.bluray.jvmbi.ResourceRegistry;

import org.dvb.application.AppID;

public class ResourceRegistryImpl extends ResourceRegistry {

	/**
	 * Raw map from ResourceKey to ResourceEntry; every access synchronizes on the map itself.
	 */
	private final Map registeredObjects;

	public ResourceRegistryImpl() {
		registeredObjects = new HashMap();
	}

	public void register(Object object, Disposer disposer) {
		// Entries registered here carry a null AppID, so destroy(AppID) never matches them; only
		// destroy() disposes them.
		register(object, disposer, null);
	}

	public void register(Object object, Disposer disposer, AppID appID) {
		ResourceEntry entry = new ResourceEntry(object, disposer, appID);
		synchronized (registeredObjects) {
			ResourceKey key = new ResourceKey(object, disposer);
			ResourceEntry registeredEntry = (ResourceEntry) registeredObjects
					.get(key);
			// The first registration wins: registering the same pair again with another AppID
			// keeps the original tag.
			if (registeredEntry != null) {
				// double registration of the same disposer
				// and object is ignored
				return;
			}
			registeredObjects.put(key, entry);
		}
	}

	public void unregister(Object object, Disposer disposer) {
		synchronized (registeredObjects) {
			ResourceKey key = new ResourceKey(object, disposer);
			registeredObjects.remove(key);
		}
	}

	public void destroy(AppID appID) {
		final List disposers = new ArrayList();
		synchronized (registeredObjects) {
			for (Iterator iter = registeredObjects.values().iterator(); iter
					.hasNext();) {
				ResourceEntry entry = (ResourceEntry) iter.next();
				if (entry.appID != null && entry.appID.equals(appID)) {
					disposers.add(entry);
					iter.remove();
				}
			}
		}
		// dispose outside the lock
		for (Iterator iter = disposers.iterator(); iter.hasNext();) {
			ResourceEntry entry = (ResourceEntry) iter.next();
			try {
				entry.disposer.dispose(entry.object);
			} catch (Exception e) {
				// ignored
			}
		}
	}

	public void destroy() {
		Object[] disposers = null;
		synchronized (registeredObjects) {
			// The entries are copied and the map cleared under the lock, so the disposers below
			// run without holding it.
			disposers = registeredObjects.values().toArray();
			registeredObjects.clear();
		}
		for (int i = 0; i < disposers.length; i++) {
			ResourceEntry entry = (ResourceEntry) disposers[i];
			try {
				entry.disposer.dispose(entry.object);
			} catch (Exception e) {
				// ignored
			}
		}
	}

	private class ResourceKey {

		public Object object;

		public Disposer disposer;

		public ResourceKey(Object o, Disposer d) {
			object = o;
			disposer = d;
		}

		/**
		 * Two keys are equal when both their object and their disposer are equal; hashCode sums
		 * both hashes to stay consistent with this.
		 */
		public boolean equals(Object other) {
			if (other instanceof ResourceKey) {
				ResourceKey key = (ResourceKey) other;
				if (key.object.equals(object)
						&& key.disposer.equals(disposer)) {
					return true;
				}
			}
			return false;
		}

		public int hashCode() {
			return object.hashCode() + disposer.hashCode();
		}
	}

	private class ResourceEntry {

		public Object object;

		public Disposer disposer;

		public AppID appID;

		public ResourceEntry(Object o, Disposer d, AppID a) {
			object = o;
			disposer = d;
			appID = a;
		}
	}
}
