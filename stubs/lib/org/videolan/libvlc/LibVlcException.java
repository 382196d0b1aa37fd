// Stand-in for VLC's LibVlcException (org.videolan.libvlc): the checked error LibVLC.getInstance() declares.
package org.videolan.libvlc;

public class LibVlcException extends Exception {
}
