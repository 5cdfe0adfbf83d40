/*
 * Lets the user view and edit four body settings (gender, age, height and weight) kept in the
 * user_info preferences. The list rows are built from the stored values, with fixed defaults when
 * nothing is stored. Tapping a row opens a bottom dialog with a picker whose current choice is
 * tracked in selectvalue. Confirming writes that choice to preferences and replaces the row in
 * place. The weight saved here is what RunDetail_Activity uses for its calorie estimate.
 */
package com.lanlevio.sports;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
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

import com.lanlevio.sports.more.MoreAdapter;
import widget.PickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RunParameter_Activity extends ZMBase_Activity {


	private MoreAdapter adapter = null;
	/**
	 * One map per row with "title" and "detail" keys, in item_resource order; confirming replaces
	 * the entry at the tapped position.
	 */
	private List<Map<String, String>> mapList;
	
	/**
	 * Shared by every dialog: preset when a dialog opens, updated by the picker, and read when
	 * confirm is pressed.
	 */
	private String selectvalue;
	
	private String[] item_resource = new String[]
            {
             "性别","年龄","身高","体重"
            };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.runparameter_layout);
		
		RelativeLayout titlebar_Layout = (RelativeLayout)findViewById(R.id.runparameter_titlebar);
		((TextView) titlebar_Layout.findViewById(R.id.title_tw)).setText("跑步参数");
		
		ButtonListener theButtonListener = new ButtonListener();
		
		Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(theButtonListener);
		Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
		right_btn.setVisibility(View.GONE);
		
		ListView runparameter_lv = (ListView)findViewById(R.id.runparameter_lv);
		
		mapList = new ArrayList<Map<String, String>>();
		// The row index decides which preference key is read, and the defaults 26, 175 and 65 are
		// shown when nothing is stored.
		for(int i=0; i<item_resource.length; i++)
		{
			Map<String,String> map = new HashMap<String,String>();
			map.put("title", item_resource[i]);
			
			SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
			if(i == 0)
			{
				map.put("detail", userInfo.getString("gender", "男"));
			}
			else if(i == 1)
			{
				map.put("detail", ""+userInfo.getInt("age", 26));
			}
			else if(i == 2)
			{
				map.put("detail", userInfo.getInt("height", 175) + " cm");
			}
			else if(i == 3)
			{
				map.put("detail", userInfo.getInt("weight", 65) + " kg");
			}
			else
			{
				map.put("detail", "");
			}
			mapList.add(map);
		}
		
		adapter = new MoreAdapter(this,mapList);
		runparameter_lv.setAdapter(adapter);
		
		
		runparameter_lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@SuppressLint("InflateParams")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				final AlertDialog dialog = new AlertDialog.Builder(RunParameter_Activity.this).show();   
				LayoutInflater inflater = (LayoutInflater)RunParameter_Activity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				View select_view = inflater.inflate(R.layout.select_item_view, null);
				
				dialog.getWindow().setContentView(select_view);
		        dialog.getWindow().setGravity(Gravity.BOTTOM);
		        WindowManager.LayoutParams param = dialog.getWindow().getAttributes();
		        param.width  = WindowManager.LayoutParams.MATCH_PARENT;
		        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
		        dialog.getWindow().setAttributes(param);
		        dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
		        dialog.setCanceledOnTouchOutside(true);
				
				PickerView item_pv = (PickerView)select_view.findViewById(R.id.item_pv);
				
				List<String> data = new ArrayList<String>();
				if(position == 0)
				{
					data.add("男");
					data.add("女");
					data.add("保密");
				}
				else if(position == 1)
				{
					// The picker ranges are age 10 to 109, height 50 to 229 and weight 20 to 229,
					// because the loop excludes the upper bound.
					for(int i=10; i<110; i++)
					{
						data.add(""+i);
					}
				}
				else if(position == 2)
				{
					for(int i=50; i<230; i++)
					{
						data.add(""+i);
					}
				}
				else if(position == 3)
				{
					for(int i=20; i<230; i++)
					{
						data.add(""+i);
					}
				}
				
				item_pv.setData(data);
				
				if(position == 0)
				{
					selectvalue = "女";
				}
				// Each preset index points at the preset string within its range: 26 − 10 = 16,
				// 175 − 50 = 125 and 65 − 20 = 45, so confirming without scrolling saves that
				// default rather than the stored value.
				if(position == 1)
				{
					selectvalue = "26";
					item_pv.setSelected(16);
				}
				else if(position == 2)
				{
					selectvalue = "175";
					item_pv.setSelected(125);
				}
				else if(position == 3)
				{
					selectvalue = "65";
					item_pv.setSelected(45);
				}
				
				// Scrolling overwrites selectvalue with the displayed text.
				item_pv.setOnSelectListener(new PickerView.onSelectListener() {
					
					@Override
					public void onSelect(String text) {
						selectvalue = text;
					}
				});
				
				TextView cancel_tv = (TextView)select_view.findViewById(R.id.cancel_tv);
				cancel_tv.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
					
				});
				
				TextView confirm_tv = (TextView)select_view.findViewById(R.id.confirm_tv);
				confirm_tv.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						
						Map<String,String> map = new HashMap<String,String>();
						SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
						
						// The number is parsed and committed before the unit suffix is appended,
						// because the suffix belongs only to the row text and would stop
						// Integer.valueOf from parsing it.
						if(position == 0)
						{
							map.put("title", "性别");
							userInfo.edit().putString("gender", selectvalue).commit();
						}
						else if(position == 1)
						{
							map.put("title", "年龄");
							userInfo.edit().putInt("age", Integer.valueOf(selectvalue)).commit();
						}
						else if(position == 2)
						{
							map.put("title", "身高");
							userInfo.edit().putInt("height", Integer.valueOf(selectvalue)).commit();
							selectvalue = selectvalue+" cm";
						}
						else if(position == 3)
						{
							map.put("title", "体重");
							userInfo.edit().putInt("weight", Integer.valueOf(selectvalue)).commit();
							selectvalue = selectvalue+" kg";
						}
						map.put("detail", selectvalue);
						
						// The new map replaces the row at the same position, and notifying the
						// adapter redraws the list.
						mapList.set(position, map);
						adapter.notifyDataSetChanged();
					}
				});
			}});
		
	}

	
	
	/**
	 * Only the back button has a case; the title bar's right button is hidden in onCreate.
	 */
	class ButtonListener implements View.OnClickListener
	{
		@SuppressLint("InflateParams")
		@Override
		public void onClick(View theButton) {
			
			Button theTempButton = (Button) theButton;
			
			switch(theTempButton.getId()){
			
			case R.id.back_btn:
			{
				finish();
			}break;
				
			default:break;
					
			}
		}
	}
}
