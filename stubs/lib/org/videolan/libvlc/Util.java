// Stand-in for VLC's Util (org.videolan.libvlc): only the LibVLC instance lookup the app calls.
package org.videolan.libvlc;

public class Util {
    public static LibVLC getLibVlcInstance() throws LibVlcException {
        return LibVLC.getInstance();
    }
}
