/*
 * Binds run records to list rows. Each element of the list is a map with "time" as a Date,
 * "mileage" and "calorie" as Doubles, and "duration" as a Long, and getView formats these into
 * four text views. RunRecords_Activity builds this adapter around its mapList, edits that list,
 * and then calls notifyDataSetChanged.
 */
package com.lanlevio.sports.sport;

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

class RunRecordsAdapter extends BaseAdapter
{
    /**
     * Holds the caller's list by reference, so the caller's additions and removals appear here
     * once notifyDataSetChanged is called.
     */
    private List<Map<String, Object>>    dataList;
    private LayoutInflater      inflater = null;

    RunRecordsAdapter (Activity theActivity, List<Map<String, Object>> list)
    {
        dataList = list;

        inflater = (LayoutInflater)theActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount ()
    {
        return dataList.size();
    }

    public Object getItem (int position)
    {
        return dataList.get(position);
    }

    public long getItemId (int position)
    {
        return position;
    }

    /**
     * Caches a row's text views in the row's tag, so that recycled rows skip findViewById.
     */
    private static class ViewHolder
    {
        TextView time_tv;
        TextView mileage_tv;
        TextView duration_tv;
        TextView cal_tv;
    }

    //优化加载
    @SuppressLint({ "InflateParams", "SimpleDateFormat" })
    public View getView (int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder; //避免重复加载数据
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.runrecord_list_item, null);

            holder = new ViewHolder();
            holder.time_tv              = (TextView)convertView.findViewById(R.id.time_tv);
            holder.mileage_tv           = (TextView)convertView.findViewById(R.id.mileage_tv);
            holder.duration_tv          = (TextView)convertView.findViewById(R.id.duration_tv);
            holder.cal_tv               = (TextView)convertView.findViewById(R.id.cal_tv);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder)convertView.getTag();

        // The casts below need the exact value types listed for each key, and any other type
        // throws ClassCastException.
        Map<String, Object> map = dataList.get(position);

        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        holder.time_tv.setText(dateFormat.format((Date)map.get("time")));

        DecimalFormat df = new DecimalFormat();
        String style = "0.00 km";
        df.applyPattern(style);
        // Mileage is divided by 1000 before the km pattern is applied, so 5234.0 becomes "5.23
        // km".
        holder.mileage_tv.setText(df.format(((Double)map.get("mileage"))/1000));

        String durationString;
        TimeService timeService = new TimeService();
        // Turning the duration value into text is left entirely to TimeService.
        durationString = timeService.durationFromTimeinterval((Long)map.get("duration"));

        holder.duration_tv.setText(durationString);

        // The same DecimalFormat is reused with a new pattern. Calories are rounded to whole
        // numbers, so 312.6 shows as "313 kcal".
        style = "0 kcal";
        df.applyPattern(style);
        holder.cal_tv.setText(df.format(((Double)map.get("calorie"))));

        return convertView;
    }
}
