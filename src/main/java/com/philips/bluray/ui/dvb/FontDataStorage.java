package com.philips.bluray.ui.dvb;

import com.philips.bluray.logger.Log;

import java.awt.Font;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import org.dvb.application.AppID;

/**
 * Stores the font data per application
 *
 */
public class FontDataStorage
{
    /** Name of the class */
    private static final String ENTNAME = FontDataStorage.class.getName();


    /** Hashtable containing the font data for each AppId */
    private final Map fonts = new Hashtable();

    /**
     * Checks the given app id combined with the url, style and size to see if it exists
     *
     * @param appid App ID where we should search
     * @param url URL of the file to check
     * @param style Style of the font
     * @param size Size of the font
     *
     * @return Is the font already in our storage class?
     */
    public boolean exists(AppID appid, URL url, int style, int size)
    {
        boolean rc = false;
        // Hashtable methods lock on the table itself, so this block shares the monitor with every
        // single call on fonts. A lookup and the FontData work behind it happen as one step.
        synchronized (fonts)
        {
            FontData fd = (FontData)fonts.get(appid);
            if (fd != null)
            {
                rc = fd.exists(url, style, size);
            }
        }
        return rc;
    }

    /**
     * Adds a new font to the application
     *
     * @param appid AppId of the application to which we will add
     * @param url URL of the font file
     * @param name Name of the font
     * @param style The style
     * @param size The size
     * @param f Java font pointer
     */
    public void add(AppID appid, URL url, String name, int style, int size, Font f)
    {
        // A FontData is created on the first font for an appid. For an existing entry, put just
        // stores the same object again.
        synchronized (fonts)
        {
            FontData fd = (FontData)fonts.get(appid);

            if (fd == null)
            {
                fd = new FontData();
            }
            fd.add(url, name, style, size, f);

            fonts.put(appid, fd);
        }
    }

    /**
     * Removes all the fonts from the given appid
     *
     * @param appid Identification of the application
     */
    public void removeAll(AppID appid)
    {
        // Drops every font of the application at once. Afterwards exists and updateFontData return
        // false, and getFont and getAllFonts return null.
        synchronized (fonts)
        {
            fonts.remove(appid);
        }
    }

    /**
     * A font whose name is not known yet is stored under an unknown name.
     * Once the font name is found, the entry can be updated with it.
     *
     * @param appid The appid we search
     * @param url The url of the font
     * @param name Name of the font
     * @param style The style of the font
     * @param size The size of the font
     * 
     * @return true if we found the data an updated it
     */
    public boolean updateFontData(AppID appid, URL url, String name, int style, int size)
    {
        boolean ok = false;
        // Returns false when the application has no fonts at all, as well as when no entry
        // matches.
        synchronized (fonts)
        {
            FontData fd = (FontData)fonts.get(appid);
            if (fd != null)
            {
                ok = fd.updateFontData(url, name, style, size);
            }
        }
        return ok;
    }


    /**
     * Retrieves a font
     *
     * @param appid The application id
     * @param url The url of the file
     * @param style The style of the font
     * @param size The size of the font
     *
     * @return font The font object
     */
    public Font getFont(AppID appid, URL url, int style, int size)
    {
        Font rc = null;

        synchronized (fonts)
        {
            FontData fd = (FontData)fonts.get(appid);

            if (fd != null)
            {
                rc = fd.getFont(url, style, size);
            }
        }

        return rc;
    }

    /**
     * Get all fonts for the current appID
     *
     * @param appid the appID of the application
     *
     * @return an array of fonts for the current appID, null if none found
     */
    public Font[] getAllFonts(AppID appid)
    {
        // Returns null rather than an empty array when the application has no FontData.
        Font[] rc = null;

        synchronized (fonts)
        {
            FontData fd = (FontData)fonts.get(appid);

            if (fd != null)
            {
                rc = fd.getAllFonts();
            }
        }

        return rc;
    }

    /**
     * Clears all data
     */
    public void clear()
    {
        Log.debug(ENTNAME, "clear() called");
        synchronized (fonts)
        {
            fonts.clear();
        }
    }

    /**
     * Checks if empty
     *
     * @return true if empty, false if not
     */
    public boolean isEmpty()
    {
        // Runs without the block, but Hashtable.isEmpty takes the same monitor as the blocks
        // above.
        return fonts.isEmpty();
    }
}
