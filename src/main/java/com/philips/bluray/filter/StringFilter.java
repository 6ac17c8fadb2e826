package com.philips.bluray.filter;

/**
 * Decides whether a string (e.g. a root-digest extended path) is accepted.
 */
public interface StringFilter {
	boolean pass(String rootExtendedPath);
}
