/*
 * Binds a stream object to its parsed StreamMessage during construction. Each constructor ends in
 * open, which asks StreamMessageManager for the message by absolute path and says whether this is
 * a DSMCCStreamEvent; a null answer becomes IllegalObjectTypeException.
 */
package org.dvb.dsmcc;

import com.philips.bluray.io.dsmcc.StreamMessage;
import com.philips.bluray.io.dsmcc.StreamMessageManager;

import java.io.IOException;

/**
 * A stream object: a file its jar's manifest lists under DSMCC-StreamDescription
 * (or, for a DSMCCStreamEvent, under DSMCC-TriggerSignalling).
 */
public class DSMCCStream {
    /** The parsed file; a StreamEventMessage for a DSMCCStreamEvent. */
    StreamMessage streamMessage;

    public DSMCCStream(DSMCCObject aDSMCCObject) throws NotLoadedException, IllegalObjectTypeException {
        // Only this constructor requires a loaded object; the path constructors build an unloaded
        // DSMCCObject and go straight to open.
        if (!aDSMCCObject.isLoaded()) {
            throw new NotLoadedException(aDSMCCObject.getPath());
        }
        try {
            open(aDSMCCObject);
        } catch (IllegalObjectTypeException e) {
            throw e;
        } catch (IOException e) {
            throw new IllegalObjectTypeException(e.getMessage());
        }
    }

    public DSMCCStream(String path) throws IOException, IllegalObjectTypeException {
        open(new DSMCCObject(path));
    }

    public DSMCCStream(String path, String name) throws IOException, IllegalObjectTypeException {
        open(new DSMCCObject(path, name));
    }

    private void open(DSMCCObject object) throws IOException {
        // instanceof sees the runtime class even while this constructor runs, so a
        // DSMCCStreamEvent asks for the trigger-signalling form.
        streamMessage = StreamMessageManager.getStreamMessage(object.getAbsolutePath(), this instanceof DSMCCStreamEvent);
        if (streamMessage == null) {
            throw new IllegalObjectTypeException(object.getPath());
        }
    }
}
