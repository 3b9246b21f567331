// Stand-in for libVLC, whose native engine can't load on the JVM: the layout a player renders into.
package org.videolan.libvlc.util;

import android.content.Context;
import android.widget.FrameLayout;
import org.videolan.libvlc.MediaPlayer;

public class VLCVideoLayout extends FrameLayout {
    /** The player attached to this layout, set by MediaPlayer.attachViews and cleared by detachViews. */
    public MediaPlayer player;

    /**
     * Adds no children, unlike libVLC's layout, which inflates its own video surface views.
     */
    public VLCVideoLayout(Context context) { super(context); }
}
