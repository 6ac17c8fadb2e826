package javax.tv.service;

/**
 * A named rating scale with a number of levels.
 */
public interface RatingDimension {

    String getDimensionName();

    short getNumberOfLevels();
}
