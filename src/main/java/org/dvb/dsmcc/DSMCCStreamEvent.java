/*
 * Binds named stream events of a DSMCC stream to listeners and delivers them when playback reaches
 * the matching marks. Event names and IDs come from the StreamEventMessage held by the superclass.
 * On the first subscription a DSMCCEventManager is created. It keeps one listener manager per
 * event ID and, while any subscription exists, listens for native playback-mark events and turns
 * them into StreamEvent objects for the listeners of the matching ID.
 */
package org.dvb.dsmcc;

import com.philips.bluray.application.listener.ApplicationDestroyedEvent;
import com.philips.bluray.io.dsmcc.Mark;
import com.philips.bluray.io.dsmcc.StreamEventMessage;
import com.philips.bluray.io.dsmcc.Trigger;
import com.philips.bluray.media.controls.PlaybackMarkListenerManagerFactory;
import com.philips.bluray.media.controls.PlaybackMarkNativeEvent;
import com.philips.bluray.media.controls.PlaybackMarkNativeEventListener;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;

import java.io.IOException;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DSMCCStreamEvent extends DSMCCStream
{

    public DSMCCStreamEvent(DSMCCObject dsmccObject)
        throws NotLoadedException, IllegalObjectTypeException
    {
        super(dsmccObject);
    }

    public DSMCCStreamEvent(String path)
        throws IOException, IllegalObjectTypeException
    {
        super(path);
    }

    public DSMCCStreamEvent(String path, String name)
        throws IOException, IllegalObjectTypeException
    {
        super(path, name);
    }

    public synchronized int subscribe(String eventName, StreamEventListener listener)
        throws UnknownEventException, InsufficientResourcesException
    {
        // The name is resolved first, so an unknown name throws before any manager or listener is
        // created. The returned int is the ID that unsubscribe(int, ...) accepts.
        Integer eventId = ((StreamEventMessage)streamMessage).getEventId(eventName);
        if(eventId == null)
            throw new UnknownEventException("Unknown event '" + eventName + "'");
        if(dsmccEventManager == null)
            dsmccEventManager = new DSMCCEventManager(this);
        dsmccEventManager.subscribe(eventId, listener);
        return eventId.intValue();
    }

    public synchronized void unsubscribe(int eventId, StreamEventListener listener)
        throws UnknownEventException
    {
        Integer id = new Integer(eventId);
        // An ID unknown to the message throws even when no manager exists; a known ID with no
        // manager yet does nothing.
        if(!((StreamEventMessage)streamMessage).eventIdKnown(id))
            throw new UnknownEventException("Unknown event ID '" + eventId + "'");
        if(dsmccEventManager != null)
            dsmccEventManager.unsubscribe(id, listener);
    }

    public synchronized void unsubscribe(String eventName, StreamEventListener listener)
        throws UnknownEventException
    {
        Integer eventId = ((StreamEventMessage)streamMessage).getEventId(eventName);
        if(eventId == null)
            throw new UnknownEventException("Unknown event '" + eventName + "'");
        if(dsmccEventManager != null)
            dsmccEventManager.unsubscribe(eventId, listener);
    }

    public String[] getEventList()
    {
        return ((StreamEventMessage)streamMessage).getEventNames();
    }

    /**
     * Created lazily by subscribe and kept for the life of the object; the synchronized methods
     * guard its creation and the changes to its map.
     */
    DSMCCEventManager dsmccEventManager;

    class DSMCCEventManager extends CleanListenerManager
        implements PlaybackMarkNativeEventListener
    {

        final void subscribe(Integer eventId, StreamEventListener listener)
        {
            ListenerManager listenerManager = (ListenerManager)eventListenersManagers.get(eventId);
            if(listenerManager == null)
            {
                // When the map is empty, this object attaches itself to playback-mark events
                // again, because unsubscribe detaches it whenever the map empties.
                if(eventListenersManagers.isEmpty())
                    playbackMarkListenerManager.addListener(this);
                listenerManager = new CleanListenerManager(new StreamListenerAdapter());
                eventListenersManagers.put(eventId, listenerManager);
            }
            listenerManager.addListener(listener);
        }

        final void unsubscribe(Integer eventId, StreamEventListener listener)
        {
            ListenerManager listenerManager = (ListenerManager)eventListenersManagers.get(eventId);
            if(listenerManager != null)
            {
                listenerManager.removeListener(listener);
                // A per-ID manager left without listeners is dropped, so an empty map means no
                // subscription remains.
                if(!listenerManager.hasListeners())
                    eventListenersManagers.remove(eventId);
            }
            if(eventListenersManagers.isEmpty())
                playbackMarkListenerManager.removeListener(this);
        }

        public void markReached(PlaybackMarkNativeEvent event)
        {
            int playListId = event.getPlayListID();
            int markNumber = event.getMark();
            // Marks are looked up by playlist ID and mark number; null means no stream event is
            // tied to this mark, and nothing is sent.
            List marks = ((StreamEventMessage)DSMCCStreamEvent.this.streamMessage).getMarks(playListId, markNumber);
            if(marks != null)
            {
                Map map = ((StreamEventMessage)DSMCCStreamEvent.this.streamMessage).getTriggers();
                for(Iterator iterator = marks.iterator(); iterator.hasNext();)
                {
                    Mark mark = (Mark)iterator.next();
                    Integer eventId = mark.getEventId();
                    ListenerManager listenerManager = (ListenerManager)eventListenersManagers.get(eventId);
                    if(listenerManager != null)
                    {
                        // Every subscribed event ID needs a Trigger entry in the message, or this
                        // lookup fails with NullPointerException. The event carries the owning
                        // stream, a fixed -1L, the trigger name, the ID and the mark's payload.
                        String triggerName = ((Trigger)map.get(eventId)).getTriggerName();
                        listenerManager.dispatchEvent(new StreamEvent(source, -1L, triggerName, eventId, mark.getPayload()));
                    }
                }

            }
        }

        /**
         * When the owning application is destroyed, the base cleanup runs first, and then this
         * object stops receiving playback-mark events.
         */
        public void destroy(ApplicationDestroyedEvent event)
        {
            super.destroy(event);
            playbackMarkListenerManager.removeListener(this);
        }

        ListenerManager playbackMarkListenerManager;
        Map eventListenersManagers;
        DSMCCStreamEvent source;

        DSMCCEventManager(DSMCCStreamEvent streamEvent)
        {
            super(new StreamListenerAdapter());
            eventListenersManagers = new Hashtable();
            source = streamEvent;
            playbackMarkListenerManager = PlaybackMarkListenerManagerFactory.getInstance().getListenerManager();
            playbackMarkListenerManager.addListener(this);
        }
    }


    static final class StreamListenerAdapter
        implements ListenerAdapter
    {

        /**
         * Used by every listener manager here. It casts both arguments, so only a
         * StreamEventListener and a StreamEvent may pass through.
         */
        public void transmitEvent(EventListener listener, EventObject event)
        {
            ((StreamEventListener)listener).receiveStreamEvent((StreamEvent)event);
        }

        StreamListenerAdapter()
        {
        }
    }

}
