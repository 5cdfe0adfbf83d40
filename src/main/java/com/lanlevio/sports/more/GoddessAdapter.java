/*
 * Binds a JSON array of image records to grid cells, sizing each thumbnail to half the screen
 * width with its height scaled by the record's own aspect ratio. Glide loads the thumbnail with a
 * default image as placeholder and on error. A tap opens a full-screen pager over all records. The
 * array is the same object the owning activity fills, so the activity changes it in place and
 * calls notifyDataSetChanged to refresh the grid.
 */
package com.lanlevio.sports.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanlevio.sports.R;
import com.lanlevio.sports.sport.ViewPager_Activity;

import java.util.ArrayList;
import java.util.List;

import utility.Utilities;

class GoddessAdapter extends RecyclerView.Adapter<MyViewHolder> {
    private Activity activity;
    private LayoutInflater inflater = null;
    /**
     * Shared with Goddess_Activity, which clears and refills it; this class never reassigns it, so
     * getItemCount reflects the activity's latest contents.
     */
    private JSONArray dataArray;

    GoddessAdapter(Activity theActivity,
                   JSONArray array) {
        activity = theActivity;
        dataArray = array;
        inflater = (LayoutInflater) theActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return dataArray.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final JSONObject object = dataArray.getJSONObject(position);

        int width = object.getIntValue("mid_width");
        int height = object.getIntValue("mid_height");
        int screenWidth = Utilities.getScreen(activity).widthPixels;
        int w = screenWidth / 2;
        // Integer math: for a 1080-pixel screen and a 400x600 record, w = 540 and h = 600 * 540 /
        // 400 = 810. mid_width must be non-zero or the division throws.
        int h = height * w / width;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        holder.imageView.setLayoutParams(params);

        String url = object.getString("mid_url");
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_img)
                .error(R.drawable.default_img);
        Glide.with(activity).load(url).apply(options).into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the list from image_url rather than the mid_url thumbnails, and hands it
                // with the tapped position to ViewPager_Activity through static fields, which are
                // set before startActivity.
                List<String> urlList = new ArrayList<>();
                for (int i = 0; i < dataArray.size(); i++) {
                    urlList.add(dataArray.getJSONObject(i).getString("image_url"));
                }
                ViewPager_Activity.imageUrlList = urlList;
                ViewPager_Activity.currentItem = position;
                Intent aIntent = new Intent(activity, ViewPager_Activity.class);
                activity.startActivity(aIntent);
            }
        });

        holder.title_tv.setText(object.getString("title"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.goddess_grid_item, viewGroup, false);
        return new MyViewHolder(view);
    }
}
