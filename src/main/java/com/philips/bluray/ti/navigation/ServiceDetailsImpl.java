package com.philips.bluray.ti.navigation;

import com.philips.bluray.ti.TitleImpl;

import javax.tv.service.SIRequest;
import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceDetails;

/**
 * The details of a title; also the request that delivers them, which is answered at once and so
 * cannot be cancelled.
 */
public class ServiceDetailsImpl implements ServiceDetails, SIRequest {

    private TitleImpl title;

    public ServiceDetailsImpl(TitleImpl title) {
        this.title = title;
    }

    public Service getService() {
        return title;
    }

    public boolean cancel() {
        return false;
    }
}
