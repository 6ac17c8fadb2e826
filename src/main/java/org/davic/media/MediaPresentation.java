package org.davic.media;

/**
 * Names what a media time position applies to.
 */
public interface MediaPresentation {
}
