package com.philips.bluray.ti.selection;

import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.ServiceContext;
import javax.tv.service.selection.ServiceContextFactory;

/** A player has one service context: the title context, made when the first title starts. */
public class ServiceContextFactoryImpl extends ServiceContextFactory {
	private static final ServiceContextFactoryImpl instance = new ServiceContextFactoryImpl();

	private TitleContextImpl titleContext;

	public static ServiceContextFactory getInstance() {
		return instance;
	}

	public synchronized ServiceContext createServiceContext() throws InsufficientResourcesException {
		if (titleContext != null) {
			throw new InsufficientResourcesException("The title context exists already");
		}
		titleContext = new TitleContextImpl();
		return titleContext;
	}

	/** One element: the title context, null before the first title started. */
	public synchronized ServiceContext[] getServiceContexts() {
		return new ServiceContext[] { titleContext };
	}

	public static void destroy() {
		synchronized (instance) {
			instance.titleContext = null;
		}
	}
}
