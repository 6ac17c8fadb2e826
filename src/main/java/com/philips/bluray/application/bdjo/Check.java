package com.philips.bluray.application.bdjo;

/** Conversions and checks of values read from a BDJO file. */
final class Check {
    private Check() {
    }

    /** The low 8 bits of a value that fits in an unsigned byte. */
    static byte convertUnsignedIntToByte(int value) {
        return (byte) (value & 0xFF);
    }

    static int convertLongToInt(long value) {
        return (int) value;
    }

    /** Whether the text is exactly width decimal digits, e.g. "00001" for width 5. */
    static boolean isValidNumber(String text, int width) {
        if (text == null || text.length() != width)
            return false;
        for (int i = 0; i < width; i++) {
            if (!Character.isDigit(text.charAt(i)))
                return false;
        }
        return true;
    }
}
