// Stand-in for VLC's IVideoPlayer (org.videolan.libvlc): LibVLC tells the player the video size through it.
package org.videolan.libvlc;

public interface IVideoPlayer {
    void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}
