package com.philips.bluray.ui.dvb;

import com.philips.bluray.logger.Log;

import java.awt.Font;
import java.net.URL;
import java.util.List;
import java.util.Vector;

/**
 * Class that contains all the data about the fonts
 */
public class FontData
{
    /** Name of the class */
    private static final String ENTNAME = FontData.class.getName();


    /** Name used for an unknown font */
    public static final String UNKNOWN_FONTNAME = "unknown";

    /** class for storing the data of one font */
    static class FontDataItem
    {
        /** URL where the file can be found */
        public URL url;
        /** Name of the font */
        public String name;
        /** Style of the font */
        public int style;
        /** Size of the font */
        public int size;
        /** Corresponding java font class */
        public Font font;
    }

    /** List of all the fonts */
    private List fontDataList = null;

    /**
     * Constructs a new font data class
     */
    public FontData()
    {
        // Vector keeps each get/add synchronized. Entries stay in insertion order, and the indexes
        // from findURL refer to that order.
        fontDataList = new Vector();
    }

    /**
     * Adds a new entry in the list with the found information
     *
     * @param url URL of the font
     * @param name Name of the font
     * @param style The style of the font
     * @param size The size of the font
     * @param f The java font class
     */
    public void add(URL url, String name, int style, int size, Font f)
    {
        // url must not be null, since toExternalForm is called just to build the log message.
        Log.debug(ENTNAME, "add: url = '" + url.toExternalForm() + "', name = '" + name + "', style = " + style + ", size = " + size);
        FontDataItem fdi = new FontDataItem();
        fdi.url = url;
        fdi.name = name;
        fdi.style = style;
        fdi.size = size;
        fdi.font = f;
        // Duplicates are not checked. The same url, style and size can be added twice, and lookups
        // then see only the first entry.
        fontDataList.add(fdi);
    }

    /**
     * Updates the list entry with the one found
     *
     * @param url URL of the font of which we search
     * @param name Name of the font
     * @param style The style of the font
     * @param size The size of the font
     */
    public boolean updateFontData(URL url, String name, int style, int size)
    {
        // url must not be null here either, because of the log call.
        Log.debug(ENTNAME, "updateFontData: url = '" + url.toExternalForm() + "', name = '" + name + "', style = " + style + ", size = " + size);
        boolean ok = false;
        // only update if the URL is found
        int index = findURL(url, style, size);
        if (index >= 0)
        {
            Log.debug(ENTNAME, "updateFontData: size before: " + fontDataList.size());
            FontDataItem fdi = (FontDataItem)fontDataList.get(index);
            Log.debug(ENTNAME, "updateFontData: size after: " + fontDataList.size());
            // A placeholder entry takes the given name. Style and size already matched in findURL,
            // so they stay the same.
            if (fdi.name.equals(UNKNOWN_FONTNAME))
            {
                fdi.name = name;
                fdi.style = style;
                fdi.size = size;
                ok = true;
            }

            // Also succeeds when the entry already carries this name. Any other known name leaves
            // the entry untouched and returns false.
            if (fdi.name.equals(name))
            {
                ok = true;
            }
        }
        Log.debug(ENTNAME, "updateFontData: returning " + ok);
        return ok;
    }

    /**
     * Checks if the font data can be found
     *
     * @param url URL of the font
     * @param style The style of the font
     * @param size The size of the font
     *
     * @return
     *          true: if the data can be found
     *          false: if the data can not be found
     */
    public boolean exists(URL url, int style, int size)
    {
        boolean exists = false;
        int index = findURL(url, style, size);
        if (index >= 0)
        {
            exists = true;
        }
        return exists;
    }

    /**
     * Returns the java font of the corresponding URL, style and size
     *
     * @param url URL of the font
     * @param style The style of the font
     * @param size The size of the font
     *
     * @return The corresponding font
     */
    public Font getFont(URL url, int style, int size)
    {
        Font font = null;

        int index = findURL(url, style, size);
        if (index >= 0)
        {
            FontDataItem fdi = (FontDataItem)fontDataList.get(index);
            font = fdi.font;
        }

        return font;
    }

    /**
     * Returns all the fonts
     * 
     * @return all available fonts
     */
    public Font[] getAllFonts()
    {
        // Element order follows insertion order. An entry added with a null Font gives a null
        // element.
        Font[] fonts = new Font[fontDataList.size()];
        for (int i = 0; i < fonts.length ; i++)
        {
            FontDataItem fdi = (FontDataItem)fontDataList.get(i);
            fonts[i] = fdi.font;
        }
        return fonts;
    }

    /**
     * Returns the position where we can find the URL in the font data list
     *
     * @param url URL of the font we search for
     * @param style The style of the font
     * @param size The size of the font
     *
     * @return Index in the array, -1 if we can not find it
     */
    private int findURL(URL url, int style, int size)
    {
        // A match needs an equal URL plus exact style and size, and -1 means no match. URL.equals
        // may resolve host names, so this scan can block on name lookups for non-file URLs.
        int rc = -1;
        int size2 = fontDataList.size();

        Log.debug(ENTNAME, "findURL: searching for url = '" + url.toExternalForm() + "' in array size = " + size2);
        //linear search through the list
        for (int i = 0; i < size2; i++)
        {
            Log.debug(ENTNAME, "updateFontData: size before: " + fontDataList.size());
            FontDataItem fdi = (FontDataItem)fontDataList.get(i);
            Log.debug(ENTNAME, "updateFontData: size after: " + fontDataList.size());
            Log.debug(ENTNAME, "findURL: found url = '" + fdi.url + "' at index = " + i);

            if (fdi.url.equals(url) && fdi.style == style && fdi.size == size)
            {
                rc = i;
                Log.debug(ENTNAME, "findURL: matching url = '" + url);
                break;
            }
        }
        return rc;
    }
}
