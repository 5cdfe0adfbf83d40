// Stand-in for the Umeng share SDK (not the real library): shares through Android's share chooser.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * open() hands the content's text and link to Android's share chooser (ACTION_SEND, text/plain)
 * and reports onStart, then onResult (or onError if nothing can be started) to the listeners,
 * with the first platform of the display list. Both the newer calls (withMedia, setCallback) and
 * the older ones (setContentList, setListenerList; the first content is used) work.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMImage image;
    private UMWeb web;
    private ShareContent[] contents = new ShareContent[0];
    private final List<UMShareListener> listeners = new ArrayList<UMShareListener>();

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        displayList = platforms;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
        return this;
    }

    public ShareAction setContentList(ShareContent... contents) {
        this.contents = contents;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        this.listeners.clear();
        this.listeners.addAll(Arrays.asList(listeners));
        return this;
    }

    /**
     * Unlike the Umeng SDK, which shows its own board of the display-list platforms and reports
     * the one the user picks, this stub reports the first listed platform (null if the list is
     * empty). It calls onResult as soon as the chooser has started, before anything is sent, and
     * never calls onCancel.
     */
    public void open() {
        SHARE_MEDIA platform = displayList.length > 0 ? displayList[0] : null;
        for (UMShareListener listener : listeners) {
            listener.onStart(platform);
        }
        String title = null;
        List<String> parts = new ArrayList<String>();
        if (web != null) {
            title = web.getTitle();
            add(parts, web.getTitle());
            add(parts, web.getDescription());
            add(parts, web.toUrl());
        } else if (contents.length > 0 && contents[0] != null) {
            ShareContent content = contents[0];
            title = content.mTitle;
            add(parts, content.mTitle);
            if (content.mText != null && !content.mText.equals(content.mTitle)) {
                add(parts, content.mText);
            }
            add(parts, content.mTargetUrl);
            if (content.mTargetUrl == null && content.mMedia != null) {
                add(parts, content.mMedia.toUrl());
            }
        } else if (image != null) {
            add(parts, image.toUrl());
        }
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(part);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        try {
            activity.startActivity(Intent.createChooser(send, null));
        } catch (ActivityNotFoundException e) {
            for (UMShareListener listener : listeners) {
                listener.onError(platform, e);
            }
            return;
        }
        for (UMShareListener listener : listeners) {
            listener.onResult(platform);
        }
    }

    private static void add(List<String> parts, String part) {
        if (part != null && part.length() > 0) {
            parts.add(part);
        }
    }
}
