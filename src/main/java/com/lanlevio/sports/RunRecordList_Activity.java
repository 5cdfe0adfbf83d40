/*
 * Shows the running records stored for this device in the RunningRecord cloud class, with totals
 * for count, distance, duration and calories above the list. onCreate wires the title bar, list
 * and adapter. When a network is found, it shows the progress view and calls getRecordList, whose
 * callback fills the shared mapList and the four summary views. A tap opens the detail screen for
 * that row through static fields on RunDetail_Activity. A long press asks for confirmation,
 * deletes the record remotely, drops its row and recomputes the totals from the rows left. The
 * adapter and both handlers share mapList, and each change to it is followed by
 * notifyDataSetChanged.
 */
package com.lanlevio.sports;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;

import custom.adapter.RunRecordAdapter;
import widget.ProgressView;
import widget.ZMToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utility.NetworkService;
import utility.TimeService;

@SuppressLint("InflateParams") public class RunRecordList_Activity extends ZMBase_Activity {
	private TextView content1_tv,content2_tv,content3_tv,content4_tv;
	private ListView runrecordlist_lv;
	/**
	 * One map per record with keys object_id, time, mileage (Double), duration (Long) and calorie
	 * (Double), built in getRecordList; the adapter holds this same instance, so edits show once
	 * it is notified.
	 */
	private List<Map<String,Object>> mapList;
	private RunRecordAdapter adapter = null;
	/**
	 * Created just before each remote call and dismissed in its callback; getRecordList is only
	 * called after onCreate has set it, which its isShowing checks rely on.
	 */
	private ProgressView pv;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.runrecordlist_layout);
        
        RelativeLayout titlebar_Layout = (RelativeLayout)findViewById(R.id.runrecordlist_titlebar);
    	TextView title_tw = (TextView)titlebar_Layout.findViewById(R.id.title_tw);
    	title_tw.setText("运动记录");
    	ButtonListener theButtonListener = new ButtonListener();
    	Button back_btn = (Button)titlebar_Layout.findViewById(R.id.back_btn);
    	back_btn.setOnClickListener(theButtonListener);
    	Button right_btn = (Button)titlebar_Layout.findViewById(R.id.right_btn);
    	right_btn.setBackgroundResource(R.drawable.selector_titlebar_setting_bg);
    	right_btn.setOnClickListener(theButtonListener);
    	
    	content1_tv = (TextView)findViewById(R.id.content1_tv);
    	content2_tv = (TextView)findViewById(R.id.content2_tv);
    	content3_tv = (TextView)findViewById(R.id.content3_tv);
    	content4_tv = (TextView)findViewById(R.id.content4_tv);
    	runrecordlist_lv = (ListView)findViewById(R.id.runrecordlist_lv);
    	
    	// The list must exist before the adapter is built, because the adapter is handed this
    	// instance rather than a copy.
    	mapList = new ArrayList<Map<String,Object>>();	
        adapter = new RunRecordAdapter(this,mapList);
        runrecordlist_lv.setAdapter(adapter);
        
        runrecordlist_lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        		// arg2 is the tapped row's position, which indexes mapList in the order the
        		// adapter shows it.
        		Map<String,Object> map = mapList.get(arg2);
        		if(map!=null)
        		{
        			// Both static fields are set before startActivity, so they hold this row's
        			// values when the detail screen starts.
        			RunDetail_Activity.come_from = 1;
        			RunDetail_Activity.object_id = (String)map.get("object_id");
        			Intent aIntent = new Intent(RunRecordList_Activity.this,RunDetail_Activity.class);
        			startActivity(aIntent);
        		}
        	}
        });
        
        runrecordlist_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				// The map and position are captured as finals so the delete callback, which runs
				// later, acts on the row chosen at long-press time.
				final Map<String,Object> map = mapList.get(arg2);
				final AlertDialog dialog = new AlertDialog.Builder(RunRecordList_Activity.this).show();
		        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		        View record_view = inflater.inflate(R.layout.dialog_view, null);
		        dialog.getWindow().setContentView(record_view);
		        ((TextView)record_view.findViewById(R.id.title_tw)).setText("确定删除");
		        ((TextView)record_view.findViewById(R.id.content_tw)).setText("确定要删除这条记录吗？");
		        Button cancel_btn = (Button)record_view.findViewById(R.id.cancel_btn);
		        cancel_btn.setOnClickListener(new View.OnClickListener() {  
		            public void onClick(View v) {
		            	dialog.dismiss();
		            }
		        });
		        Button confirm_btn = (Button)record_view.findViewById(R.id.confirm_btn);
		        confirm_btn.setOnClickListener(new View.OnClickListener() {  
		            public void onClick(View v) {
		            	dialog.dismiss();
		            	pv = new ProgressView(RunRecordList_Activity.this,false);
		            	pv.show();
		            	// Matching on objectId selects this one record; deleteAllInBackground
		            	// removes it off the UI thread and reports the outcome through done.
		            	AVQuery<AVObject> query = new AVQuery<AVObject>("RunningRecord");
		            	query.whereEqualTo("objectId",map.get("object_id"));
		        		query.deleteAllInBackground(new DeleteCallback() {
	
		        			public void done(com.avos.avoscloud.AVException arg0) {
		        				if(pv.isShowing)
		        					pv.dismiss();
		        				if(arg0==null)
		        				{
		        					// The row is removed by position only after the server
		        					// confirms, so a failed delete leaves the list and totals
		        					// unchanged.
		        					mapList.remove(arg2);
		        					adapter.notifyDataSetChanged();
		        					
		        					// Totals are summed again from the remaining rows rather than
		        					// adjusted; the casts match the boxed types stored in
		        					// getRecordList, e.g. mileages 1500.0 and 2300.0 give 3800.0,
		        					// shown as "3.80 km".
		        					Double total_distance = 0.0;
		        					Double total_calorie = 0.0;
		        					Long total_duration = 0L;
		        					for(int i=0;i<mapList.size();i++)
		        					{
		        						Map<String,Object> theMap = mapList.get(i);
		        						total_distance += (Double)theMap.get("mileage");
		        						total_duration += (Long)theMap.get("duration");
		        						total_calorie += (Double)theMap.get("calorie");
		        					}
		        					content1_tv.setText("总次数 "+mapList.size());
		        					DecimalFormat df = new DecimalFormat();
		        					String style = "0.00 km";//定义要显示的数字的格式
		        					df.applyPattern(style);// 将格式应用于格式化器 
		        					content2_tv.setText("总里程  "+df.format((total_distance)/1000));
		        					
		        					content3_tv.setText("总时长 "+new TimeService().durationFromTimeinterval(total_duration)+"  ");
		        					
		        					// The "0 kcal" pattern drops decimals, so a total of 123.6 is
		        					// shown as "124 kcal".
		        					style= "0 kcal";
		        					df.applyPattern(style);// 将格式应用于格式化器 
		        					content4_tv.setText("总卡路里 "+df.format(total_calorie)+"    ");
		        					ZMToast.ok(RunRecordList_Activity.this, "删除成功");
		        				}
		        				else
		        				{
		        					Log.i("RunRecord","delete failed.");
		        					ZMToast.info(RunRecordList_Activity.this, "哇哦，网络有点不给力");
		        				}
		        			}
		        		});
		            }
		        });
				// Returning true consumes the long press, so the item click listener does not also
				// open the detail screen.
				return true;
			}
        });
        
    	
        // When offline, nothing is fetched and no progress view is created, so the list stays
        // empty.
        Boolean isConnected = new NetworkService().isConnectedToInternet(this);
		if(isConnected)
		{
			pv = new ProgressView(this,false);
			pv.show();
			getRecordList();
		}
    }
    
    /**
     * Checks the network again; if it is gone, it dismisses the progress view from onCreate and
     * shows a prompt. Otherwise, it queries this device's records and rebuilds the list and totals
     * in the callback.
     */
    void getRecordList()
    {
    	Boolean isConnected = new NetworkService().isConnectedToInternet(this);
    	if(!isConnected)
    	{
    		if(pv.isShowing)
    			pv.dismiss();
    		ZMToast.info(this, "哇哦，网络不给力，看看有木有连网");
    	}
    	else
    	{
    		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
        	// A missing imei entry yields an empty string, and the query then matches records
        	// whose imei equals that value.
        	String dimei = sp.getString("imei", "");
    		AVQuery<AVObject> query = new AVQuery<AVObject>("RunningRecord");
        	query.whereEqualTo("imei", dimei); 
        	// Rows come newest first and at most 1000 are fetched, so the list and all four totals
        	// cover only those rows.
        	query.orderByDescending("createdAt");
        	query.setLimit(1000);
        	query.findInBackground(new FindCallback<AVObject>() {
    		    public void done(List<AVObject> avObjects, AVException e) {
    		    	if(pv.isShowing)
    					pv.dismiss();
    		        if (e == null) {
    		        	// The list is cleared only on success, so a failed query keeps the rows
    		        	// already shown.
    		        	mapList.clear();
    		        	
    		        	double total_distance = 0;
    		        	double total_calorie = 0;
    		        	long total_duration = 0;
    		        	for(int i=0;i<avObjects.size();i++)
    		        	{
    		        		AVObject object = avObjects.get(i);
    		        		Map<String,Object> map = new HashMap<String,Object>();
    		        		map.put("object_id", object.getObjectId());
    		        		map.put("time", object.getDate("begin_time"));
    		        		map.put("mileage", object.getDouble("distance"));
    		        		map.put("duration", object.getLong("duration"));
    		        		map.put("calorie", object.getDouble("calorie"));
    		        		// Totals are summed in the same pass that builds the rows, so they
    		        		// always describe exactly the rows added.
    		        		total_distance += object.getDouble("distance");
    		        		total_duration += object.getLong("duration");
    		        		total_calorie += object.getDouble("calorie");
    		        		mapList.add(map);
    		        	}
    		        	content1_tv.setText("总次数 "+avObjects.size());
    		        	DecimalFormat df = new DecimalFormat();
    					String style = "0.00 km";//定义要显示的数字的格式
    					df.applyPattern(style);// 将格式应用于格式化器 
    		        	// Distance is divided by 1000 for the km label, e.g. a total of 4200 shows
    		        	// as "4.20 km".
    		        	content2_tv.setText("总里程  "+df.format((total_distance)/1000));
    		        	
    		        	content3_tv.setText("总时长 "+new TimeService().durationFromTimeinterval(total_duration)+"  ");
    		        	
    		        	style= "0 kcal";
    					df.applyPattern(style);// 将格式应用于格式化器 
    		        	content4_tv.setText("总卡路里 "+df.format(total_calorie)+"    ");
    		        	adapter.notifyDataSetChanged();
    		        	// An empty result still clears the list and sets every total to zero
    		        	// before the prompt appears.
    		        	if(avObjects.size()<=0)
    		        	{
    		        		Toast.makeText(RunRecordList_Activity.this, "暂无记录，快开启你的运动生涯吧", Toast.LENGTH_SHORT).show();
    		        	}
    		        } else {
    		            Log.i("RunningRecord","查询错误: " + e.getMessage());
    		            ZMToast.info(RunRecordList_Activity.this, "哇哦，网络有点不给力");
    		        }
    		    }
    		});
    	}
    }
    
    
    /**
     * The back button closes this screen, and the right title-bar button opens
     * RunParameter_Activity.
     */
    @SuppressLint("InflateParams") class ButtonListener implements View.OnClickListener
    {
		@Override
		public void onClick(View v) {
			Button btn = (Button)v;
			switch(btn.getId())
			{
				case R.id.back_btn:
					finish(); 
					break;
				case R.id.right_btn:
					Intent aIntent = new Intent(RunRecordList_Activity.this,RunParameter_Activity.class);
					startActivity(aIntent);
					break;
			}
		}
    }
}
