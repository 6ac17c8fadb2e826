package com.philips.bluray.ti;

import javax.tv.service.RatingDimension;

/**
 * A rating scale: its name and number of levels.
 */
public class RatingDimensionImpl implements RatingDimension {

    private String name;
    private short levels;

    RatingDimensionImpl(String name, short levels) {
        this.name = name;
        this.levels = levels;
    }

    public String getDimensionName() {
        return name;
    }

    public short getNumberOfLevels() {
        return levels;
    }
}
