package javax.media;

import java.util.EventListener;

/**
 * Hears a Controller's events. The stack's listener managers deliver only to EventListeners, so
 * this one takes the place of the library's (which has no super interface).
 */
public interface ControllerListener extends EventListener {

    void controllerUpdate(ControllerEvent event);
}
