package com.philips.bluray.event.store;

import java.util.List;

/**
 * What the store keeps: a set of user events, held exclusively or shared.
 */
public interface StoredUserEvents
{
  /** The user events, the same list for as long as they are stored. */
  List getEvents( );

  boolean isExclusive( );
}
