// Stand-in for UniversalVideoView's UniversalMediaController: a FrameLayout showing the title, wrapping Android's MediaController.
package com.universalvideoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;

/**
 * Laid over the video (as in the library's layouts), it shows the title at its top. The play,
 * pause and seek controls are an android.widget.MediaController that UniversalVideoView attaches
 * to its VideoView; it pops up over the video when the video is tapped.
 */
public class UniversalMediaController extends FrameLayout {

    private final MediaController controller;
    private final TextView titleView;

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniversalMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        controller = new MediaController(context);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        int padding = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** The wrapped controller, for UniversalVideoView.setMediaController. */
    MediaController mediaController() {
        return controller;
    }
}
