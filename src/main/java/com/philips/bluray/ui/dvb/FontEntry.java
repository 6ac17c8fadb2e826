/*
 * Describes one font: name, format, file name, accepted styles and an inclusive size range.
 * hasStyle and hasSize test whether a requested style and size fit the entry. Before any setter
 * runs, the strings are empty, no styles are listed and the range is 0 to Integer.MAX_VALUE.
 */
package com.philips.bluray.ui.dvb;

import java.util.ArrayList;
import java.util.List;

public class FontEntry
{
    private String name = "";
    private String format = "";
    /**
     * An empty list means every style is accepted.
     */
    private List/*Integer*/ styles = new ArrayList();
    private int minsize = 0;
    /**
     * With this default, every non-negative size is in range.
     */
    private int maxsize = Integer.MAX_VALUE;
    private String filename = "";

    public FontEntry()
    {
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
    
    public void setFileName(String filename)
    {
        this.filename = filename;
    }

    public String getFileName()
    {
        return filename;
    }

    public void addStyle(int styleVal)
    {
        styles.add(new Integer(styleVal));
    }

    /**
     * With styles {0, 2}, style 2 returns true, style 1 returns false, and an empty list returns
     * true for any style.
     */
    public boolean hasStyle(int fontStyle)
    {
        if (!styles.isEmpty())
        {
            int styleCount = styles.size();
            for (int i = 0; i < styleCount; i++)
            {
                if (fontStyle == ((Integer)styles.get(i)).intValue()) return true;
            }
            return false;
        } else
        {
            return true; //no styles given, so every style matches
        }
    }

    /**
     * The bounds are not checked against each other, so a min above the max makes hasSize false
     * for every size.
     */
    public void setSize(int minsize, int maxsize)
    {
        this.minsize = minsize;
        this.maxsize = maxsize;
    }

    public boolean hasSize(int fontSize)
    {
        // With setSize(12, 24), sizes 12 and 24 match and 25 does not.
        if ((fontSize >= minsize) && (fontSize <= maxsize)) return true;
        return false;
    }

    public void setFontFormat(String format)
    {
        this.format = format;
    }

    /**
     * Styles are appended only if any were added, as in ", Styles: 0, 2".
     */
    public String toString()
    {
        String result = "Fontname: " + name + ", format: " + format +
                        ", min size: " + minsize + ", max size: " + maxsize +
                        ", filename: " + filename;
        if (!styles.isEmpty())
        {
            result = result + ", Styles: ";
            int styleCount = styles.size();
            for (int i = 0; i < styleCount; i++)
            {
                result = result + styles.get(i);
                if (i < (styles.size() - 1))
                {
                    result = result + ", ";
                }
            }
        }
        return result;
    }
}
