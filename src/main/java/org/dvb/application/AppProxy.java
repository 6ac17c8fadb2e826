/*
 * Controls one application's lifecycle: start, stop, pause and resume, read its state as one of
 * the int constants, and register state listeners.
 */
package org.dvb.application;

public interface AppProxy {
    int STARTED = 0;
    int DESTROYED = 1;
    int NOT_LOADED = 2;
    int PAUSED = 3;

    int getState();

    void start();

    void start(String[] args);

    void stop(boolean forced);

    void pause();

    void resume();

    void addAppStateChangeEventListener(AppStateChangeEventListener listener);

    void removeAppStateChangeEventListener(AppStateChangeEventListener listener);
}
