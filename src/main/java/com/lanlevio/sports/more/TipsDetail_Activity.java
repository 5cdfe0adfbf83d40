/*
 * Shows a single tip: onCreate sets up the title bar and views, then, only when NetworkService
 * reports a connection, fetches the Tips object whose id is in the static object_id and fills
 * title, content and source from its fields. The image is sized to the screen width and loaded
 * with Glide from a server-side thumbnail URL, or hidden when the record has no image. Without a
 * connection nothing is fetched and the views stay empty.
 */
package com.lanlevio.sports.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanlevio.sports.R;
import com.lanlevio.sports.ZMBase_Activity;

import utility.NetworkService;
import utility.Utilities;

import widget.ProgressView;
import widget.ZMToast;

@SuppressLint("InflateParams")
public class TipsDetail_Activity extends ZMBase_Activity {
    private ImageView imageView;
    private TextView content_tv, from_tv;

    TextView title_textView;

    /**
     * Static and read once in onCreate, so whatever value it holds at that moment selects the
     * record; the value is shared by all instances.
     */
    public static String object_id;

    private ProgressView pv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tipsdetail_layout);

        RelativeLayout titlebar_Layout = (RelativeLayout) findViewById(R.id.tipsdetail_titlebar);
        title_textView = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
        // Left blank until the fetched record supplies the title.
        title_textView.setText("");
        ButtonListener theButtonListener = new ButtonListener();
        Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(theButtonListener);
        Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
        right_btn.setBackgroundResource(R.drawable.selector_titlebar_share_bg);
        // The share background is set, but the button stays hidden and has no listener.
        right_btn.setVisibility(View.GONE);

        imageView = (ImageView) findViewById(R.id.imageView);
        content_tv = (TextView) findViewById(R.id.content_tv);
        from_tv = (TextView) findViewById(R.id.from_tv);

        // There is no else branch: offline, no progress view, no query and no message.
        Boolean isConnected = new NetworkService().isConnectedToInternet(this);
        if (isConnected) {
            pv = new ProgressView(this, false);
            pv.show();

            AVQuery<AVObject> query = new AVQuery<AVObject>("Tips");
            query.getInBackground(object_id, new GetCallback<AVObject>() {
                @SuppressLint("InflateParams")
                public void done(AVObject theObject, AVException e) {
                    // Dismissed first so the progress view closes on both success and error.
                    if (pv.isShowing)
                        pv.dismiss();
                    // The activity may have been closed while the query ran; nothing is updated in
                    // that case.
                    if (isDestroyed())
                        return;
                    if (e == null) {
                        AVFile img = theObject.getAVFile("img");
                        if (img != null) {
                            // The image spans the screen minus the 60-pixel side margins, with a
                            // 0.618 height ratio: a 1080-pixel screen gives width 960 and height
                            // 593.
                            int width = Utilities.getScreen(TipsDetail_Activity.this).widthPixels - 120;
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) (width * 0.618));
                            params.setMargins(60, 40, 60, 40);
                            imageView.setLayoutParams(params);

                            // Requests a thumbnail 1.6 times the view size; for width 960 that is
                            // 1536 by 949.
                            String url = img.getThumbnailUrl(true, (int) (width * 1.6), (int) (width * 1.6 * 0.618));
                            RequestOptions options = new RequestOptions()
                                    .placeholder(R.drawable.default_img)
                                    .error(R.drawable.default_img);
                            Glide.with(TipsDetail_Activity.this).load(url).apply(options).into(imageView);

                            imageView.setVisibility(View.VISIBLE);
                        } else
                            imageView.setVisibility(View.GONE);

                        title_textView.setText(theObject.getString("title"));
                        content_tv.setText(theObject.getString("content"));
                        from_tv.setText(theObject.getString("from"));
                    } else {
                        ZMToast.info(TipsDetail_Activity.this, "网络不给力哦");
                    }
                }
            });
        }
    }

    /**
     * Only back_btn is handled, and it closes the activity; other ids fall through to default.
     */
    @SuppressLint("InflateParams")
    class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Button btn = (Button) v;
            switch (btn.getId()) {
                case R.id.back_btn:
                    TipsDetail_Activity.this.finish();
                    break;
                default:
                    break;
            }
        }
    }
}
