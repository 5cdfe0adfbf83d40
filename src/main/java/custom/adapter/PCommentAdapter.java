/*
 * Turns a list of comment maps into rows showing the commenter's portrait, name, posting time and
 * text. getView inflates the row layout only when no recycled view is offered, and caches the four
 * child views in a ViewHolder stored as the view's tag, so later binds skip findViewById. Each map
 * must carry an Integer "pIndex" indexing Common.circle_portrait, CharSequence "name" and
 * "content", and a Date "time".
 */
package custom.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.sports.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import utility.Common;

/**
 * 评论列表 Adapter
 */
@SuppressLint("SimpleDateFormat")
public class PCommentAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<Map<String, Object>> dataList;

	public PCommentAdapter(Activity theActivity, List<Map<String, Object>> list) {
		dataList = list;
		inflater = (LayoutInflater) theActivity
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
		// The position serves as the id, so ids do not follow an item when the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the root's layout parameters from the layout file
			// are not applied.
			convertView = inflater.inflate(R.layout.publishcomment_list_item, null);
			holder = new ViewHolder();
			holder.portrait_iv = (ImageView) convertView.findViewById(R.id.portrait_iv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = dataList.get(position);

		// 头像
		int pIndex = (Integer) map.get("pIndex");
		// pIndex picks a drawable from Common.circle_portrait, and a value outside that array's
		// range throws.
		holder.portrait_iv.setImageResource(Common.circle_portrait[pIndex]);

		// 昵称
		holder.name_tv.setText((CharSequence) map.get("name"));

		// 评论时间
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Prints the date with a 24-hour clock and seconds in the device's default time zone, for
		// example 2024-03-05 14:07:09.
		holder.time_tv.setText(format.format((Date) map.get("time")));

		// 评论内容
		holder.content_tv.setText((CharSequence) map.get("content"));

		return convertView;
	}

	/**
	 * Holds a row's child views so that a recycled row is rebound without looking them up again.
	 */
	static class ViewHolder {
		ImageView portrait_iv;
		TextView name_tv;
		TextView time_tv;
		TextView content_tv;
	}
}
