/*
 * Adds a disc-bound flag to the DVB application attributes.
 */
package org.bluray.application;

public interface AppAttributes extends org.dvb.application.AppAttributes {
    boolean isDiscBound();
}
