package com.philips.bluray.event;

import org.dvb.event.EventManager;
import org.dvb.event.UserEvent;
import org.dvb.event.UserEventListener;
import org.dvb.event.UserEventRepository;

import testdisc.RecordingXlet;

/** A disc's xlet that shares the arrow keys and records each as "<id> key <type> <code>". */
public class KeyXlet extends RecordingXlet implements UserEventListener {

    public void startXlet() {
        UserEventRepository arrows = new UserEventRepository("arrows");
        arrows.addAllArrowKeys();
        EventManager.getInstance().addUserEventListener(this, arrows);
        super.startXlet();
    }

    public void userEventReceived(UserEvent e) {
        String line = id + " key " + e.getType() + " " + e.getCode();
        events.add(line);
        System.out.println("xlet " + line);
    }
}
