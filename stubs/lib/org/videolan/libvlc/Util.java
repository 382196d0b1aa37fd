package org.videolan.libvlc;

// Stand-in for VLC's Util (org.videolan.libvlc): only the LibVLC instance lookup the app calls.
public class Util {
    public static LibVLC getLibVlcInstance() throws LibVlcException {
        return LibVLC.getInstance();
    }
}
