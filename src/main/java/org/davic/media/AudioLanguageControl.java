/*
 * A LanguageControl subtype for audio that declares no extra methods.
 */
package org.davic.media;

public interface AudioLanguageControl extends LanguageControl {
}
