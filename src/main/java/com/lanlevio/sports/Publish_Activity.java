/*
 * Lets the user publish a post made of one photo, a short text and a signature. A photo comes from
 * the camera or from a picture chooser, and either way it goes through the image editor; the
 * edited file is then decoded at reduced size on a background thread and shown in the preview. The
 * static PicName names that file from capture through upload. Publishing validates the inputs,
 * uploads the image file, and only after that succeeds saves a "Publish" record that references
 * it. Leaving returns result code 31 with a flag saying whether anything was published, and a
 * bottom banner ad appears unless a stored preference turns it off.
 */
package com.lanlevio.sports;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.umeng.socialize.UMShareAPI;
import com.xinlan.imageedit.editimage.BaseActivity;
import com.xinlan.imageedit.editimage.EditImageActivity;
import com.xinlan.imageedit.picchooser.SelectPictureActivity;

import widget.ProgressView;
import widget.ZMToast;

import java.io.File;
import java.io.FileNotFoundException;

import utility.Common;
import utility.NetworkService;
import utility.TimeService;
import utility.Utilities;

public class Publish_Activity extends ZMBase_Activity {

	private ImageView content_iv;
	private EditText content_et,name_et;
	/**
	 * These three request codes tell apart the results handled in onActivityResult; any other code
	 * that returns with RESULT_OK is passed to the share API.
	 */
	private final int Take_Picture_Code = 1;
	private final int Select_Image_Code = 2;
	private final int Action_Edit_Image = 3;
	/**
	 * Static, so the name outlives this instance, and kept in the saved state, so it outlives the
	 * process being killed while the camera is in front. It is set before the camera or editor
	 * starts and read again when results return and when publishing.
	 */
	private static String PicName = null;
	/**
	 * hasTakeImg becomes true once an edited image is being loaded, gates publishing, and is
	 * cleared after a successful publish. has_new_item stays true after any success and is handed
	 * back to the caller.
	 */
	private boolean hasTakeImg = false,has_new_item = false;
	private ProgressView pv;
	BannerView bannerAd;
	/**载入图片的最大宽度*/
	private int imageWidth;
	/**载入图片的最大高度*/
	private int imageHeight;
	/**
	 * Size of the sampled bitmap, not of the file on disk. The background task writes these, and
	 * they are sent as image metadata on upload.
	 */
	int width ,height;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before anything reads it, because the camera or editor result may arrive in a
		// freshly created instance.
		if( savedInstanceState != null )
			PicName = savedInstanceState.getString("PicName");
		setContentView(R.layout.publish_layout);
		
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		imageWidth = metrics.widthPixels;
		imageHeight = metrics.heightPixels;
		
		RelativeLayout titlebar_Layout = (RelativeLayout) findViewById(R.id.publish_titlebar);
		TextView title_tw = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
		title_tw.setText("我来发一条");
		
		ButtonListener theButtonListener = new ButtonListener();
		Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		
		Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setBackgroundResource(R.drawable.selector_titlebar_publish_bg);
		right_btn.setText("发布");
		right_btn.setTextColor(Color.WHITE);
		right_btn.setTextSize(18);
		right_btn.setOnClickListener(theButtonListener);
		
		content_et = (EditText) findViewById(R.id.content_et);
		name_et = (EditText) findViewById(R.id.name_et);
		
