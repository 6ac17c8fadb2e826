/*
 * A player's language choice by string: list the languages, select one, read the current one, or
 * revert to the default.
 */
package org.davic.media;

import javax.media.Control;

public interface LanguageControl extends Control {

    String[] listAvailableLanguages();

    void selectLanguage(String lang) throws LanguageNotAvailableException, NotAuthorizedException;

    String getCurrentLanguage();

    String selectDefaultLanguage() throws NotAuthorizedException;
}
