package org.bluray.net;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.davic.net.InvalidLocatorException;
import org.davic.net.Locator;

/**
 * A disc locator: "bd://" followed by '.'-separated parts: a 32 digit disc id, a hex title number,
 * PLAYLIST:n, ITEM:n, MARK:n (decimal) and component tags such as A1:n, V1:n, P:n; or "bd://JAR:path".
 * A part that is absent reads as -1.
 */
public class BDLocator extends Locator {

    private static final String PREFIX = "bd://";

    private int titleNumber = -1;
    private int playListId = -1;
    private int playItemId = -1;
    private int markId = -1;
    /**
     * Stays empty for JAR locators, since the constructor returns before tags are collected.
     */
    private String[] componentTags = new String[0];

    public BDLocator(String url) throws InvalidLocatorException {
        super(url);
        if (url == null || !url.startsWith(PREFIX)) {
            throw new InvalidLocatorException("Not a bd:// locator: " + url);
        }
        String rest = url.substring(PREFIX.length());
        // The JAR form skips all other parsing and leaves every number at -1; its only check is
        // that something follows "JAR:".
        if (rest.startsWith("JAR:")) {
            if (rest.length() == 4) {
                throw new InvalidLocatorException("No jar path: " + url);
            }
            return;
        }
        List tags = new ArrayList();
        String[] parts = rest.split("\\.", -1);
        try {
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                int colon = part.indexOf(':');
                if (colon < 0) {
                    // Only the first part can be a disc id; BigInteger is used just to check it is
                    // hex, its value is discarded, and a non-hex id ends as "Bad number".
                    if (i == 0 && part.length() == 32) {
                        new BigInteger(part, 16);
                    } else if (titleNumber < 0 && playListId < 0 && part.length() > 0) {
                        titleNumber = Integer.parseInt(part, 16);
                    } else {
                        throw new InvalidLocatorException("Bad part '" + part + "' in " + url);
                    }
                    continue;
                }
                String tag = part.substring(0, colon);
                // Tag values are decimal; "ITEM:" or "ITEM:x" throws NumberFormatException, turned
                // into InvalidLocatorException below, and "-1" parses but is refused next.
                int value = Integer.parseInt(part.substring(colon + 1));
                if (value < 0) {
                    throw new InvalidLocatorException("Negative value in " + url);
                }
                // Tag names are case-sensitive and a repeated tag overwrites the earlier value, so
                // "PLAYLIST:1.PLAYLIST:3" keeps 3.
                if ("PLAYLIST".equals(tag)) {
                    playListId = value;
                } else if ("ITEM".equals(tag)) {
                    playItemId = value;
                } else if ("MARK".equals(tag)) {
                    markId = value;
                } else if (tag.matches("A1|A2|V1|V2|P|S")) {
                    tags.add(part);
                } else {
                    throw new InvalidLocatorException("Unknown tag '" + tag + "' in " + url);
                }
            }
        } catch (NumberFormatException e) {
            throw new InvalidLocatorException("Bad number in " + url);
        }
        if ((playItemId >= 0 || markId >= 0 || !tags.isEmpty()) && playListId < 0) {
            throw new InvalidLocatorException("Item, mark or component without a playlist: " + url);
        }
        componentTags = (String[]) tags.toArray(new String[tags.size()]);
    }

    public int getTitleNumber() {
        return titleNumber;
    }

    public int getPlayListId() {
        return playListId;
    }

    public int getPlayItemId() {
        return playItemId;
    }

    public int getMarkId() {
        return markId;
    }

    /** The component tags as written, e.g. "A1:1". */
    public String[] getComponentTags() {
        // Hands out a copy, so changing the returned array leaves the locator's tags intact.
        return (String[]) componentTags.clone();
    }
}
