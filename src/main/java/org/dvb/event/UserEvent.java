/*
 * Immutable user input record built by one of two constructors. The key-code form stores type,
 * code and modifiers and leaves the character undefined; the typed-character form fixes the type
 * to KEY_TYPED, the code to VK_UNDEFINED and the modifiers to 0. Getters return the stored fields
 * unchanged.
 */
package org.dvb.event;

import java.awt.event.KeyEvent;
import java.util.EventObject;

/**
 * A user input event: a key pressed, released (by code) or typed (by character).
 */
public class UserEvent extends EventObject
{
    /**
     * Family value for key events; the constructors store any family given without checking it.
     */
    public static final int UEF_KEY_EVENT = 1;

    private final int family;
    private final int type;
    private final int code;
    private final char keyChar;
    private final int modifiers;
    private final long when;

    public UserEvent(Object source, int family, int type, int code, int modifiers, long when)
    {
        super(source);
        this.family = family;
        this.type = type;
        this.code = code;
        // This form carries no character, so getKeyChar reports CHAR_UNDEFINED even for a press of
        // a printable key.
        this.keyChar = KeyEvent.CHAR_UNDEFINED;
        this.modifiers = modifiers;
        this.when = when;
    }

    /** A typed key: the type is KEY_TYPED and there is no code. */
    public UserEvent(Object source, int family, char keyChar, long when)
    {
        super(source);
        this.family = family;
        this.type = KeyEvent.KEY_TYPED;
        this.code = KeyEvent.VK_UNDEFINED;
        this.keyChar = keyChar;
        // Typed events carry no modifiers; getModifiers returns 0 for them.
        this.modifiers = 0;
        this.when = when;
    }

    public int getFamily()
    {
        return family;
    }

    public int getType()
    {
        return type;
    }

    public int getCode()
    {
        return code;
    }

    public char getKeyChar()
    {
        return keyChar;
    }

    public int getModifiers()
    {
        return modifiers;
    }

    public long getWhen()
    {
        return when;
    }
}
