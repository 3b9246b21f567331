// Stand-in for libVLC, whose native engine can't load on the JVM: the library instance a player is made from.
package org.videolan.libvlc;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    public final List<String> options;
    private volatile boolean released;

    public LibVLC(Context context, ArrayList<String> options) {
        this.options = new ArrayList<>(options);
    }

    /**
     * Marks the instance released at once, while libVLC's release drops one reference and frees
     * the native instance only at the last.
     */
    public void release() { released = true; }

    public boolean isReleased() { return released; }
}
