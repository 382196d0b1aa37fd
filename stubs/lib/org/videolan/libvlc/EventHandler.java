// Stand-in for VLC's EventHandler (org.videolan.libvlc): passes player events to the registered Handlers as a
// Message whose data Bundle holds "event" (one of the codes below) and "data" (for MediaPlayerVout, the vout count).
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class EventHandler {
    public static final int MediaPlayerPlaying = 0x104;
    public static final int MediaPlayerStopped = 0x106;
    public static final int MediaPlayerEndReached = 0x109;
    public static final int MediaPlayerEncounteredError = 0x10a;
    public static final int MediaPlayerVout = 0x112;

    private static final EventHandler sInstance = new EventHandler();
    private final ArrayList<Handler> mHandlers = new ArrayList<Handler>();

    public static EventHandler getInstance() {
        return sInstance;
    }

    public synchronized void addHandler(Handler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public synchronized void removeHandler(Handler handler) {
        mHandlers.remove(handler);
    }

    /**
     * Takes the data as an int, where the library's callback receives a Bundle.
     */
    synchronized void callback(int event, int data) {
        for (Handler handler : mHandlers) {
            Bundle b = new Bundle();
            b.putInt("event", event);
            b.putInt("data", data);
            Message msg = handler.obtainMessage();
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }
}
