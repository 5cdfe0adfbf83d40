/*
 * Shows four body settings for the runner in a list, and lets the user change each one through a
 * picker dialog anchored to the bottom of the screen. onCreate reads the saved values from the
 * "user_info" preferences into mapList, using defaults where nothing is saved, and MoreAdapter
 * renders that list. Tapping a row fills a PickerView according to the row's position. Each pick
 * overwrites the shared selectvalue field, and confirm writes it back to the same preferences
 * before replacing that row's map and refreshing the adapter. The row position ties together the
 * order of item_resource, the picker range and the preference key.
 */
package com.lanlevio.sports.sport;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevio.sports.R;
import com.lanlevio.sports.ZMBase_Activity;
import com.lanlevio.sports.more.MoreAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import widget.PickerView;

public class RunParameter_Activity  extends ZMBase_Activity
{
    /**
     * Row data for MoreAdapter: each map holds a "title" and a "detail" string, in item_resource
     * order, and the dialog's confirm handler replaces a row in place by its position.
     */
    private List<Map<String, String>>       mapList;
    private MoreAdapter                     adapter         = null;
    /**
     * Row titles. Each entry's index is the position that the click and confirm handlers use to
     * choose the picker range and the preference key, so reordering this array needs the same
     * change in both handlers.
     */
    private String[]                        item_resource   = {"性别", "年龄","身高", "体重"};

    /**
     * Value chosen in the open picker dialog. It is seeded with a default when a dialog opens,
     * overwritten on each picker selection and read by confirm. For positions 1 to 3 it must be a
     * whole-number string, because confirm parses it with Integer.valueOf.
     */
    private String                          selectvalue;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.runparameter_layout);

        RelativeLayout titlebar_Layout = (RelativeLayout)findViewById(R.id.runparameter_titlebar);

        TextView title_tw = (TextView)titlebar_Layout.findViewById(R.id.title_tw);
        title_tw.setText("跑步参数");

        ButtonListener      theButtonListener   = new ButtonListener();

        Button back_btn = (Button)titlebar_Layout.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(theButtonListener);

        Button right_btn = (Button)titlebar_Layout.findViewById(R.id.right_btn);
        right_btn.setVisibility(View.GONE);

        ListView runparameter_lv = (ListView)findViewById(R.id.runparameter_lv);

        mapList = new ArrayList<Map<String, String>>();

        //根据所需要的参数项填充数据到list中
        Map<String, String> map;
        for(int i = 0; i < item_resource.length; i++)
        {
            map = new HashMap<String, String>();

            map.put("title", item_resource[i]);

            // The "user_info" file is also where RunRecords_Activity keeps the "imei" value.
            SharedPreferences  userInfo = this.getSharedPreferences("user_info", MODE_PRIVATE);
            // Defaults apply only when the key is absent, so a fresh install shows 28, "178 cm"
            // and "68 kg". The unit suffixes are added for display only; height and weight are
            // stored as plain ints.
            if (i == 0)
                map.put("detail", userInfo.getString("gender", "男"));
            else if (i == 1)
                map.put("detail", "" + userInfo.getInt("age", 28));
            else if (i == 2)
                map.put("detail", userInfo.getInt("height", 178) + " cm");
            else if (i == 3)
                map.put("detail", userInfo.getInt("weight", 68) + " kg");
            else
                map.put("detail",  "");
            mapList.add(map);
        }

        adapter = new MoreAdapter(this, mapList);
        runparameter_lv.setAdapter(adapter);

        runparameter_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressLint("InflateParams")
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {

                // The dialog is shown first, and then its window's content is replaced by the
                // custom picker layout and restyled.
                final AlertDialog dialog = new AlertDialog.Builder(RunParameter_Activity.this).show();

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View select_view = inflater.inflate(R.layout.select_item_view, null);

                dialog.getWindow().setContentView(select_view);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//去边框
                dialog.getWindow().setGravity(Gravity.BOTTOM);		//设置Dialog位置

                //设置dialog的大小
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width    = WindowManager.LayoutParams.MATCH_PARENT;			//设置dialog的宽度占满屏幕
                lp.height   = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);

                dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);

                dialog.setCanceledOnTouchOutside(true);

                PickerView item_pv = (PickerView)select_view.findViewById(R.id.item_pv);
                List<String> data = new ArrayList<String>();
                // Picker ranges end one below the loop bound: age runs 10 to 109, height 50 to 229
                // and weight 20 to 229. Any other position leaves the data list empty.
                if(position == 0)
                {
                    data.add("女");
                    data.add("男");
                    data.add("保密");
                }
                else if(position == 1)
                {
                    for (int i = 10; i < 110; i++)
                        data.add("" + i);
                }
                else if(position == 2)
                {
                    for (int i = 50; i < 230; i++)
                        data.add("" + i);
                }
                else if(position == 3)
                {
                    for (int i = 20; i < 230; i++)
                        data.add("" + i);
                }
                item_pv.setData(data);
                // Seeds selectvalue so that confirming without touching the picker still writes a
                // value. The setSelected indexes match these seeds: index 18 of 10..109 is 28,
                // index 128 of 50..229 is 178, and index 48 of 20..229 is 68.
                if(position == 0)
                    selectvalue = "男";
                if(position == 1)
                {
                    selectvalue = "28";
                    item_pv.setSelected(18);
                }
                else if(position == 2)
                {
                    selectvalue = "178";
                    item_pv.setSelected(128);
                }
                else if(position == 3)
                {
                    selectvalue = "68";
                    item_pv.setSelected(48);
                }

                // Each selection replaces selectvalue with the picker's text, which for positions
                // 1 to 3 is a bare number with no unit.
                item_pv.setOnSelectListener(new PickerView.onSelectListener() {

                    @Override
                    public void onSelect(String text) {
                        selectvalue = text;
                    }
                });

                TextView cancel_tv = (TextView)select_view.findViewById(R.id.cancel_tv);
                cancel_tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
                TextView confirm_tv = (TextView)select_view.findViewById(R.id.confirm_tv);
                confirm_tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Stores selectvalue under this row's key and then builds a fresh row map.
                        // For height and weight the unit is appended only after the int is saved,
                        // so "180" is stored as 180 and shown as "180 cm".
                        dialog.dismiss();

                        Map<String, String> map = new HashMap<String, String>();
                        SharedPreferences  userInfo = getSharedPreferences("user_info", MODE_PRIVATE);

                        if (position == 0) {
                            map.put("title", "性别");
                            // commit() writes to storage synchronously on the UI thread before the
                            // row is redrawn.
                            userInfo.edit().putString("gender", selectvalue).commit();
                        }
                        else if (position == 1) {
                            map.put("title", "年龄");
                            userInfo.edit().putInt("age", Integer.valueOf(selectvalue)).commit();
                        }
                        else if (position == 2) {
                            map.put("title", "身高");
                            userInfo.edit().putInt("height", Integer.valueOf(selectvalue)).commit();
                            selectvalue = selectvalue + " cm";
                        }
                        else if (position == 3) {
                            map.put("title", "体重");
                            userInfo.edit().putInt("weight", Integer.valueOf(selectvalue)).commit();
                            selectvalue = selectvalue + " kg";
                        }
                        map.put("detail",  selectvalue);

                        // Replacing the map at the same position keeps the row order that the
                        // click handler relies on, and notifyDataSetChanged makes the list redraw
                        // that row.
                        mapList.set(position, map);
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        });
    }

    /**
     * Handles title bar clicks. Only back_btn is wired to it here, and that button closes the
     * screen.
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
            }
        }
    }
}
