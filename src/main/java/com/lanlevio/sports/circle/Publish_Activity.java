/*
 * Lets the user compose a post of one picture, a text of up to 60 characters and a signature of up
 * to 15, then publish it through the AVOS cloud SDK. Tapping the image slot opens a bottom sheet
 * for camera or gallery. TakePhoto compresses the picked picture, and takeSuccess then opens it in
 * the TuSdk multi-image editor. picPath, picWidth, picHeight and hasTakeImg hold the picture
 * chosen last, and the publish button reads them. The image file is saved first and then a Publish
 * record that points to it. has_new_item goes back to the caller with result code 31 when the
 * screen closes.
 */
package com.lanlevio.sports.circle;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;
import com.umeng.socialize.UMShareAPI;
import com.lanlevio.sports.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.seles.tusdk.FilterManager;
import org.lasque.tusdk.core.utils.image.BitmapHelper;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.geev2.TuSdkGeeV2;
import org.lasque.tusdk.geev2.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.edit.TuDraftImageWrap;

import utility.AppInfo;
import utility.Common;
import utility.TimeService;
import utility.Utilities;

import widget.ProgressView;
import widget.ZMToast;

public class Publish_Activity extends TakePhotoActivity {

    private EditText content_et, name_et;
    /**
     * Static, so the path is shared by every instance of this screen and outlives a recreated
     * activity in the same process; takeSuccess and the editor callback overwrite it.
     */
    private static String picPath = "";
    private ImageView content_iv;
    /**
     * Gate for the publish button; it is set once a picture is taken or edited and cleared only
     * after a successful publish.
     */
    private boolean hasTakeImg = false;
    private ProgressView pv;
    /**
     * Becomes true after any successful publish and is returned in the result extra by both back
     * paths, so the caller learns whether anything new was posted during this visit.
     */
    private boolean has_new_item = false;
	/**
	 * Pixel size of the shown bitmap, uploaded as width and height metadata on the image file.
	 */
	int picWidth, picHeight;
	/**
	 * Retry budget for the banner ad, decremented on every failure in loadBannerAd.
	 */
	private int adFailedNum = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.publish_layout);

        RelativeLayout titlebar_Layout = findViewById(R.id.publish_titlebar);

        TextView title_text;
        title_text = titlebar_Layout.findViewById(R.id.title_tw);
        title_text.setText("我也发一条");

        ButtonListener theButtonListener = new ButtonListener();

        Button back_btn = titlebar_Layout.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(theButtonListener);

        Button right_btn;
        right_btn = titlebar_Layout.findViewById(R.id.right_btn);
        right_btn.setBackgroundResource(R.drawable.selector_titlebar_publish_bg);
        right_btn.setText("发布");
        right_btn.setTextColor(Color.WHITE);
        right_btn.setTextSize(18);
        right_btn.setOnClickListener(theButtonListener);

        content_et = (EditText)this.findViewById(R.id.content_et);
        name_et = (EditText)this.findViewById(R.id.name_et);

        content_iv = (ImageView)this.findViewById(R.id.content_iv);

        // Square slot of half the screen width less 30 px; on a 1080 px wide screen it is (1080 -
        // 30) / 2 = 525 px each side.
        int swidth = (Utilities.getScreen(this).widthPixels - 30) / 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(swidth, swidth);

        content_iv.setLayoutParams(params);
        content_iv.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View arg0) {

                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), 0);

                // The dialog is shown before its window is customised, because
                // getWindow().setContentView replaces the default content of the dialog that was
                // built empty.
                final AlertDialog dialog = new AlertDialog.Builder(Publish_Activity.this).show();

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View select_view = inflater.inflate(R.layout.select_button_view, null);
                dialog.getWindow().setContentView(select_view);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));// 无边框
                dialog.getWindow().setGravity(Gravity.BOTTOM);  //设置窗口显示位置，这里显示在屏幕底部
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = LayoutParams.MATCH_PARENT;
                params.height = LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(params);
                dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation); //添加动画
                dialog.setCanceledOnTouchOutside(true);

                //为按钮绑定事件监听器
                View.OnClickListener itemsOnClick = new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // 关闭Dialog
                        dialog.dismiss();

                        // From Android 6 storage access must be granted at runtime; if it is
                        // missing, a request with code 201 is made and the picker is not opened on
                        // this tap.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int checkPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 201);
                                return;
                            }
                        }

                        // The target folder for camera pictures is created on demand, because the
                        // capture Uri below points into it.
                        File mkdir = new File(Common.Pic_Path);
                        if (!mkdir.exists()) {
                            mkdir.mkdirs();
                        }

                        int width = AppInfo.getScreenWidth();
                        int height = AppInfo.getScreenHeight();
                        boolean showProgressBar = true;

                        // Compression targets at most 1 * 1024 * 1024 = 1048576 bytes, and the
                        // longer edge is capped at the longer screen side, e.g. 1920 on a 1080 x
                        // 1920 screen.
                        int maxSize = 1 * 1024 * 1024; //	图片大小上限

                        int maxPixel = Math.max(width, height);
                        CompressConfig config = new CompressConfig.Builder().setMaxSize(maxSize).setMaxPixel(maxPixel).create();

                        // The cancel button shares this listener; its id matches no case, so after
                        // the permission check and folder creation it only ends with the dialog
                        // dismissed.
                        switch(v.getId()){
                            case R.id.take_picture_btn:

                                // The file name is "c" plus the current time in milliseconds plus
                                // ".jpg", which keeps each capture separate.
                                String picName = "c" + new TimeService().getCurrentTimeAccurateToms() + ".jpg";
                                String filePath = Common.Pic_Path + "/" + picName;
                                Uri PicUri = Uri.fromFile(new File(filePath));

                                TakePhoto takePhoto = getTakePhoto();
                                takePhoto.onEnableCompress(config, showProgressBar);

                                takePhoto.onPickFromCapture(PicUri);
                                break;
                            case R.id.choose_album_btn:

                                TakePhoto takePhoto2 = getTakePhoto();
                                takePhoto2.onEnableCompress(config, showProgressBar);

                                takePhoto2.onPickFromGallery();
                                break;
                            default:
                                break;
                        }
                    }
                };

                Button take_picture_btn = (Button)select_view.findViewById(R.id.take_picture_btn);
                take_picture_btn.setOnClickListener(itemsOnClick);

                Button choose_album_btn = (Button)select_view.findViewById(R.id.choose_album_btn);
                choose_album_btn.setOnClickListener(itemsOnClick);

                Button cancel_btn = (Button)select_view.findViewById(R.id.cancel_btn);
                cancel_btn.setOnClickListener(itemsOnClick);
            }
        });

        LinearLayout scrollView_bg = (LinearLayout)this.findViewById(R.id.scrollView_bg);
        scrollView_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), 0);
            }
        });

		// The ad preference defaults to true, so the banner loads unless "displatAD" has been
		// stored as false.
		SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);

		boolean displatAD = settings.getBoolean("displatAD", true);
		if(displatAD) {
			loadBannerAd();
		}

		// Hands TuSdk the filter delegate; the field is set when the object is built, so it is
		// non-null here.
		TuSdk.checkFilterManager(mFilterManagerDelegate);
    }

	/**
	 * Builds a new AdView on each call and pins it to the bottom of publish_bg. A retry therefore
	 * adds another view instead of reusing the one that failed.
	 */
	private void loadBannerAd() {

		AdView bannerAd = new AdView(this, "YOUR_AD_PLACE_ID");

		bannerAd.setListener(new AdViewListener() {
			@Override
			public void onAdSwitch() {

			}

			@Override
			public void onAdShow(JSONObject info) {

			}

			@Override
			public void onAdReady(AdView adView) {

			}

			@Override
			public void onAdFailed(String reason) {

				Log.i("bannerAd", "onAdFailed, error: " + reason);

				// Counts down before the check. With a start of 5, failures one to four each
				// schedule a retry after 2000 ms, and the fifth failure leaves 0 and stops, so at
				// most five loads are tried.
				adFailedNum--;

				// 失败后延时重试，直到次数用完
				if (adFailedNum > 0) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							loadBannerAd();
						}
					}, 2000);
				}
			}

			@Override
			public void onAdClose(JSONObject arg0) {

			}

			@Override
			public void onAdClick(JSONObject arg0) {

			}
		});

		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		RelativeLayout publish_bg = (RelativeLayout) findViewById(R.id.publish_bg);
		publish_bg.addView(bannerAd, rllp);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every activity result to the UMeng share API so that its share callbacks are
        // delivered; the parent class gets the result first for TakePhoto.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        Log.e("---takeFail", "--- msg : " + msg);
    }

    /**
     * Called by TakePhoto after compression. It decodes the compressed file for the preview and
     * records its size. It then passes the same bitmap to the TuSdk editor, whose result replaces
     * the path, preview and size again.
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);

        picPath = result.getImage().getCompressPath();

        Bitmap bm = BitmapFactory.decodeFile(picPath);

        content_iv.setImageBitmap(bm);

		picWidth = bm.getWidth();
		picHeight = bm.getHeight();

        hasTakeImg = true;

        List<TuDraftImageWrap> list = new ArrayList<>();
        TuDraftImageWrap wrap = new TuDraftImageWrap();
        wrap.setImage(bm);
        list.add(wrap);
        TuEditMultipleComponent comp = TuSdkGeeV2.
                editMultipleCommponentWithDraftImageList(list,this,
                        new TuSdkComponent.TuSdkComponentDelegate() {
                            @Override
                            public void onComponentFinished(TuSdkResult tuSdkResult, Error error, TuFragment tuFragment) {
                                // Each returned image overwrites picPath and the preview in turn,
                                // so when several come back the last one is what gets published.
                                for (ImageSqlInfo info : tuSdkResult.images) {
                                    picPath = info.path;

                                    Bitmap image = BitmapHelper.getBitmap(info);
                                    content_iv.setImageBitmap(image);

                                    picWidth = image.getWidth();
                                    picHeight = image.getHeight();

                                    hasTakeImg = true;
                                }

                            }
                        });

        // The editor closes itself when it completes, returning the user to this form with the
        // edited picture already shown.
        comp.setAutoDismissWhenCompleted(true).showComponent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every back event is reported as handled and acts only on its first, non-repeated event;
        // other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            Intent aIntent = new Intent();
            aIntent.putExtra("has_new_item", has_new_item);
            // Result code 31 with the has_new_item extra is the same contract used by the back
            // button in ButtonListener.
            setResult(31, aIntent);
            finish();
        }

        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the title bar buttons. The cast below assumes it is attached only to Button views,
     * as onCreate does.
     */
    @SuppressLint("InflateParams")
    class ButtonListener implements android.view.View.OnClickListener
    {
        @SuppressLint("InflateParams")
        @Override
        public void onClick(View v)
        {
            Button btn = (Button)v;

            switch(btn.getId())
            {
                case R.id.back_btn:
                    Intent aIntent = new Intent();
                    aIntent.putExtra("has_new_item", has_new_item);
                    setResult(31, aIntent);
                    finish();
                    break;
                case R.id.right_btn:

                    // Checks run in order and show the first problem found: no picture, empty
                    // text, text over 60 characters, empty name, name over 15 characters. For
                    // example, a 61-character text with an empty name reports only the text
                    // length.
                    if(!hasTakeImg) {
                        ZMToast.info(Publish_Activity.this, "亲，Show一张美图吧");
                    } else if(content_et.getText().length() <= 0) {
                        ZMToast.info(Publish_Activity.this, "亲，不说点什么嘛");
                    } else if(content_et.getText().length() > 60){
                        ZMToast.info(Publish_Activity.this, "哇哦，说的好像有点多哦");
                    } else if(name_et.getText().length() <= 0){
                        ZMToast.info(Publish_Activity.this, "大侠，给我签个名吧");
                    } else if(name_et.getText().length() > 15){
                        ZMToast.info(Publish_Activity.this, "您的大名有点长，人家记不住");
                    } else {

                        // Not cancellable, and dismissed in every completion path below: a file
                        // failure, the record callback, or a missing local file.
                        pv = new ProgressView(Publish_Activity.this, "正在发布...", false);
                        pv.show();

                        try {
                            // The upload name is the last path segment; "/a/b/c123.jpg" splits to
                            // ["", "a", "b", "c123.jpg"] and gives "c123.jpg".
                            String[] pathStr = picPath.split("/");
                            final String picName = pathStr[pathStr.length - 1];
							// Throws FileNotFoundException when picPath names no readable file,
							// which reaches the catch below and asks for a picture again.
							AVFile img = AVFile.withAbsoluteLocalPath(picName, picPath);

							img.addMetaData("width", picWidth);
							img.addMetaData("height", picHeight);

                            // Two-stage save: the Publish record is created only inside this
                            // callback after the file succeeds, so a record never points to an
                            // image that failed to upload.
                            img.saveInBackground(new SaveCallback() {

                                @Override
                                public void done(AVException arg0) {
                                    // On a failed file upload the progress view is closed and the
                                    // error logged, with no message to the user; the form keeps
                                    // its contents.
                                    if (arg0 != null) {
                                        if(pv.isShowing) {
                                            pv.dismiss();
                                        }

                                        Log.i("Pic", picName + " saveInBackground , error : " + arg0.toString());
                                    } else {
                                        AVObject aPublish = new AVObject("Publish");
                                        SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                                        aPublish.put("imei", settings.getString("imei", ""));
                                        aPublish.put("name", name_et.getText().toString());
                                        aPublish.put("content", content_et.getText().toString());
                                        // Math.random() is below 1, so (int)(x * 12) gives a whole
                                        // number from 0 to 11.
                                        aPublish.put("pIndex", (int)(Math.random() * 12));
                                        aPublish.put("is_onshow", true);
                                        aPublish.put("img", img);

                                        aPublish.saveInBackground(new SaveCallback() {

                                            @Override
                                            public void done(AVException arg0) {

                                                if (pv.isShowing) {
                                                    pv.dismiss();
                                                }

                                                if (arg0 != null) {
                                                    Log.i("aPublish", "saveInBackground ,error : " + arg0.toString());
                                                    ZMToast.info(Publish_Activity.this, "网络不给力哦");
                                                } else {
                                                    // Success resets the form to its empty state, so a
                                                    // second publish needs a new picture and new text.
                                                    hasTakeImg = false;
                                                    content_iv.setImageResource(R.drawable.publish_addbtn_normal);
                                                    content_et.setText("");
                                                    name_et.setText("");

                                                    ZMToast.ok(Publish_Activity.this, "发布成功");

                                                    has_new_item = true;
                                                }
                                            }
                                        });
                                    }
                                }
                            });

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            pv.dismiss();
                            ZMToast.info(Publish_Activity.this, "亲，Show一张美图吧");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

	/**
	 * Required by TuSdk.checkFilterManager; the ready callback does nothing, so filter setup
	 * continues without this screen waiting on it.
	 */
	private FilterManager.FilterManagerDelegate mFilterManagerDelegate = new FilterManager.FilterManagerDelegate() {

		@Override
		public void onFilterManagerInited(FilterManager manager) {
		}
	};
}
