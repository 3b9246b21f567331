// Stand-in for libVLC, whose native engine can't load on the JVM: a media, keeping its uri and options.
package org.videolan.libvlc;

import android.net.Uri;
import java.util.ArrayList;
import java.util.List;

public class Media {
    public final Uri uri;
    public final List<String> options = new ArrayList<>();

    public Media(LibVLC libVLC, Uri uri) { this.uri = uri; }

    public void addOption(String option) { options.add(option); }

    /** Nothing native to free; a player that was given this media keeps it. */
    public void release() {}
}
