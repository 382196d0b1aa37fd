// Stand-in for VLC's LibVLC (org.videolan.libvlc): instead of decoding RTSP it opens a TCP connection to the
// MRL's host:port, reads the robot's byte stream on a thread and posts the player events to EventHandler.
// It draws nothing on the surface; a snapshot is a plain grey picture, a recording the raw stream bytes.
package org.videolan.libvlc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Surface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class LibVLC {
    /** Frame size reported to the attached IVideoPlayer. */
    private static final int WIDTH = 640, HEIGHT = 480;
    private static LibVLC sInstance;

    private Socket mSocket;
    private volatile boolean mPlaying;
    private IVideoPlayer mPlayer;
    private OutputStream mRecord;

    public static synchronized LibVLC getInstance() throws LibVlcException {
        if (sInstance == null) {
            sInstance = new LibVLC();
        }
        return sInstance;
    }

    /** Stops the stream and any recording, and drops the instance. */
    public static synchronized void closeVlc() {
        if (sInstance != null) {
            sInstance.stop();
            sInstance = null;
        }
    }

    /** Stops what the instance plays and keeps the instance; nothing is played again until playMyMRL. */
    public static synchronized void restart(Context context) {
        if (sInstance != null) {
            sInstance.stop();
        }
    }

    /**
     * Plays "rtsp://host:port": connects to host:port and reads on a thread. The first bytes post
     * MediaPlayerPlaying and MediaPlayerVout (data 1); the end of the stream posts MediaPlayerEndReached;
     * a stream that can't be opened or breaks posts MediaPlayerEncounteredError.
     */
    public void playMyMRL(final String mrl) {
        stop();
        final Socket socket = new Socket();
        synchronized (this) {
            mSocket = socket;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int event = EventHandler.MediaPlayerEndReached;
                try {
                    URI uri = new URI(mrl);
                    socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()));
                    InputStream in = socket.getInputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        received(socket, buf, n);
                    }
                } catch (Exception e) {
                    event = EventHandler.MediaPlayerEncounteredError;
                }
                if (end(socket)) {
                    EventHandler.getInstance().callback(event, 0);
                }
            }
        }).start();
    }

    private synchronized void received(Socket socket, byte[] buf, int n) {
        if (mSocket != socket) {
            return;
        }
        if (!mPlaying) {
            mPlaying = true;
            if (mPlayer != null) {
                mPlayer.setSurfaceSize(WIDTH, HEIGHT, WIDTH, HEIGHT, 1, 1);
            }
            EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, 0);
            EventHandler.getInstance().callback(EventHandler.MediaPlayerVout, 1);
        }
        if (mRecord != null) {
            try {
                mRecord.write(buf, 0, n);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Closes socket if it is still the one playing; false if playback of it had already ended. */
    private synchronized boolean end(Socket socket) {
        if (socket == null || mSocket != socket) {
            return false;
        }
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mSocket = null;
        mPlaying = false;
        return true;
    }

    /** Ends playback and recording; posts MediaPlayerStopped if the stream was playing. */
    private synchronized void stop() {
        boolean playing = mPlaying;
        videoRecordStop();
        if (end(mSocket) && playing) {
            EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped, 0);
        }
    }

    /** The player is told the frame size (setSurfaceSize) once the stream plays. Nothing is drawn on surface. */
    public synchronized void attachSurface(Surface surface, IVideoPlayer player) {
        mPlayer = player;
        if (mPlaying) {
            player.setSurfaceSize(WIDTH, HEIGHT, WIDTH, HEIGHT, 1, 1);
        }
    }

    public synchronized void detachSurface() {
        mPlayer = null;
    }

    /** Bytes are handed on as they arrive, so there is no cache to size. */
    public void setNetworkCaching(int networkCaching) {
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** Writes a width x height PNG of the current frame to file; false if nothing plays or the write fails. */
    public boolean takeSnapShot(String file, int width, int height) {
        if (!mPlaying) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 0, out); // PNG is lossless; 0 asks for the smallest file
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized boolean videoIsRecording() {
        return mRecord != null;
    }

    /**
     * Starts writing the received stream to path + ".mp4" (callers pass the name without its extension and
     * store path + ".mp4"). A start while recording restarts the file. False if nothing plays or it can't be opened.
     */
    public synchronized boolean videoRecordStart(String path) {
        if (!mPlaying) {
            return false;
        }
        videoRecordStop();
        try {
            mRecord = new FileOutputStream(path + ".mp4");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Closes the recording; false if none was running or it can't be closed. */
    public synchronized boolean videoRecordStop() {
        if (mRecord == null) {
            return false;
        }
        try {
            mRecord.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            mRecord = null;
        }
    }
}
