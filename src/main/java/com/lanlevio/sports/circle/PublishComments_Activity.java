/*
 * Shows the comments on one post, read from the PublishComment store newest first. The user can
 * add a comment or long-press to delete their own, and the post's comment_num on its Publish
 * object is kept in step. getCommentList rebuilds mapList, which the adapter reads.
 * Pull-to-refresh and a fully successful send both call it again. publish_num tracks comments
 * added minus comments deleted during this visit. It is returned, with the static position, under
 * result code 21 when the back button or back key leaves the screen.
 */
package com.lanlevio.sports.circle;

import com.lanlevio.sports.R;
import com.lanlevio.sports.ZMBase_Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;

import custom.adapter.PCommentAdapter;
import widget.ProgressView;
import widget.ZMToast;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utility.Common;

public class PublishComments_Activity extends ZMBase_Activity{
	private PCommentAdapter adapter = null; 
	/**
	 * Static, so the caller sets it before starting this screen. Every query and save here uses it
	 * as the post's id.
	 */
	public static String publish_objectid;
	private Button send_btn;
	private ListView commentlist_lv;
	private PtrFrameLayout ptr_frame;
	private EditText input_et;
	private TextView info_tw;
	/**
	 * Shared with PCommentAdapter, which draws from it. Each map holds object_id, cimei, pIndex,
	 * name, time and content.
	 */
	private List<Map<String,Object>> mapList;
	private ProgressView pv;
	private int publish_num;//传递回去的新增回复数
	public static int position;//传递回去的item在list中的位置
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publishcommentlist_layout);
		RelativeLayout titlebar_Layout = (RelativeLayout)findViewById(R.id.commentlist_titlebar);
		TextView title_tw = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
		title_tw.setText("评论");
		ButtonListener theButtonListener = new ButtonListener();
		Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);

		info_tw = (TextView)findViewById(R.id.info_tw);
		commentlist_lv = (ListView)findViewById(R.id.commentlist_lv);
		mapList = new ArrayList<Map<String,Object>>();
		adapter = new PCommentAdapter(PublishComments_Activity.this, mapList);
		commentlist_lv.setAdapter(adapter);
		commentlist_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
				//隐藏输入键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});
		commentlist_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int index, long id) {
				final Map<String,Object> map = mapList.get(index);
				// The device id stored under user_info, or an empty string when none is stored.
				final String dimei = getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("imei", "");
				String cimei = (String)map.get("cimei");
				// Only the comment's author may delete it: the stored id must equal the comment's
				// imei, ignoring case, and must be non-empty. The length check stops an empty
				// stored id from matching an empty imei.
				if(dimei.equalsIgnoreCase(cimei) && dimei.length() > 0){
					// The dialog is shown first, and its window is then given the custom layout as
					// content.
					final AlertDialog dialog = new AlertDialog.Builder(PublishComments_Activity.this).show();
					LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
					final View record_view = mInflater.inflate(R.layout.dialog_view, null);
					dialog.getWindow().setContentView(record_view);
					
					TextView title_tw = (TextView)record_view.findViewById(R.id.title_tw);
					title_tw.setText("确定删除");
					TextView content_tw = (TextView)record_view.findViewById(R.id.content_tw);
					content_tw.setText("确定要删除这条评论吗？");
					
					Button cancel_btn = (Button) record_view.findViewById(R.id.cancel_btn);
					cancel_btn.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					Button confirm_btn = (Button) record_view.findViewById(R.id.confirm_btn);
					confirm_btn.setOnClickListener(new android.view.View.OnClickListener(){
						public void onClick(View v) {
							dialog.dismiss();
							// Deletes through a query matching the object id, so no AVObject has
							// to be loaded first.
							AVQuery<AVObject> query = new AVQuery<AVObject>("PublishComment");
							query.whereEqualTo("objectId", map.get("object_id"));
							query.deleteAllInBackground(new DeleteCallback() { 
								@Override
								public void done(AVException theAVException) {
									if (theAVException == null) { 
										mapList.remove(index);
										adapter.notifyDataSetChanged();
										// Counted as soon as the comment is gone, even if the
										// counter update below fails.
										publish_num = publish_num - 1;
										
										AVQuery<AVObject> query = new AVQuery<AVObject>("Publish");  
								        query.getInBackground(publish_objectid, new GetCallback<AVObject>() {
								            public void done(AVObject theObject, AVException theAVException) {
								                if (theAVException == null) {
								                    // Lowers the post's comment_num on the server by 1
								                    // to match the deletion.
								                    theObject.increment("comment_num", -1);
								                    theObject.saveInBackground(new SaveCallback(){
														@Override
														public void done(AVException theAVException) {
															if(theAVException == null){
																ZMToast.ok(PublishComments_Activity.this, "删除成功");
															}else{
																Log.i("theObject", "PublishComment Save failed.");
																ZMToast.info(PublishComments_Activity.this, "哇哦，网络有点不给力");
															}
														}
								                    });
								                } else {
								                	ZMToast.info(PublishComments_Activity.this, "哇哦，网络有点不给力");
								                }
								            }
								        });
								        
									} else { 
										Log.i("PublishComment", "delete failed.");
										ZMToast.info(PublishComments_Activity.this, "哇哦，网络有点不给力");
									} 
								} 
							});
						}
					});					
				}
				// Returning true consumes the long press for every row, including rows the user
				// may not delete.
				return true;
			}});
		//下拉刷新
		ptr_frame = (PtrFrameLayout) findViewById(R.id.ptr_frame);
		// The pull header draws the text below in the given colour, with 5dp padding above and
		// below.
		StoreHouseHeader header = new StoreHouseHeader(getBaseContext());
		header.setPadding(0, LocalDisplay.dp2px(5), 0, LocalDisplay.dp2px(5));
		header.initWithString("i Love Sports");
		header.setTextColor(0x69ba05);
		ptr_frame.setHeaderView(header);
		ptr_frame.addPtrUIHandler(header);
		ptr_frame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull reloads the whole list rather than adding to it.
				getCommentList();
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});	
		
		input_et = (EditText) findViewById(R.id.input_et);
		send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setOnClickListener(theButtonListener);
		// Covers the first load; the query callback in getCommentList dismisses it.
		pv = new ProgressView(PublishComments_Activity.this, false);
		pv.show();
		getCommentList();//查询评论
	}
	/**
	 * 查询评论
	 * 
	 */
	void getCommentList(){
		// Fetches up to 100 comments of the post, newest first. mapList is replaced only when the
		// query succeeds, so a failed refresh keeps the old rows. An empty result hides the list
		// and shows info_tw instead. refreshComplete runs on both outcomes, so the pull header
		// always resets.
		final AVQuery<AVObject> query = new AVQuery<AVObject>("PublishComment");
    	query.whereEqualTo("publish_id", publish_objectid);
		query.orderByDescending("createdAt");//按创建时间降序排列
		query.setLimit(100);
    	query.setSkip(0);
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				// The isShowing check covers a refresh started by a pull, when no progress view is
				// open.
				if(pv.isShowing){
					pv.dismiss();
				}
				if (e == null) {
					mapList.clear();
					for(int count=0;count < avObjects.size(); count++) {
						AVObject object = avObjects.get(count);
						Map<String, Object> map=new HashMap<String, Object>();
						map.put("object_id", object.getObjectId());
						map.put("cimei", object.getString("imei"));
						map.put("pIndex", object.getInt("pIndex"));
						map.put("name", object.getString("name"));
						map.put("time", object.getCreatedAt());	
						map.put("content", object.getString("content"));
						mapList.add(map);
					}
					adapter.notifyDataSetChanged();
					
					if(mapList.size() > 0){
						info_tw.setVisibility(View.GONE);
						ptr_frame.setVisibility(View.VISIBLE);
					}else{
						info_tw.setVisibility(View.VISIBLE);
						ptr_frame.setVisibility(View.GONE);
					}
				} else {
					Log.i("PublishComment", "查询错误: " + e.getMessage());
					ZMToast.info(PublishComments_Activity.this, "哇哦，网络有点不给力");
				}
		        ptr_frame.refreshComplete();
			}});	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press returns the result. A held key repeats key-downs, and
		// this check keeps it from finishing twice.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {	
			Intent aIntent = new Intent();
			aIntent.putExtra("publish_num", publish_num);
			aIntent.putExtra("position", position);
			// Result code 21 carries publish_num, the net change in comment count, for the row at
			// position. For example, two sends and one delete return 1.
			setResult(21,aIntent);
			finish();
		}
		// Every back key-down is consumed here, repeated or not; other keys go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	class ButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			Button btn = (Button) v;
			switch (btn.getId()) {
			case R.id.back_btn: {
				Intent aIntent = new Intent();
				aIntent.putExtra("publish_num", publish_num);
				aIntent.putExtra("position", position);
				setResult(21,aIntent);
				finish();
				break;
			}
			case R.id.send_btn: {
				// Refuses only an empty field; text made of spaces passes this length check.
				if(input_et.getText().length() < 1){
					ZMToast.info(PublishComments_Activity.this, "请输入评论内容");
				}else{
					// Replaces pv with a new ProgressView, so the save callback dismisses this
					// one.
					pv = new ProgressView(PublishComments_Activity.this, "正在发表...", false);
					pv.show();
					AVObject aComment = new AVObject("PublishComment");
					aComment.put("imei",getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("imei", ""));
					aComment.put("publish_id", publish_objectid);
					// A random index from 0 to 11 picks the display name. Math.random() returning
					// 0.5, for example, gives 6. The same index is stored as pIndex.
					// Common.circle_name must have at least 12 entries.
					int pIndex = (int)(Math.random() * 12);
					aComment.put("name", Common.circle_name[pIndex]);
					aComment.put("pIndex", pIndex);
					aComment.put("content", input_et.getText().toString());
					aComment.saveInBackground(new SaveCallback(){
						@Override
						public void done(AVException theAVException) {
							if(pv.isShowing){
								pv.dismiss();
							}
							if(theAVException != null){
								Log.i("aComment", "aComment  上传失败,info : " + theAVException.toString()); 
								ZMToast.info(PublishComments_Activity.this, "哇哦，网络有点不给力");
							}else{
								// Counted once the comment is saved, before the post's counter is
								// updated.
								publish_num = publish_num + 1;
								AVQuery<AVObject> query = new AVQuery<AVObject>("Publish");  
							    query.getInBackground(publish_objectid, new GetCallback<AVObject>() {
							       public void done(AVObject theObject, AVException theAVException) {
							           if (theAVException == null) {
							               // Adds 1 to the post's comment_num on the server.
							               theObject.increment("comment_num");
							               theObject.saveInBackground(new SaveCallback(){
											@Override
											public void done(AVException theAVException) {
												if(theAVException == null){
													ZMToast.ok(PublishComments_Activity.this, "评论成功");
													input_et.setText("");
													// The input is cleared and the list reloaded only
													// after both saves succeed. If the counter save
													// fails, the input text stays.
													getCommentList();
												}else{
													Log.i("theObject", "Publish Save failed.");
													ZMToast.info(PublishComments_Activity.this, "哇哦，网络有点不给力");
												}
											}
							               } );
							           } else {
							        	   ZMToast.info(PublishComments_Activity.this, "哇哦，网络有点不给力");
							           }
							       }
							   });
							}
						}});
				}				
				break;
			}
			default: {
				break;
			}
			}
		}
	}
}
