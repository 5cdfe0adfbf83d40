// Stand-in for the Umeng share SDK (not the real library): one platform's content, older API.
package com.umeng.socialize;

import com.umeng.socialize.media.UMImage;

public class ShareContent {

    public UMImage mMedia;
    public String mTitle;
    public String mText;
    public String mTargetUrl;
}
