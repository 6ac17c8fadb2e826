package org.dvb.ui;

import com.philips.bluray.application.listener.ApplicationDestroyedEvent;
import com.philips.bluray.application.listener.DestroyListener;
import com.philips.bluray.application.listener.DestroyListenerManager;
import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.security.BDJClassLoader;
import com.philips.bluray.ui.dvb.FontData;
import com.philips.bluray.ui.dvb.FontDataStorage;
import com.philips.bluray.ui.dvb.FontEntry;
import com.philips.bluray.ui.dvb.FontParser;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import org.dvb.application.AppID;

/**
 * Creates fonts from the disc's font index (BDMV/AUXDATA/dvb.fontindex and the font files
 * beside it), or from one downloaded font file.
 */
public class FontFactory {

    /** Downloaded fonts, per application, kept as loaded (plain, size 1). */
    private static final FontDataStorage storage = new FontDataStorage();

    static {
        // An application's downloaded fonts go with it.
        DestroyListenerManager.addListener(new DestroyListener() {
            public void destroy(ApplicationDestroyedEvent e) {
                if (e.getClassLoader() instanceof BDJClassLoader) {
                    storage.removeAll(((BDJClassLoader) e.getClassLoader()).getCtx().getAppId());
                }
            }
        });
    }

    private File directory;

    private FontEntry[] entries;

    private URL url;

    private Font urlFont;

    /** A factory for the fonts the disc's font index lists. */
    public FontFactory() throws FontFormatException, IOException {
        directory = new File(System.getProperty("bluray.vfs.root"), "BDMV/AUXDATA");
        entries = new FontParser().getFontList(new File(directory, "dvb.fontindex").getPath());
    }

    /** A factory for the one font in the font file at u. */
    public FontFactory(URL u) throws IOException, FontFormatException {
        url = u;
        AppID appId = AppInfo.getAppId();
        urlFont = appId == null ? null : storage.getFont(appId, u, Font.PLAIN, 1);
        if (urlFont == null) {
            urlFont = load(null, u);
            if (appId != null) {
                storage.add(appId, u, FontData.UNKNOWN_FONTNAME, Font.PLAIN, 1, urlFont);
            }
        }
    }

    /**
     * Creates the font of the given name (for a downloaded font: its font or family name) in the
     * given java.awt.Font style and size.
     */
    public Font createFont(String name, int style, int size)
            throws FontNotAvailableException, FontFormatException, IOException {
        if (style < 0 || style > (Font.BOLD | Font.ITALIC) || size <= 0) {
            throw new IllegalArgumentException("style " + style + ", size " + size);
        }
        if (url != null) {
            if (!name.equals(urlFont.getFontName()) && !name.equals(urlFont.getFamily())) {
                throw new FontNotAvailableException(name);
            }
            AppID appId = AppInfo.getAppId();
            if (appId != null) {
                storage.updateFontData(appId, url, name, Font.PLAIN, 1);
            }
            return urlFont.deriveFont(style, (float) size);
        }
        for (int i = 0; i < entries.length; i++) {
            FontEntry e = entries[i];
            if (e != null && e.getName().equals(name) && e.hasStyle(style) && e.hasSize(size)) {
                return load(new File(directory, e.getFileName()), null).deriveFont(style, (float) size);
            }
        }
        throw new FontNotAvailableException(name);
    }

    /** Reads an OpenType/TrueType font from a file or URL. */
    private static Font load(final File file, final URL u) throws IOException, FontFormatException {
        try {
            return (Font) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    InputStream in = file != null ? new FileInputStream(file) : u.openStream();
                    try {
                        return Font.createFont(Font.TRUETYPE_FONT, in);
                    } catch (java.awt.FontFormatException e) {
                        throw new FontFormatException(e.getMessage());
                    } finally {
                        in.close();
                    }
                }
            });
        } catch (PrivilegedActionException e) {
            if (e.getException() instanceof IOException) {
                throw (IOException) e.getException();
            }
            throw (FontFormatException) e.getException();
        }
    }
}
