/*
 * Integer codes for six coloured remote keys, numbered consecutively from 403 up to 408.
 */
package org.havi.ui.event;

/**
 * Remote control key codes.
 */
public class HRcEvent
{
    public static final int VK_COLORED_KEY_0 = 403;
    public static final int VK_COLORED_KEY_1 = 404;
    public static final int VK_COLORED_KEY_2 = 405;
    public static final int VK_COLORED_KEY_3 = 406;
    public static final int VK_COLORED_KEY_4 = 407;
    public static final int VK_COLORED_KEY_5 = 408;
}
