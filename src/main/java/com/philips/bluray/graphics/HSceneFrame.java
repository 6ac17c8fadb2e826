package com.philips.bluray.graphics;

import com.philips.bluray.logger.Log;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * The one AWT frame that holds every HScene (the graphics plane). BDJManager sizes and shows it
 * at title selection.
 */
public final class HSceneFrame extends Frame {

    private static final String ENTNAME = HSceneFrame.class.getName();

    /** Size of the default font; the BDJO names only its file. */
    private static final int DEFAULT_FONT_SIZE = 26;

    private static HSceneFrame instance;

    private HSceneFrame() {
        super("BD-J");
        setUndecorated(true);
        setLayout(null);
        setBackground(Color.black);
        setFont(new Font("SansSerif", Font.PLAIN, DEFAULT_FONT_SIZE));
    }

    public static synchronized Frame getInstance() {
        if (instance == null) {
            instance = new HSceneFrame();
        }
        return instance;
    }

    /**
     * Sets the frame's font from the disc's font file BDMV/AUXDATA/<name>.otf (name: 5 digits);
     * the frame keeps its font when there is no name or the file can't be read.
     */
    public static void setDefaultFont(final String fontFileName) {
        if (fontFileName == null || fontFileName.length() == 0) {
            return;
        }
        Font font = (Font) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                File file = new File(System.getProperty("bluray.vfs.root"), "BDMV/AUXDATA/"
                        + fontFileName + ".otf");
                try {
                    return Font.createFont(Font.TRUETYPE_FONT, file).deriveFont(Font.PLAIN,
                            (float) DEFAULT_FONT_SIZE);
                } catch (Exception e) {
                    Log.warning(ENTNAME, "default font not loaded: " + e);
                    return null;
                }
            }
        });
        if (font != null) {
            getInstance().setFont(font);
        }
    }
}
