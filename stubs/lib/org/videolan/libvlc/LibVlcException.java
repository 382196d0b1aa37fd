package org.videolan.libvlc;

// Stand-in for VLC's LibVlcException (org.videolan.libvlc): the checked error LibVLC.getInstance() declares.
public class LibVlcException extends Exception {
}
