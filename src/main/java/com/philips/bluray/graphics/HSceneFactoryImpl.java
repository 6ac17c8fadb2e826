package com.philips.bluray.graphics;

import org.havi.ui.HSceneFactory;

/** The scene factory of this platform: the spec factory's behaviour as it stands. */
public class HSceneFactoryImpl extends HSceneFactory {

    public HSceneFactoryImpl() {
        super(true);
    }
}
