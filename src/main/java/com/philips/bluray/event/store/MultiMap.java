/*
 * Keeps several values per key by mapping each key to an ArrayList in insertion order; a key stays
 * in the map only while its list is non-empty, so containsKey and keySet show just keys that hold
 * values.
 */
package com.philips.bluray.event.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Simple implementation of a Map that can hold multiple values
 * for one key.
 *
 */
final class MultiMap
{
  private final Map multiMap = new HashMap( );

  public boolean isEmpty( )
  {
      return multiMap.isEmpty( );
  }

  /**
   * Counts keys, not values: key 5 holding three values gives 1.
   */
  public int size( )
  {
      return multiMap.size( );
  }

  public void add( final Object key, final Object value )
  {
      if( multiMap.containsKey( key ) )
      {
          ( ( List )multiMap.get( key ) ).add( value );
      }
      else
      {
          final List list = new ArrayList( );
          list.add( value );
          multiMap.put( key, list );
      }
  }

  public Object remove( final Object key, final Object value )
  {
    final List list = ( List )multiMap.get( key );
    if( list != null )
    {
        list.remove( value );
        // Dropping the emptied list keeps the non-empty-list rule that containsKey relies on.
        if( list.isEmpty( ) )
        {
          multiMap.remove( key );
        }
        return value;
    }
    else
    {
        return null;
    }
  }

  public boolean containsKey( final Object key )
  {
      return multiMap.containsKey( key );
  }

  public Collection getValues( final Object key )
  {
      final List list = ( List )multiMap.get( key );
      // The stored list itself is returned, so a caller's changes alter the map; a missing key
      // gives the shared immutable empty list.
      return list != null ? list : Collections.EMPTY_LIST;
  }

  public Collection values( )
  {
      final List all = new ArrayList( multiMap.size( ) );
      for( final Iterator i = multiMap.keySet( ).iterator( ); i.hasNext( ); )
      {
          // Keys must be Integer here, or the cast fails.
          final Integer key = ( Integer )i.next( );
          all.addAll( getValues( key ) );
      }
      return all;
  }

  public Set keySet( )
  {
      return multiMap.keySet( );
  }

  public String toString( )
  {
      return multiMap.toString( );
  }
}
