/*
 * Tests UserEventStore on its own, with anonymous StoredUserEvents holders that report a fixed
 * event list and an exclusive flag. The first test looks up holders by event: pressed, released
 * and typed events count as distinct keys. The second test checks which existing holders a new
 * exclusive holder conflicts with.
 */
package com.philips.bluray.event.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;
import org.dvb.event.UserEvent;
import org.junit.Test;

public class UserEventStoreTest {

    private static final Object SOURCE = new Object();

    private static UserEvent key(int type, int code) {
        return new UserEvent(SOURCE, UserEvent.UEF_KEY_EVENT, type, code, 0, 0);
    }

    private static StoredUserEvents holder(final boolean exclusive, final UserEvent... events) {
        return new StoredUserEvents() {
            public List getEvents() {
                return Arrays.asList(events);
            }

            public boolean isExclusive() {
                return exclusive;
            }
        };
    }

    @Test
    public void pressedReleasedAndTypedAreSeparateKeysAndExclusiveHidesShared() {
        UserEventStore store = new UserEventStore();
        StoredUserEvents shared = holder(false, key(KeyEvent.KEY_PRESSED, KeyEvent.VK_UP),
                new UserEvent(SOURCE, UserEvent.UEF_KEY_EVENT, 'a', 0));
        StoredUserEvents exclusive = holder(true, key(KeyEvent.KEY_RELEASED, KeyEvent.VK_UP));
        store.add(shared);
        store.add(exclusive);
        // Only the shared holder lists pressed UP, and only the exclusive one lists released UP,
        // so each lookup returns just one holder.
        assertEquals(List.of(shared), store.get(key(KeyEvent.KEY_PRESSED, KeyEvent.VK_UP)));
        assertEquals(List.of(exclusive), store.get(key(KeyEvent.KEY_RELEASED, KeyEvent.VK_UP)));
        assertEquals(List.of(shared), store.get(new UserEvent(SOURCE, UserEvent.UEF_KEY_EVENT, 'a', 0)));
        assertTrue(store.get(key(KeyEvent.KEY_PRESSED, KeyEvent.VK_DOWN)).isEmpty());
        store.remove(exclusive);
        // After removal, released UP has no holder left.
        assertTrue(store.get(key(KeyEvent.KEY_RELEASED, KeyEvent.VK_UP)).isEmpty());
    }

    @Test
    public void exclusiveHoldersConflictOnCodeWhateverTheTypeButSharedOnesNever() {
        UserEventStore store = new UserEventStore();
        StoredUserEvents held = holder(true, key(KeyEvent.KEY_PRESSED, KeyEvent.VK_UP));
        store.add(held);
        store.add(holder(false, key(KeyEvent.KEY_PRESSED, KeyEvent.VK_DOWN)));
        // A new exclusive holder of released UP conflicts with the held pressed UP, because
        // conflicts go by key code whatever the type. copyOf turns the returned collection into a
        // list for comparison.
        assertEquals(List.of(held), List.copyOf(store.findConflictingEventsFor(
                holder(true, key(KeyEvent.KEY_RELEASED, KeyEvent.VK_UP)))));
        // DOWN is held only by a shared holder, and shared holders never conflict.
        assertTrue(store.findConflictingEventsFor(holder(true, key(KeyEvent.KEY_PRESSED, KeyEvent.VK_DOWN))).isEmpty());
    }
}
