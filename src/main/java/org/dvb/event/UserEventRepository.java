/*
 * Keeps a named set of user events in a map whose Integer keys are built from each event's type,
 * code or character and family, so an equal event replaces the earlier one and removal needs only
 * an equivalent event. addKey and removeKey build the same keys straight from a key code, one for
 * the pressed event and one for the released event. The numeric, colour and arrow helpers use them
 * to add or drop whole key groups. Events made by addKey take the instance from
 * EventManager.getInstance() as their source.
 */
package org.dvb.event;

import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.havi.ui.event.HRcEvent;

public class UserEventRepository extends RepositoryDescriptor
{

    /**
     * The backing map.
     */
    private final Map userEvents;

    /**
     * Event manager used as the source of the generated events.
     */
    private final EventManager eventManager = EventManager.getInstance();

    // -- Constants --------------------------------------------------------

    /**
     * Mask to extract the family bit.
     */
    private static final int MASK_FAMILY = 0x00010000;

    /**
     * Mask to extract the released bit.
     */
    private static final int MASK_RELEASED = 0x00020000;

    /**
     * Mask to extract the typed bit.
     */
    private static final int MASK_TYPED = 0x00040000;

    public UserEventRepository(String name)
    {
        super(null, name);
        // Each Integer from newKey, or the matching key built in addKey, maps to one stored event,
        // so a later put with the same key replaces the earlier event.
        userEvents = new HashMap();
    }

    public void addUserEvent(UserEvent evt)
    {
        if (evt == null) {
            throw new NullPointerException();
        }
        // Duplicates collapse: an event with the same type, code and family as one already held
        // replaces it.
        userEvents.put(this.newKey(evt), evt);
    }

    public UserEvent[] getUserEvent()
    {
        Collection c = userEvents.values();
        // Returns a new array in the map's iteration order, which is not insertion order; an empty
        // repository gives a zero-length array.
        return (UserEvent[]) c.toArray(new UserEvent[c.size()]);
    }

    public void removeUserEvent(UserEvent evt)
    {
        // Only the computed key matters, so any event with the same type, code and family removes
        // the stored one, including one added by addKey.
        userEvents.remove(this.newKey(evt));
    }

    public void addKey(int keyCode)
    {
        // Generate the events
        long time = System.currentTimeMillis();
        UserEvent keyPressed = new UserEvent(this.eventManager, UserEvent.UEF_KEY_EVENT, KeyEvent.KEY_PRESSED,
                keyCode, 0, time);
        UserEvent keyReleased = new UserEvent(this.eventManager, UserEvent.UEF_KEY_EVENT, KeyEvent.KEY_RELEASED,
                keyCode, 0, time);
        // These keys equal what newKey gives for key-family pressed and released events: for
        // VK_LEFT (0x25) they are 0x10025 and 0x30025, so either removeKey or removeUserEvent can
        // drop them.
        this.userEvents.put(new Integer(keyCode | MASK_FAMILY), keyPressed);
        this.userEvents.put(new Integer(keyCode | MASK_RELEASED | MASK_FAMILY), keyReleased);
    }

    public void removeKey(int keyCode)
    {
        // Removing a key that was never added does nothing.
        this.userEvents.remove(new Integer(keyCode | MASK_FAMILY));
        this.userEvents.remove(new Integer(keyCode | MASK_RELEASED | MASK_FAMILY));
    }

    public void addAllNumericKeys()
    {
        this.addKey(KeyEvent.VK_0);
        this.addKey(KeyEvent.VK_1);
        this.addKey(KeyEvent.VK_2);
        this.addKey(KeyEvent.VK_3);
        this.addKey(KeyEvent.VK_4);
        this.addKey(KeyEvent.VK_5);
        this.addKey(KeyEvent.VK_6);
        this.addKey(KeyEvent.VK_7);
        this.addKey(KeyEvent.VK_8);
        this.addKey(KeyEvent.VK_9);
    }

    public void addAllColourKeys()
    {
        this.addKey(HRcEvent.VK_COLORED_KEY_0);
        this.addKey(HRcEvent.VK_COLORED_KEY_1);
        this.addKey(HRcEvent.VK_COLORED_KEY_2);
        this.addKey(HRcEvent.VK_COLORED_KEY_3);
        this.addKey(HRcEvent.VK_COLORED_KEY_4);
        this.addKey(HRcEvent.VK_COLORED_KEY_5);
    }

    public void addAllArrowKeys()
    {
        this.addKey(KeyEvent.VK_LEFT);
        this.addKey(KeyEvent.VK_RIGHT);
        this.addKey(KeyEvent.VK_UP);
        this.addKey(KeyEvent.VK_DOWN);
    }

    public void removeAllNumericKeys()
    {
        this.removeKey(KeyEvent.VK_0);
        this.removeKey(KeyEvent.VK_1);
        this.removeKey(KeyEvent.VK_2);
        this.removeKey(KeyEvent.VK_3);
        this.removeKey(KeyEvent.VK_4);
        this.removeKey(KeyEvent.VK_5);
        this.removeKey(KeyEvent.VK_6);
        this.removeKey(KeyEvent.VK_7);
        this.removeKey(KeyEvent.VK_8);
        this.removeKey(KeyEvent.VK_9);
    }

    public void removeAllColourKeys()
    {
        this.removeKey(HRcEvent.VK_COLORED_KEY_0);
        this.removeKey(HRcEvent.VK_COLORED_KEY_1);
        this.removeKey(HRcEvent.VK_COLORED_KEY_2);
        this.removeKey(HRcEvent.VK_COLORED_KEY_3);
        this.removeKey(HRcEvent.VK_COLORED_KEY_4);
        this.removeKey(HRcEvent.VK_COLORED_KEY_5);
    }

    public void removeAllArrowKeys()
    {
        this.removeKey(KeyEvent.VK_LEFT);
        this.removeKey(KeyEvent.VK_RIGHT);
        this.removeKey(KeyEvent.VK_UP);
        this.removeKey(KeyEvent.VK_DOWN);
    }

    public String getName()
    {
        return super.getName();
    }

    int size()
    {
        // Counts stored events, so each key added by addKey counts twice.
        return this.userEvents.size();
    }

    /**
     * Generates a key for the given event. The low bits hold the key char for
     * typed events and the key code otherwise; MASK_TYPED or MASK_RELEASED mark
     * typed and released events, and MASK_FAMILY marks the key event family.
     * 
     * @param e
     *            user event
     * @return the key
     */
    private Integer newKey(UserEvent e)
    {
        int key = 0;

        // Step 1: add the char or code
        if (e.getType() == KeyEvent.KEY_TYPED)
        {
            // A typed event uses the char, not the code: 'a' (0x61) gives 0x40061, then 0x50061
            // with the family bit; the masks sit above bit 15, apart from codes and chars that fit
            // in 16 bits.
            key = e.getKeyChar() | MASK_TYPED;
        }
        else if (e.getType() == KeyEvent.KEY_RELEASED)
        {
            key = e.getCode() | MASK_RELEASED;
        }
        else
        {
            // Any other type, such as pressed, keeps the bare code, so pressed and released events
            // for one code get different keys.
            key = e.getCode();
        }
        // Step 2: Add the family bit
        if (e.getFamily() == UserEvent.UEF_KEY_EVENT)
        {
            // Events outside the key family lack this bit, so they never share a key with the
            // events made by addKey.
            key = key | MASK_FAMILY;
        }
        return new Integer(key);
    }
}
