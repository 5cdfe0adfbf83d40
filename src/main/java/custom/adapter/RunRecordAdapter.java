/*
 * Shows run records as list rows, one row per map, each with the record time, distance, duration
 * and calories. getView reuses recycled rows through a ViewHolder tag and formats the map's values
 * again on every bind.
 */
package custom.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlevio.sports.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import utility.TimeService;

/**
 * 自定义 Adapter
 */
public class RunRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<Map<String, Object>> dataList;

	public RunRecordAdapter(Activity activity, List<Map<String, Object>> list) {
		dataList = list;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; otherwise its cached ViewHolder
		// is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.runrecord_listview_item, null);
			holder = new ViewHolder();
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.mileage_tv = (TextView) convertView.findViewById(R.id.mileage_tv);
			holder.duration_tv = (TextView) convertView.findViewById(R.id.duration_tv);
			holder.cal_tv = (TextView) convertView.findViewById(R.id.cal_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = dataList.get(position);
		
		// 记录时间
		SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
		holder.time_tv.setText(format.format((Date) map.get("time")));
		
		// 行程
		DecimalFormat df = new DecimalFormat();
		String style = "0.00 km";
		df.applyPattern(style);
		// mileage is divided by 1000 and shown with two decimals; for example, 5234.0 becomes
		// "5.23 km". The value must be a Double.
		holder.mileage_tv.setText(df.format(((Double) map.get("mileage"))/1000));
		
		// 时长
		TimeService ts = new TimeService();
		// duration must be a boxed Long, because the Object is cast to long. The text comes from
		// TimeService.durationFromTimeinterval.
		holder.duration_tv.setText(ts.durationFromTimeinterval(((long) map.get("duration"))));
		
		// 运动量
		style = "0 kcal";
		// The same DecimalFormat gets a new pattern that rounds calories to a whole number; for
		// example, 312.6 shows as "313 kcal".
		df.applyPattern(style);
		holder.cal_tv.setText(df.format(((Double) map.get("calorie"))));

		return convertView;
	}

	static class ViewHolder {
		TextView time_tv;
		TextView mileage_tv;
		TextView duration_tv;
		TextView cal_tv;
	}
}
