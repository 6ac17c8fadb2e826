/*
 * AppProxy adding explicit load and init steps and a LOADED state.
 */
package org.dvb.application;

public interface DVBJProxy extends AppProxy {
    int LOADED = 5;

    void load();

    void init();
}
