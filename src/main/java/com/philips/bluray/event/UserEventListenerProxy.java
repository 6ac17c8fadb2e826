package com.philips.bluray.event;

import com.philips.bluray.event.store.StoredUserEvents;

import java.util.Arrays;
import java.util.EventListener;
import java.util.List;

import org.davic.resources.ResourceClient;
import org.dvb.application.AppID;
import org.dvb.event.UserEventListener;
import org.dvb.event.UserEventRepository;

/**
 * One registration with the event manager: a repository's events for a listener (shared or
 * exclusive) or for a client's AWT components (exclusive). Equality is by identity.
 */
public final class UserEventListenerProxy implements StoredUserEvents
{
  private final UserEventRepository repository;

  /** Null for a shared registration. */
  private final ResourceClient client;

  /** Null for an AWT registration. */
  private final UserEventListener listener;

  private final boolean exclusive;

  /** The repository's events when registered, so a later change of it does not reach the store. */
  private final List events;

  /**
   * Exclusive access for a listener.
   */
  public UserEventListenerProxy( final UserEventRepository repository,
                                 final ResourceClient client,
                                 final UserEventListener listener,
                                 final AppID appId )
  {
    this( repository, client, listener, true );
  }

  /**
   * Shared access for a listener.
   */
  public UserEventListenerProxy( final UserEventRepository repository, final UserEventListener listener )
  {
    this( repository, null, listener, false );
  }

  /**
   * Exclusive access for the client's AWT components.
   */
  public UserEventListenerProxy( final UserEventRepository repository,
                                 final ResourceClient client,
                                 final AppID appId )
  {
    this( repository, client, null, true );
  }

  private UserEventListenerProxy( final UserEventRepository repository,
                                  final ResourceClient client,
                                  final UserEventListener listener,
                                  final boolean exclusive )
  {
    this.repository = repository;
    this.client     = client;
    this.listener   = listener;
    this.exclusive  = exclusive;
    this.events     = Arrays.asList( repository.getUserEvent( ) );
  }

  public ResourceClient getSource( )
  {
    return client;
  }

  public EventListener getListener( )
  {
    return listener;
  }

  public UserEventRepository getRepository( )
  {
    return repository;
  }

  public List getEvents( )
  {
    return events;
  }

  public boolean isExclusive( )
  {
    return exclusive;
  }

  public boolean isAWT( )
  {
    return exclusive && listener == null;
  }

  /** Asks the client to give the repository up. */
  public boolean requestRelease( )
  {
    return client.requestRelease( repository, null );
  }

  public void release( )
  {
    client.release( repository );
  }

  public void notifyRelease( )
  {
    client.notifyRelease( repository );
  }
}
