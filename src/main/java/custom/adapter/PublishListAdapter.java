/*
 * Binds each post map in the list to a publish_listview_item row and wires the row's buttons to
 * the cloud "Publish" class. getView reads fixed keys from the row's map, such as object_id,
 * pIndex, width, height and praise_num, so every map must carry them with the types the casts
 * expect. Delete and praise act on the server object found by object_id. They then change the same
 * shared list and call notifyDataSetChanged so the rows redraw. The image viewer and the comment
 * screen get their input through static fields that are set just before each is started.
 */
package custom.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.lanlevio.sports.circle.PublishComments_Activity;
import com.lanlevio.sports.R;
import com.lanlevio.sports.sport.ViewPager_Activity;

import widget.ZMToast;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.impl.DefaultImageLoadHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import utility.Common;

/**
 * 自定义 Adapter
 */
@SuppressLint("SimpleDateFormat")
public class PublishListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Activity activity;
	/**
	 * Held by reference and changed in place by the delete and praise callbacks, so the caller's
	 * list is the one being edited.
	 */
	private List<Map<String, Object>> dataList;
	private ImageLoader imageLoader;

	public PublishListAdapter(Activity theActivity, List<Map<String, Object>> list) {
		activity = theActivity;
		dataList = list;
		inflater = (LayoutInflater) theActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// 初始化imageLoader
		imageLoader = ImageLoaderFactory.create(theActivity);
        ((DefaultImageLoadHandler) imageLoader.getImageLoadHandler())
                .setLoadingResources(R.drawable.default_img);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows are recycled. A row is inflated and its child views cached in a ViewHolder tag only
		// when no convertView is offered; otherwise the cached holder is reused. Because of this,
		// every value and listener below must be set again on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.publish_listview_item, null);
			holder = new ViewHolder();
			holder.portrait_iv = (CubeImageView) convertView.findViewById(R.id.portrait_iv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.delete_btn = (Button) convertView.findViewById(R.id.delete_btn);
			holder.content_iv = (CubeImageView) convertView.findViewById(R.id.content_iv);
			holder.info_tv = (TextView) convertView.findViewById(R.id.info_tv);
			holder.praise_view = convertView.findViewById(R.id.praise_view);
			holder.praise_icon = (ImageView) convertView.findViewById(R.id.praise_icon);
			holder.praisenum_tv = (TextView) convertView.findViewById(R.id.praisenum_tv);
			holder.comment_view = convertView.findViewById(R.id.comment_view);
			holder.commentnum_tv = (TextView) convertView.findViewById(R.id.commentnum_tv);
			holder.share_view = convertView.findViewById(R.id.share_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// map, object_id and position are final so the listeners built below capture this row's
		// values. A recycled row gets new listeners on each bind, so a click acts on the post the
		// row currently shows.
		final Map<String, Object> map = dataList.get(position);
		
		// 根据 object id 来操作数据
		final String object_id = (String) map.get("object_id");

		// 头像图片
		int pIndex = (Integer) map.get("pIndex");
		// pIndex picks a drawable from Common.circle_portrait, so it must be a valid index into
		// that array.
		holder.portrait_iv.setImageResource(Common.circle_portrait[pIndex]);
		
		// 昵称
		holder.name_tv.setText((CharSequence) map.get("name"));
		
		// 发布时间
		SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
		holder.time_tv.setText(format.format((Date) map.get("time")));
		
		// 判断是否显示删除按钮
		SharedPreferences theSP = activity.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		String dimei = theSP.getString("imei", "");
		String pimei = (String) map.get("pimei");
		// Delete is offered only when the imei saved in user_info is non-empty and equals the
		// post's pimei, ignoring case. A missing pimei makes equalsIgnoreCase return false, so the
		// button is hidden.
		if(dimei.equalsIgnoreCase(pimei) && dimei.length() > 0) {
			holder.delete_btn.setVisibility(View.VISIBLE);
		}else {
			holder.delete_btn.setVisibility(View.GONE);
		}
		
		holder.delete_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final AlertDialog dialog = new AlertDialog.Builder(activity).show();
			    LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    View record_view = inflater.inflate(R.layout.dialog_view, null);       
			    // The dialog is shown first, and its window content is then replaced with the
			    // custom dialog_view layout.
			    dialog.getWindow().setContentView(record_view);
			    
			    TextView title_tw = (TextView) record_view.findViewById(R.id.title_tw);
			    title_tw.setText("确定删除");
			    TextView content_tw = (TextView) record_view.findViewById(R.id.content_tw);
			    content_tw.setText("确定要删除这张图片吗？");
			    
			    Button cancel_btn = (Button) record_view.findViewById(R.id.cancel_btn);
			    cancel_btn.setOnClickListener(new View.OnClickListener() {
			     	
			    	public void onClick(View v){
			    		dialog.dismiss();
			    	}	
			    });
			    
			    Button confirm_btn = (Button) record_view.findViewById(R.id.confirm_btn);
			    confirm_btn.setOnClickListener(new View.OnClickListener() {
			     	
			    	public void onClick(View v){
			    		dialog.dismiss();
			    		
			    		// 删除动作
			    		AVQuery<AVObject> query = new AVQuery<AVObject>("Publish");
			    		query.whereEqualTo("objectId", object_id);
			    		// Deletes the matching Publish objects in the background. The row is
			    		// dropped from dataList only after the server reports success, so a failed
			    		// delete leaves the list unchanged and shows a toast instead.
			    		query.deleteAllInBackground(new DeleteCallback() {
							
							@Override
							public void done(AVException error) {
								if( error == null ) {
									
									// 删除
									dataList.remove(map);
									notifyDataSetChanged();
									
								} else {
									Log.i("Publish", "delete failed.");
									ZMToast.info(activity, "哇哦，网络有点不给力");
								}
							}
						});
			    	}	
			    });
			} 
		});
		
		// 内容图片
	    final int width = (Integer) map.get("width");
	    final int height = (Integer) map.get("height");
	    // width and height from the map are used directly as the image view's layout size in
	    // pixels, so the row reserves that space before the picture arrives. Both values must be
	    // Integer.
	    LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(width, height);
	    params.gravity = Gravity.CENTER_HORIZONTAL;
	    holder.content_iv.setLayoutParams(params);  
		holder.content_iv.loadImage(imageLoader, (String) map.get("img_url"));
		holder.content_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转到原图浏览界面
				List<String> urlList = new ArrayList<String>();
				// Only the full-size original_img_url goes to the viewer, as a one-element list
				// starting at index 0, while the row itself shows img_url.
				urlList.add((String) map.get("original_img_url"));

				ViewPager_Activity.imageUrlList = urlList;
				ViewPager_Activity.currentItem = 0;
				Intent aIntent = new Intent(activity, ViewPager_Activity.class); 
	    	    activity.startActivity(aIntent);
			}
		});
		
		// 信息
		holder.info_tv.setText((CharSequence) map.get("content"));
		
		// 赞
		final int praise_num = (Integer) map.get("praise_num");
		holder.praisenum_tv.setText("" + praise_num);
		holder.praise_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// 动画
				AnimationSet animSet = new AnimationSet(true);
				// X、Y方向从0.8倍缩放到1.6倍，缩放中心为自身中心
				ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.6f, 0.8f, 1.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				// 动画时长
				scaleAnimation.setDuration(900);
				// 添加动画到AnimationSet中
				animSet.addAnimation(scaleAnimation);
				// The scale animation plays at once on the icon. The displayed count changes only
				// after the server save succeeds.
				holder.praise_icon.startAnimation(animSet);
				
				// 修改点赞数
				AVQuery<AVObject> query = new AVQuery<AVObject>("Publish");
				// Fetches the post by object_id before incrementing, so the increment applies to
				// the server object and not to the count cached in the map.
				query.getInBackground(object_id, new GetCallback<AVObject>() {

					@Override
					public void done(final AVObject theObject, AVException e) {
						if (e == null) {
							theObject.increment("praise_num");
							// With fetch-when-save on, the saved object comes back holding the
							// server's resulting praise_num, so likes from other users are
							// counted. For example, if the row showed 3 but the server had 5, the
							// row shows 6 after saving.
							theObject.setFetchWhenSave(true);
							theObject.saveInBackground(new SaveCallback() {

								@Override
								public void done(AVException error) {
									if (error == null) {
										// map is the instance captured at bind time. Writing the
										// new count into it and calling notifyDataSetChanged
										// refreshes the number shown in this row.
										map.put("praise_num", theObject.getInt("praise_num"));
										notifyDataSetChanged();
									} else {
										// 保存失败了
										Log.i("theObject", "Save failed.");
										ZMToast.info(activity, "哇哦，网络有点不给力");
									}
								}
							});
						} else {
							ZMToast.info(activity, "哇哦，网络有点不给力");
						}
					}

				});
				
			}
		});
		
		// 评论
		int comment_num = (Integer) map.get("comment_num");
		holder.commentnum_tv.setText("" + comment_num);
		holder.comment_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转到评论页
				PublishComments_Activity.publish_objectid = object_id;
				PublishComments_Activity.position = position;
				Intent aIntent = new Intent(activity, PublishComments_Activity.class);
				activity.startActivityForResult(aIntent, 20);
			}
		});
		
		// 分享
		holder.share_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Five share targets are offered. Content is matched to targets by position in
				// setContentList, so the two lists must keep the same length and order.
				SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{    // 自定义分享列表            
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ,  
                        SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.SINA}; 
                                  
				   //分享的图片资源
				   UMImage image = new UMImage(activity,(String) map.get("img_url"));
				   UMImage image_ori = new UMImage(activity,(String) map.get("original_img_url"));
				   UMImage image_thumb = new UMImage(activity,(String) map.get("img_thumb"));
				            
				   ShareContent con1 = new ShareContent();      
				   con1.mMedia = image;  
				   
				   ShareContent con2 = new ShareContent();
				   con2.mTitle = "  __好图要分享__";       
				   con2.mText = (String) map.get("content");
				   con2.mMedia = image_ori;
				   con2.mTargetUrl = "http://share.example/app";
				   
				   ShareContent con3 = new ShareContent();      
				   con3.mMedia = image_thumb;
				            
				   // By that order, WEIXIN and QQ get con1 (the img_url picture alone) and
				   // WEIXIN_CIRCLE gets con3 (the thumbnail). QZONE and SINA get con2, with the
				   // title, the post text, the original image and a target link.
				   new ShareAction(activity).setDisplayList(displaylist)
				            .setContentList(con1,con3,con1,con2,con2)
				            .setListenerList(new UMShareListener() {

								@Override
								public void onResult(SHARE_MEDIA platform) {
									Toast.makeText(activity, "分享成功啦", Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onError(SHARE_MEDIA platform,
										Throwable t) {
									Toast.makeText(activity, "分享失败哦", Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onCancel(SHARE_MEDIA platform) {
									Toast.makeText(activity, "分享取消了", Toast.LENGTH_SHORT).show();
								}}).open();
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById. One instance is stored as the
	 * tag of each inflated row.
	 */
	static class ViewHolder {
		CubeImageView portrait_iv;
		TextView name_tv;
		TextView time_tv;
		Button delete_btn;
		CubeImageView content_iv;
		TextView info_tv;
		View praise_view;
		ImageView praise_icon;
		TextView praisenum_tv;
		View comment_view;
		TextView commentnum_tv;
		View share_view;
	}
}
