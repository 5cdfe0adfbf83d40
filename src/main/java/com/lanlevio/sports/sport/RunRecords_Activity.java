/*
 * Lists this device's run records from the cloud "RunningRecord" class, with totals for count,
 * distance, duration and calories shown above the list. Records are matched by the "imei" string
 * saved in the "user_info" preferences. If no imei is saved, getRecordList asks for the
 * phone-state permission, and onRequestPermissionsResult stores the device id and calls
 * getRecordList again. Query results become maps in mapList, which RunRecordsAdapter shares. The
 * totals are recomputed after a full load and after a long-press delete. Tapping a row opens
 * RunDetail_Activity through its static fields, and the title bar's right button opens
 * RunParameter_Activity.
 */
package com.lanlevio.sports.sport;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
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
import com.lanlevio.sports.R;
import com.lanlevio.sports.ZMBase_Activity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utility.AppInfo;
import utility.NetworkService;
import utility.TimeService;

import widget.ProgressView;
import widget.ZMToast;

@SuppressLint("InflateParams")
public class RunRecords_Activity extends ZMBase_Activity
{
    /**
     * Summary labels for count, distance, duration and calories. They are set after a load and
     * again after each successful delete.
     */
    private TextView                        content1_tv;
    private TextView                        content2_tv;
    private TextView                        content3_tv;
    private TextView                        content4_tv;
    /**
     * Backing list for the adapter. Each map has "object_id", "time", "mileage", "duration" and
     * "calorie" keys, and both totals loops and the adapter cast those values to Double or Long.
     */
    private List<Map<String, Object>>       mapList;
    private RunRecordsAdapter               adapter         = null;

