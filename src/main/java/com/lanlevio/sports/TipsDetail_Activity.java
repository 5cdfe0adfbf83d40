/*
 * Shows one tip, chosen through the static object_id that the caller sets before starting this
 * activity. When online, it fetches that Tips record, fills in the title, content and source, and
 * shows the image only if the record has one. When offline, no query runs and the views keep their
 * empty layout state.
 */
package com.lanlevio.sports;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;

import widget.ProgressView;
import widget.ZMToast;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.impl.DefaultImageLoadHandler;

import utility.NetworkService;
import utility.Utilities;

@SuppressLint("InflateParams")
public class TipsDetail_Activity extends ZMBase_Activity {
	
    /**
     * Set by TipsList_Activity just before launch; the query runs with whatever value is present
     * when onCreate runs.
     */
    public static String object_id;
    private ProgressView pv;
    TextView title_textView;
    
    private ImageLoader imageLoader;
    private CubeImageView imageView;
    private TextView content_tv,from_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tipsdetail_cube_layout);
		
		//标题栏
		RelativeLayout titlebar_Layout = (RelativeLayout) findViewById(R.id.tipsdetail_titlebar);
		title_textView = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
		title_textView.setText("");
		ButtonListener theButtonListener = new ButtonListener();
		Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setBackgroundResource(R.drawable.selector_titlebar_share_bg);
		right_btn.setVisibility(View.GONE);
		
		
		// The loader shows default_img while the tip image is downloading.
		imageLoader = ImageLoaderFactory.create(this);
		((DefaultImageLoadHandler)imageLoader.getImageLoadHandler()).setLoadingResources(R.drawable.default_img);
		
		imageView = (CubeImageView) findViewById(R.id.imageView);
		content_tv = (TextView) findViewById(R.id.content_tv);
		from_tv = (TextView) findViewById(R.id.from_tv);
		
		Boolean isConnected = new NetworkService().isConnectedToInternet(this);
		// The progress view exists only on this path, so the callback that dismisses it can only
		// run after it was created.
		if (isConnected) {
			pv = new ProgressView(this, false);
			pv.show();
			AVQuery<AVObject> query=new AVQuery<AVObject>("Tips");
		    query.getInBackground(object_id,new GetCallback<AVObject>() {
				@SuppressLint("InflateParams")
				@Override
				public void done(final AVObject theObject, AVException e) {
					if (pv.isShowing) {
						pv.dismiss();
					}
					if (e == null) {
						AVFile img = theObject.getAVFile("img");
						if (img != null) {
							// The width is the screen width minus the 60 px left and right
							// margins, and the height follows a 0.618 ratio. On a 1080 px screen
							// the image is 960 x 593.
							int width = Utilities.getScreen(TipsDetail_Activity.this).widthPixels-120;
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,(int)(width*0.618));
							params.setMargins(60, 40, 60, 40);
							imageView.setLayoutParams(params);
							// Asks for a thumbnail 1.6 times the displayed size; for width 960
							// that is 1536 x 949 (1536*0.618 = 949.248, truncated).
							imageView.loadImage(imageLoader, img.getThumbnailUrl(true, (int)(width*1.6), (int)(width*1.6*0.618)));
							imageView.setVisibility(View.VISIBLE);
						}else{
							imageView.setVisibility(View.GONE);
						}
						title_textView.setText(theObject.getString("title"));
						content_tv.setText(theObject.getString("content"));
						from_tv.setText(theObject.getString("from"));
					}else{
						ZMToast.info(TipsDetail_Activity.this, "哇噢，网络有点不给力");
					}
				}
		    });
		}
	}
	
	@SuppressLint("InflateParams")
	class ButtonListener implements View.OnClickListener{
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
