package org.dvb.event;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import org.junit.Test;

public class UserEventRepositoryTest {

    private static UserEvent pressed(int code) {
        return new UserEvent(EventManager.getInstance(), UserEvent.UEF_KEY_EVENT, KeyEvent.KEY_PRESSED, code, 0, 0);
    }

    @Test
    public void keysAddedOneWayAreFoundTheOther() {
        UserEventRepository repository = new UserEventRepository("keys");
        repository.addAllArrowKeys();
        assertEquals(8, repository.size());
        repository.addUserEvent(pressed(KeyEvent.VK_UP));
        assertEquals(8, repository.size());
        repository.removeUserEvent(pressed(KeyEvent.VK_LEFT));
        assertEquals(7, repository.size());
        repository.removeAllArrowKeys();
        repository.addUserEvent(pressed(KeyEvent.VK_0));
        repository.removeKey(KeyEvent.VK_0);
        assertEquals(0, repository.getUserEvent().length);
    }
}