    /**
     * Progress indicator for the current cloud call. It is reassigned for each load or delete, and
     * a callback dismisses whichever indicator the field holds when that callback runs.
     */
    private ProgressView pv;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.runrecords_layout);

        RelativeLayout titlebar_Layout = (RelativeLayout)findViewById(R.id.runrecordlist_titlebar);

        TextView title_tw = (TextView)titlebar_Layout.findViewById(R.id.title_tw);
        title_tw.setText("运动记录");

        ButtonListener      theButtonListener   = new ButtonListener();

        Button back_btn = (Button)titlebar_Layout.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(theButtonListener);

        Button right_btn = (Button)titlebar_Layout.findViewById(R.id.right_btn);
        right_btn.setBackgroundResource(R.drawable.selector_titlebar_setting_bg);
        right_btn.setOnClickListener(theButtonListener);

        content1_tv     = (TextView)findViewById(R.id.content1_tv);
        content2_tv     = (TextView)findViewById(R.id.content2_tv);
        content3_tv     = (TextView)findViewById(R.id.content3_tv);
        content4_tv     = (TextView)findViewById(R.id.content4_tv);

        ListView runrecordlist_lv = (ListView)findViewById(R.id.runrecordlist_lv);

        mapList = new ArrayList<Map<String, Object>>();

        adapter = new RunRecordsAdapter(this, mapList);
        runrecordlist_lv.setAdapter(adapter);

        //点击查看记录详情
        runrecordlist_lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> map = mapList.get(position);
                if (map != null)
                {
                    // The detail screen is configured through static fields set before it starts,
                    // not through Intent extras: come_from is 1 and object_id is the record's
                    // cloud id.
                    RunDetail_Activity.come_from = 1;
                    RunDetail_Activity.object_id = (String)map.get("object_id");
                    Intent aIntent = new Intent(RunRecords_Activity.this, RunDetail_Activity.class);
                    startActivity(aIntent);
                }
            }
        });

        runrecordlist_lv.setOnItemLongClickListener(new ListView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The map and position are captured now and used later in the delete callback to
                // remove this row.
                final Map<String, Object> map = mapList.get(position);

                final AlertDialog dialog = new AlertDialog.Builder(RunRecords_Activity.this).show();

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View record_view = inflater.inflate(R.layout.dialog_view, null);

                dialog.getWindow().setContentView(record_view);

                TextView title_tw = (TextView)record_view.findViewById(R.id.title_tw);
                title_tw.setText("确定删除");

                TextView content_tw = (TextView)record_view.findViewById(R.id.content_tw);
                content_tw.setText("确定要删除这条记录吗？");

                Button cancel_btn = (Button)record_view.findViewById(R.id.cancel_btn);
                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                Button confirm_btn = (Button)record_view.findViewById(R.id.confirm_btn);
                confirm_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();

                        pv = new ProgressView(RunRecords_Activity.this, false);
                        pv.show();

                        // Deletes, in the background, the server records whose objectId equals
                        // this row's "object_id".
                        AVQuery<AVObject> query = new AVQuery<>("RunningRecord");
                        query.whereEqualTo("objectId", map.get("object_id"));
                        query.deleteAllInBackground(new DeleteCallback() {
                            @Override
                            public void done(AVException e) {

                                if (pv.isShowing)
                                    pv.dismiss();

                                if (e == null) {
                                    // The local row is removed only after the server reports
                                    // success, and on failure the list and totals are left
                                    // unchanged.
                                    mapList.remove(position);

                                    adapter.notifyDataSetChanged();

                                    // Totals are summed again from the remaining rows rather than
                                    // reduced by the deleted record's values.
                                    Double total_distance   = 0.0;
                                    Double total_calorie = 0.0;
                                    Long total_duration = 0L;
                                    Map<String, Object> tmp_map;
                                    for (int i = 0; i < mapList.size(); i ++)
                                    {
                                        tmp_map = mapList.get(i);
                                        total_distance += (Double)tmp_map.get("mileage");

                                        total_duration += (Long)tmp_map.get("duration");

                                        total_calorie += (Double)tmp_map.get("calorie");
                                    }

                                    // The formatting matches getRecordList, so both paths show the
                                    // same text for the same data.
                                    content1_tv.setText("总次数 " + mapList.size());
                                    DecimalFormat df = new DecimalFormat();
                                    String style = "0.00 km";
                                    df.applyPattern(style);
                                    content2_tv.setText("总里程 " + df.format(total_distance/1000));

                                    String durationString;
                                    TimeService timeService = new TimeService();
                                    durationString = timeService.durationFromTimeinterval(total_duration);
                                    content3_tv.setText("总时长 " + durationString + "  ");

                                    style = "0 kcal";
                                    df.applyPattern(style);
                                    content4_tv.setText("总卡路里 " + df.format(total_calorie) + "  ");

                                    ZMToast.ok(RunRecords_Activity.this, "删除成功");
                                }
                                else
                                {
                                    Log.i("RunRecord", "delete failed.");

                                    ZMToast.info(RunRecords_Activity.this, "网络不给力哦");
                                }
                            }
                        });
                    }
                });
                return true;
            }
        });




        // The connection is also checked inside getRecordList. Here an offline start only skips
        // the load, so the screen opens with empty totals and no message.
        Boolean         isConnected   = (new NetworkService()).isConnectedToInternet(this);
        if (isConnected)
            getRecordList();
    }

    /**
     * Loads this device's records and replaces mapList and the totals. An empty imei starts the
     * permission request instead, and the load is retried from onRequestPermissionsResult once the
     * request is granted.
     */
    void getRecordList() {
        Boolean         isConnected   = (new NetworkService()).isConnectedToInternet(this);
        if (!isConnected)
            ZMToast.info(RunRecords_Activity.this, "网络不给力哦");
        else {
            SharedPreferences userInfo = this.getSharedPreferences("user_info", MODE_PRIVATE);
            String dimei = userInfo.getString("imei", "");
            if (dimei.length() > 0) {
                //去取跑步记录
                pv = new ProgressView(this, false);
                pv.show();
                AVQuery<AVObject> query = new AVQuery<>("RunningRecord");
                query.whereEqualTo("imei", dimei);
                query.orderByDescending("createdAt");
                // At most 1000 records, newest first by createdAt, are fetched, so the list and
                // totals cover only those.
                query.setLimit(1000);
                query.findInBackground(new FindCallback<AVObject>() {
                    public void done(List<AVObject> avObjects, AVException e) {

                        if (pv.isShowing)
                            pv.dismiss();

                        if (e == null) {
                            //查询成功时刷新列表与统计
                            mapList.clear();

                            double total_distance = 0;
                            double total_calorie = 0;
                            long total_duration = 0L;
                            for (int i = 0; i < avObjects.size(); i++) {
                                AVObject object = avObjects.get(i);

                                Map<String, Object> map = new HashMap<>();

                                map.put("object_id", object.getObjectId());
                                map.put("time", object.getDate("begin_time"));
                                map.put("mileage", object.getDouble("distance"));
                                map.put("duration", object.getLong("duration"));
                                map.put("calorie", object.getDouble("calorie"));

                                // Totals are summed from the server values as each row is built.
                                // For example, distances of 3000 and 2500 give 5500, shown as
                                // "5.50 km".
                                total_distance += object.getDouble("distance");
                                total_duration += object.getLong("duration");
                                total_calorie += object.getDouble("calorie");

                                mapList.add(map);
                            }

                            content1_tv.setText("总次数 " + avObjects.size());
                            DecimalFormat df = new DecimalFormat();
                            String style = "0.00 km";
                            df.applyPattern(style);
                            content2_tv.setText("总里程 " + df.format(total_distance / 1000));

                            String durationString;
                            TimeService timeService = new TimeService();
                            durationString = timeService.durationFromTimeinterval(total_duration);
                            content3_tv.setText("总时长 " + durationString + "  ");

                            style = "0 kcal";
                            df.applyPattern(style);
                            content4_tv.setText("总卡路里 " + df.format(total_calorie) + "  ");

                            adapter.notifyDataSetChanged();

                            // An empty result still resets the totals to zero before the hint
                            // toast appears.
                            if (avObjects.size() <= 0) {
                                Toast.makeText(RunRecords_Activity.this, "暂无记录，快开启运动生涯吧", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Log.i("RunningRecord", "error : " + e.getMessage());

                            ZMToast.info(RunRecords_Activity.this, "网络不给力哦");
                        }
                    }
                });
            } else {
                Toast.makeText(this, "未识别手机，请开启手机识别码权限", Toast.LENGTH_LONG).show();

                // onRequestPermissionsResult matches request code 201 to store the device id and
                // retry the load.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{android.Manifest.permission.READ_PHONE_STATE},
                        201);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 201)
        {
            // A denial or an empty result leaves the list empty with no further action.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                SharedPreferences userInfo = this.getSharedPreferences("user_info", MODE_PRIVATE);
                // Storing the device id under "imei" lets later loads skip the permission request
                // and query by that id.
                userInfo.edit().putString("imei", AppInfo.getDeviceId()).commit();

                getRecordList();
            }
        }
    }

    /**
     * Title bar clicks: back closes this screen, and the right button opens the run parameter
     * settings.
     */
    @SuppressLint("InflateParams")
    class ButtonListener implements View.OnClickListener
    {
        @Override
        public void onClick (View v)
        {
            Button 	btn = (Button)v;

            switch(btn.getId())
            {
                case R.id.back_btn:
                    finish();
                    break;

                case R.id.right_btn:
                     {
                        Intent aIntent = new Intent(RunRecords_Activity.this, RunParameter_Activity.class);
                        startActivity(aIntent);
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