		content_iv = (ImageView) findViewById(R.id.content_iv);
		// Makes the picker a square two columns wide, e.g. 1080 px screen gives (1080 - 30) / 2 =
		// 525 px a side.
		int swidth = ( Utilities.getScreen(this).widthPixels - 30 )/2;
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(swidth, swidth);
		content_iv.setLayoutParams(params);
		content_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			@SuppressLint("InflateParams")
			public void onClick(View v) {
				
				InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
				
				// The dialog is shown first and its window content swapped afterwards, so the
				// default dialog frame is replaced by the bottom sheet layout.
				final AlertDialog dialog = new AlertDialog.Builder(Publish_Activity.this).show();
				LayoutInflater inflater = ( LayoutInflater )getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View select_view = inflater.inflate(R.layout.select_button_view, null);
				dialog.getWindow().setContentView(select_view);
				dialog.getWindow().setGravity(Gravity.BOTTOM);    //此处可以设置dialog显示的位置
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.WRAP_CONTENT;
				dialog.getWindow().setAttributes(params);
				dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
				dialog.setCanceledOnTouchOutside(true);
				
				View.OnClickListener itemsOnClick = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Dismissing comes before the switch, so every button, cancel included,
						// closes the sheet.
						dialog.dismiss();
						
						switch (v.getId()) {
						case R.id.take_picture_btn:{
							
							// The "c" prefix plus a millisecond timestamp names the capture. The
							// camera writes straight to this path through EXTRA_OUTPUT, which is
							// why the result intent's data is never read for it.
							PicName = "c"+ ( new TimeService()).getCurrentTimeAccurateToms() + ".jpg";
							String filePath = Common.Pic_Path + "/" + PicName;
							Uri PicUri = Uri.fromFile(new File(filePath));
							
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, PicUri);
							startActivityForResult(intent,Take_Picture_Code);
							
							break;
						}
						case R.id.choose_album_btn:{
							
							Intent intent = new Intent(Publish_Activity.this, SelectPictureActivity.class);
							startActivityForResult(intent,Select_Image_Code);
							
							break;
						}					
						case R.id.cancel_btn:
								break;
						}
					}
				};
				
				Button take_picture_btn = (Button) select_view.findViewById(R.id.take_picture_btn);
				take_picture_btn.setOnClickListener(itemsOnClick);
				
				Button choose_album_btn = (Button) select_view.findViewById(R.id.choose_album_btn);
				choose_album_btn.setOnClickListener(itemsOnClick);
				
				Button cancel_btn = (Button) select_view.findViewById(R.id.cancel_btn);
				cancel_btn.setOnClickListener(itemsOnClick);
			}
		});
		
		LinearLayout scrollView_bg = (LinearLayout) findViewById(R.id.scrollView_bg);
		scrollView_bg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
			}
		});
		
		// The default is true, so ads show unless the preference was stored as false.
		SharedPreferences sp_info = getSharedPreferences("user_info", MODE_PRIVATE);
		boolean displatAD = sp_info.getBoolean("displatAD", true);
		if( displatAD == true )
			loadBannerAd();
	} 
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("PicName", PicName);
	}
	
	/**
	 * Builds the banner once and attaches it at the bottom of publish_bg, then requests an ad. If
	 * no ad arrives while the device is online, the banner is removed, destroyed and rebuilt
	 * through a fresh call. When offline it is left in place.
	 */
	private void loadBannerAd(){
		
		if( bannerAd == null ){
			bannerAd = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
			bannerAd.setRefresh(30);
			bannerAd.setADListener(new AbstractBannerADListener() {
				@Override
				public void onNoAD(int errorCode) {
					Log.i("bannerAd", "onNoAD， code " + errorCode);
					
					NetworkService ns = new NetworkService(); 
					Boolean isConnected = ns.isConnectedToInternet(Publish_Activity.this);
					if(isConnected == true ){
						RelativeLayout publish_bg = (RelativeLayout) findViewById(R.id.publish_bg);
						publish_bg.removeView(bannerAd);
						bannerAd.destroy();
						bannerAd = null;
						loadBannerAd();
					}
				}

				@Override
				public void onADReceiv() {
					
				}
			});
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);			
					RelativeLayout publish_bg = (RelativeLayout) findViewById(R.id.publish_bg);
					publish_bg.addView(bannerAd, rllp);
		}
		
		bannerAd.loadAD();
	}
	
	@Override
	protected void onDestroy() {
		if( bannerAd != null )
			bannerAd.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results are ignored entirely, so PicName keeps its last value and
		// the preview is unchanged.
		if( resultCode == RESULT_OK ){
			if( requestCode == Take_Picture_Code ){
				
				// The edited image is written back over the captured file, because the editor's
				// input and output are the same path.
				String filePath = Common.Pic_Path + "/" + PicName;
				
				Intent it = new Intent(Publish_Activity.this, EditImageActivity.class);
				it.putExtra("file_path", filePath);
				it.putExtra("extra_output", new File(filePath).getAbsolutePath());
				startActivityForResult(it, Action_Edit_Image);
				
			}else if( requestCode == Select_Image_Code ){
				
				String sourcepath = data.getStringExtra("imgPath");
				
				Intent it = new Intent(Publish_Activity.this, EditImageActivity.class);
				it.putExtra("file_path", sourcepath);
				
				// The album source is left untouched. The editor writes to a new "a"-prefixed file
				// in Pic_Path, so publishing can always rebuild the upload path from PicName.
				PicName = "a"+ ( new TimeService()).getCurrentTimeAccurateToms() + ".jpg";
				String filePath = Common.Pic_Path + "/" + PicName;
				it.putExtra("extra_output", new File(filePath).getAbsolutePath());
				startActivityForResult(it, Action_Edit_Image);
				
			}else if( requestCode == Action_Edit_Image ){
				
				// The editor reports where it saved the file. Scanning it makes the image visible
				// to the media store. hasTakeImg is set right away, before decoding finishes.
				String mOutputFilePath = data.getStringExtra("save_file_path");
				MediaScannerConnection.scanFile(this.getApplicationContext(), 
					new String[] { mOutputFilePath }, null, null);
				
				LoadImageTask loadTask = new LoadImageTask();
			    loadTask.execute(new String[]{mOutputFilePath});
			    				        
			    hasTakeImg = true;
			}else{
				UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	@SuppressLint("NewApi")
	private final class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

		private Dialog loadDialog;

		@Override
		protected Bitmap doInBackground(String... params) {
			
			// Runs off the main thread and writes the activity's width and height fields, which
			// the upload later reads.
			Bitmap theBitmap = getSampledBitmap(params[0],imageWidth,imageHeight);
						
			width = theBitmap.getWidth();
			height = theBitmap.getHeight();
			
			return theBitmap;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			loadDialog.dismiss();
		}

		@Override
		protected void onCancelled(Bitmap result) {
			super.onCancelled(result);
			loadDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadDialog = BaseActivity.getLoadingDialog(Publish_Activity.this, "图片载入中...", false);
			loadDialog.show();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			loadDialog.dismiss();
			
			content_iv.setImageBitmap(result);	
		}
	}
	
	/**
	 * Decodes in two passes. The first reads only the bounds. The second decodes with a sample
	 * factor taken from the image's shorter side, floor(side / limit + 1.2). Example: 4000x3000
	 * against 1080x1920 exceeds the limits, so height 3000 / 1920 + 1.2 = 2.76 gives factor 2 and
	 * a 2000x1500 bitmap. An image within both limits is decoded at factor 1.
	 */
	@SuppressLint("FloatMath")
	public static Bitmap getSampledBitmap( String filePath,int reqWidth,int reqHeight )
	{
		BitmapFactory.Options options= new BitmapFactory.Options();
		options.inJustDecodeBounds=true;
    	BitmapFactory.decodeFile(filePath,options);
    	
    	int height=options.outHeight;
    	int width=options.outWidth;
    	int inSampleSize=1;
    	
    	// Sampling starts as soon as either dimension exceeds its limit. Even a slight excess
    	// gives at least 2, because of the 1.2 added.
    	if(height>reqHeight||width>reqWidth)
    	{
    		if(width>height)
    		{
    			inSampleSize=(int)Math.floor((float)height/(float)reqHeight+1.2f);
    		}else{
    			inSampleSize=(int)Math.floor((float)width/(float)reqWidth+1.2f);
    		}
    	}
    	
    	options.inSampleSize=inSampleSize;
    	options.inJustDecodeBounds=false;
    	
    	return  BitmapFactory.decodeFile(filePath, options);
	}
	
	@SuppressLint("InflateParams")
	class ButtonListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			// The cast holds because this listener is only set on the two title bar buttons.
			Button btn = (Button) v;
			switch (btn.getId()) {
			case R.id.back_btn:
			{
				Intent aIntent = new Intent();
				aIntent.putExtra("has_new_item", has_new_item);
				// Result code 31 with the has_new_item flag, the same as the back key path, so the
				// caller receives one shape of result either way.
				Publish_Activity.this.setResult(31, aIntent);
				Publish_Activity.this.finish();
				
				break;
			}
			case R.id.right_btn:
			{
				
				// The checks run in order and the first one that fails shows its toast and stops.
				// The post needs an image, 1 to 60 characters of text and 1 to 15 characters of
				// name.
				if(hasTakeImg==false)
				{
					ZMToast.info(Publish_Activity.this, "亲，Show一张美图吧");
					break;
				}
				if( content_et.getText().length() <= 0 ){
					ZMToast.info(Publish_Activity.this, "亲，不说点什么嘛");
					break;
				}
				if( content_et.getText().length() > 60 ){
					ZMToast.info(Publish_Activity.this, "哇哦，说的好像有点多哦");
					break;
				}
				if( name_et.getText().length() <= 0 ){
					ZMToast.info(Publish_Activity.this, "大侠，给我签个名吧");
					break;
				}
				if( name_et.getText().length() > 15 ){
					ZMToast.info(Publish_Activity.this, "哇哦，签名有点长，人家记不住");
					break;
				}
				
				// The progress view stays up across both asynchronous saves and is dismissed in
				// each completion path.
				pv = new ProgressView( Publish_Activity.this,"正在发布...",false );
				pv.show();
				
				final AVObject aPublish = new AVObject("Publish");
				
				SharedPreferences sp = getSharedPreferences("user_info",MODE_PRIVATE);
				// The imei comes from preferences and is empty if it was never stored.
				aPublish.put("imei",sp.getString("imei", "") );
				aPublish.put("name",name_et.getText().toString() );
				aPublish.put("content",content_et.getText().toString() );
				// Math.random() is in [0, 1), so after truncation pIndex is an integer from 0 to
				// 11.
				aPublish.put("pIndex",(int)( Math.random()* 12 ) );
				aPublish.put("is_onshow", true );
				
				try {
					String filePath = Common.Pic_Path + "/" + PicName;
					// The file is uploaded under its local name PicName. If the file is not there,
					// the FileNotFoundException branch below handles it.
					final AVFile img = AVFile.withAbsoluteLocalPath(PicName,filePath );
					img.addMetaData("width",width );
					img.addMetaData("height",height );
					// The record is saved only after the file upload succeeds, so a saved
					// "Publish" always carries its img reference. If the file fails, the progress
					// is dismissed and the error is logged without showing a toast.
					img.saveInBackground(new SaveCallback() {
						
						@Override
						public void done(AVException error) {
							if(error!=null){
								if( pv.isShowing ) 
									pv.dismiss();				
								Log.i("Pic", PicName + "  上传失败,info : " + error.toString() );
							}else{
								aPublish.put("img",img );
								aPublish.saveInBackground(new SaveCallback() {
									
									@Override
									public void done(AVException error) {
										if( pv.isShowing ) 
											pv.dismiss();
										
										if ( error != null ){
											Log.i("aPublish", "上传失败,info : " + error.toString() );
											ZMToast.info(Publish_Activity.this, "哇哦，网络有点不给力");
										}else{
											
											// The form is reset after success, so the same image
											// cannot be published again without picking a new one.
											// has_new_item then reports the success when the
											// screen is left.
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
					// Without the local file nothing was sent, so the progress view closes and the
					// user is asked for a picture again.
					e.printStackTrace();
					pv.dismiss();
					ZMToast.info(Publish_Activity.this, "亲，Show一张美图吧");
				}
				
				break;
			}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check makes a held back key finish only once. Every back event is
		// reported as handled; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){					
			
			Intent aIntent = new Intent();
			aIntent.putExtra("has_new_item", has_new_item);
			setResult(31, aIntent);
			
			this.finish();		
		}	
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
