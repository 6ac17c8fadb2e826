package com.philips.bluray.io.dsmcc;

import com.philips.bluray.io.FileParseException;
import com.philips.bluray.io.UnsignedByteEnabledInputStream;
import com.philips.bluray.logger.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class StreamEventMessage extends StreamMessage
{
    private static final String ENTNAME = StreamEventMessage.class.getName();

    /**
     * Keyed by event ID. A second trigger with the same ID replaces the first, but marks already
     * parsed for it stay in marks.
     */
    private Map triggers = new Hashtable();
    //  the key of this map is a class MarkKey, not a single Integer as in Trigger.
    Map marks = new Hashtable();

    protected StreamEventMessage()
    {
    }

    public Map getTriggers()
    {
        return triggers;
    }

    /**
     * stream is the playlist ID. Returns null when no mark with this key was parsed.
     */
    public List getMarks(int stream, int id)
    {
        MarkKey key = new MarkKey(stream, id);
        return (List) marks.get(key);
    }

    /**
     * Parses the marks belonging to the given event and adds them to the marks map.
     * 
     * @param in
     * @param eventId
     * @throws IOException
     */
    public void parseMarksFromStream(UnsignedByteEnabledInputStream in, Integer eventId) throws IOException
    {
        int numMarks;
        byte playListIdBytes[];

        // Record layout per mark: 5 ASCII playlist-ID bytes, 1 skipped byte, 2-byte mark ID,
        // 1-byte payload size, 1 reserved byte, the payload, then a pad byte if the size is odd. A
        // 3-byte payload therefore takes 14 bytes.
        numMarks = in.readUnsignedInt16();
        Log.debug(ENTNAME, "numMarks = " + numMarks);
        for (int i = 0; i < numMarks; i++)
        {
            playListIdBytes = new byte[5];
            in.read(playListIdBytes);
            in.readUnsignedByte();

            // New mark
            int markId = in.readUnsignedInt16();
            Log.debug(ENTNAME, "markId = " + markId);
            short payloadSize = in.readUnsignedByte();
            Log.debug(ENTNAME, "payloadSize = " + payloadSize);
            // Sizes 221 to 255 fit the byte field but are rejected, and the whole parse is
            // aborted.
            if (payloadSize > 220)
            {
                throw new FileParseException("Payload size too large");
            }
            in.readUnsignedByte(); // reserved
            byte payloadByte[] = new byte[payloadSize];
            in.read(payloadByte);
            // odd payload size -> padding byte
            if ((payloadSize % 2) > 0)
            {
                in.readUnsignedByte();
            }

            try
            {
                // A non-numeric playlist ID only skips this mark. All of its bytes have already
                // been consumed, so the next record stays aligned.
                int playListId = Integer.parseInt(new String(playListIdBytes));
                MarkKey key = new MarkKey(playListId, markId);
                List markList = (List) marks.get(key);
                // A list is used because several events can carry the same playlist/mark pair.
                // Each Mark remembers its own event ID.
                if (markList == null)
                {
                    markList = new ArrayList();
                    marks.put(key, markList);
                }
                markList.add(new Mark(markId, playListId, payloadByte, eventId));
            }
            catch (NumberFormatException e)
            {
                // mark with a non-numeric playlist id is skipped
            }
        }
    }

    /**
     * Parse Triggers from Stream. Add to triggers HashMap.
     * 
     * @param in
     * @throws IOException
     */
    public void parseTriggersFromStream(UnsignedByteEnabledInputStream in) throws IOException
    {
        short nameLength;
        byte nameBytes[];
        int eventBits;
        String triggerName;

        int numTriggers = in.readUnsignedInt16();
        Log.debug(ENTNAME, "numTriggers = " + numTriggers);
        for (int i = 0; i < numTriggers; i++)
        {
            // Get trigger name length 1 byte
            nameLength = in.readUnsignedByte();
            // Name lengths 0 to 199 are accepted. 200 and above abort the parse.
            if (nameLength < 200)
            {
                nameBytes = new byte[nameLength];
                in.read(nameBytes);
                for (int j = 0; j < nameLength; j++)
                {
                    // Bytes are signed, so values 0x80 and above are negative and fail the 0x20
                    // test. Only printable ASCII passes.
                    if ((nameBytes[j] < 0x20) || (nameBytes[j] > 0x7E))
                    {
                        // Illegal trigger character
                        throw new FileParseException("Triggername contains invalid characters");
                    }
                }
                triggerName = new String(nameBytes);
                Log.debug(ENTNAME, "triggerName = " + triggerName);
                // The length byte plus an even-length name is odd, so one pad byte follows. For
                // example, a 4-char name takes 1+4+1 = 6 bytes.
                if ((nameLength % 2) == 0)
                {
                    in.readUnsignedByte(); // 8 bit padding. Total number of bits
                                            // is simply 16 bit aligned.
                }
            }
            else
            {
                throw new FileParseException("Triggername length exceeds 199 positions");
            }

            // Get eventBytes 2 bytes
            eventBits = in.readUnsignedInt16();
            // The low 2 bits are dropped and the upper 14 form the event ID, e.g. 0x0015 gives 5.
            int tmpEventId = eventBits >>> 2;
            Log.debug(ENTNAME, "eventBytes = " + eventBits);
            Log.debug(ENTNAME, "eventId    = " + tmpEventId);

            // Parse any associated Marks
            Integer eventId = new Integer(tmpEventId);
            // The marks come directly after the event bytes of their trigger, so this call must
            // run before the next trigger is read.
            parseMarksFromStream(in, eventId);

            // Create and put Trigger into triggers Map
            Trigger tmpTrigger = new Trigger(triggerName, tmpEventId);
            triggers.put(eventId, tmpTrigger);
        }
    }

    protected void parseStream(UnsignedByteEnabledInputStream in) throws IOException
    {
        // The stream is read sequentially: the common header from the superclass comes first, then
        // the trigger table.
        super.parseStream(in);
        parseTriggersFromStream(in);
    }

    public String[] getEventNames()
    {
        List eventNames = new ArrayList();
        Iterator triggersIter = triggers.values().iterator();
        Trigger t;
        while (triggersIter.hasNext())
        {
            t = (Trigger) triggersIter.next();
            eventNames.add(t.getTriggerName());
        }

        return (String[]) eventNames.toArray(new String[eventNames.size()]);
    }

    public Integer getEventId(String triggerName)
    {
        Integer returnEventId = null;
        Iterator iter = triggers.values().iterator();
        Trigger trigger;

        // Stops at the first match. If two triggers share a name, which ID is returned depends on
        // Hashtable order.
        while (returnEventId == null && iter.hasNext())
        {
            trigger = (Trigger) iter.next();
            if (trigger.getTriggerName().equals(triggerName))
            {
                returnEventId = new Integer(trigger.getEventId());
            }
        }

        return returnEventId;
    }

    /**
     * Determines whether an <code>eventId</code> is known or not,
     * i.e. does there exist a trigger to the given ID
     * @param eventId the event id to be checked
     * 
     * @return <code>true</code> if a trigger exists which is related to the event id. <code>false</code> if not.
     */
    public boolean eventIdKnown(Integer eventId)
    {
        return triggers.containsKey(eventId);
    }

    
    class MarkKey
    {
        private int playListId;
        private int markId;

        MarkKey(int plId, int markId)
        {
            this.playListId = plId;
            this.markId = markId;
        }

        public boolean equals(Object obj)
        {
            boolean equals = false;

            if (obj != null && obj instanceof MarkKey)
            {
                equals = ((MarkKey) obj).playListId == playListId && ((MarkKey) obj).markId == markId;
            }

            return equals;
        }

        public int hashCode()
        {
            int result = 17;
            // Consistent with equals. For example, (1, 2) gives 37*(37*17+1)+2 = 23312.
            result = 37 * result + playListId;
            result = 37 * result + markId;

            return result;
        }
    }
}
