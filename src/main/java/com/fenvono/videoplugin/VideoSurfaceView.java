package com.fenvono.videoplugin;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The surface AndroidVideoPlugin plays its video on. It takes taps, so a person's first tap reaches
 * the plugin's click listener that skips a tap-to-skip video.
 */
public class VideoSurfaceView extends SurfaceView {

    public VideoSurfaceView(Context context) {
        super(context);

        // Both are needed so a tap becomes a click on this view.
        setFocusable(true);
        setClickable(true);
    }
}
