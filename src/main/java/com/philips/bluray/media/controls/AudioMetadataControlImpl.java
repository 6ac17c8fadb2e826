/*
 * AudioMetadataControl for one player, built on GenericControl. It declares nothing beyond the
 * constructor that binds the handler.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.AudioMetadataControl;

public class AudioMetadataControlImpl extends GenericControl implements AudioMetadataControl {

    public AudioMetadataControlImpl(Handler handler) {
        super(handler);
    }
}
