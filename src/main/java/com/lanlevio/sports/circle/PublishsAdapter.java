/*
 * Binds each post record of a feed to a list row and connects the row's buttons to the cloud
 * "Publish" class. getView reads the list of maps by position, and that list is shared with the
 * caller. The delete and praise callbacks change the same list and call notifyDataSetChanged, so
 * the list redraws. Each row map must carry every key read in getView, with int values for pIndex,
 * width, height, praise_num and comment_num. Image taps and comment taps open other screens by
 * writing static fields on the target activity before starting it, and the comment screen is
 * started for result with request code 20.
 */
package com.lanlevio.sports.circle;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.lanlevio.sports.R;
import com.lanlevio.sports.sport.ViewPager_Activity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import utility.Common;

import widget.ZMToast;

@SuppressLint("SimpleDateFormat")
class PublishsAdapter extends BaseAdapter
{
    /**
     * Used for inflation, preferences, dialogs, image loading and starting other screens; the
     * comment screen's result is delivered to this activity, not to the adapter.
     */
    private Activity activity;
    /**
     * Held by reference, not copied: the fragment fills this same list and the delete callback
     * removes entries from it, so both sides see one set of rows.
     */
    private List<Map<String, Object>> dataList;
    private LayoutInflater inflater = null;

    PublishsAdapter(Activity theActivity, List<Map<String, Object>> list)
    {
        activity = theActivity;
        dataList = list;
        inflater = (LayoutInflater)theActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
    {
        return dataList.size();
    }

    public Object getItem(int position)
    {
        return dataList.get(position);
    }

    public long getItemId(int position)
    {
        // The position is the id, so a row's id changes when a row above it is deleted.
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // holder stored in its tag, which avoids repeated findViewById calls while scrolling.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.publish_list_item, null);
            holder = new ViewHolder();

            holder.portrait_iv = (ImageView)convertView.findViewById(R.id.portrait_iv);
            holder.name_tv = (TextView)convertView.findViewById(R.id.name_tv);
            holder.time_tv = (TextView)convertView.findViewById(R.id.time_tv);
            holder.delete_btn = (Button)convertView.findViewById(R.id.delete_btn);

            holder.content_iv = (ImageView)convertView.findViewById(R.id.content_iv);
            holder.info_tv = (TextView)convertView.findViewById(R.id.info_tv);

            holder.praise_view = convertView.findViewById(R.id.praise_view);
            holder.praise_icon = (ImageView)convertView.findViewById(R.id.praise_icon);
            holder.praisenum_tv = (TextView)convertView.findViewById(R.id.praisenum_tv);

            holder.comment_view = convertView.findViewById(R.id.comment_view);
            holder.commentnum_tv = (TextView)convertView.findViewById(R.id.commentnum_tv);

            holder.share_view = convertView.findViewById(R.id.share_view);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // Every listener below is set again on each bind, because a recycled row would otherwise
        // keep closures over another position's map and object id.
        final Map<String, Object> map = dataList.get(position);

        final String object_id = (String)map.get("object_id");

        // pIndex indexes Common.circle_portrait directly, so it must be within that array's
        // bounds.
        int pIndex = (int)map.get("pIndex");
        holder.portrait_iv.setImageResource(Common.circle_portrait[pIndex]);
        holder.name_tv.setText((CharSequence)map.get("name"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        holder.time_tv.setText(format.format((Date)map.get("time")));

        // The delete button appears only when the post's imei equals the imei saved in the
        // user_info preferences, ignoring case. The length check stops a device with nothing saved
        // (the empty default) from matching a post whose imei is also empty.
        SharedPreferences userInfo = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String dimei = userInfo.getString("imei", "");
        String pimei = (String)map.get("pimei");
        if (dimei.equalsIgnoreCase(pimei) && dimei.length() > 0)
            holder.delete_btn.setVisibility(View.VISIBLE);
        else
            holder.delete_btn.setVisibility(View.GONE);
        holder.delete_btn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The dialog is shown first and its window content is then replaced with the
                // custom layout; the cancel and confirm handlers capture this dialog so they can
                // dismiss it.
                AlertDialog dialog = new AlertDialog.Builder(activity).show();
                LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") View record_view = inflater.inflate(R.layout.dialog_view, null);
                dialog.getWindow().setContentView(record_view);

                TextView title_tw = record_view.findViewById(R.id.title_tw);
                title_tw.setText("确定删除");
                TextView content_tw = record_view.findViewById(R.id.content_tw);
                content_tw.setText("确定要删除这张图片吗？");

                Button cancel_btn = record_view.findViewById(R.id.cancel_btn);
                cancel_btn.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }});
                Button confirm_btn = record_view.findViewById(R.id.confirm_btn);
                confirm_btn.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        // Deletes the records whose objectId matches this row. The row is removed
                        // from the shared list only on success, so it stays on screen when the
                        // network call fails.
                        AVQuery<AVObject> query = new AVQuery<AVObject>("Publish");
                        query.whereEqualTo("objectId", object_id);
                        query.deleteAllInBackground(new DeleteCallback(){
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    dataList.remove(map);
                                    notifyDataSetChanged();
                                } else {
                                    Log.i("Publish", "delete failed.");
                                    ZMToast.info(activity, "网络不给力哦");
                                }
                            }});
                    }});
            }});

        // Width and height are pixel sizes computed when the row map was built, so the image view
        // already has its final size while the placeholder shows.
        int width = (int)map.get("width");
        int height = (int)map.get("height");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        holder.content_iv.setLayoutParams(params);
        String url = (String)map.get("img_url");
        // The same drawable serves as placeholder during loading and as the image shown when
        // loading fails.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_img)
                .error(R.drawable.default_img);
        Glide.with(activity).load(url).apply(options).into(holder.content_iv);
        holder.content_iv.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A one-item list holding the full-size url is passed through static fields of
                // ViewPager_Activity, not intent extras, so both fields must be assigned before
                // startActivity; currentItem 0 selects that only image.
                List<String> urlList = new ArrayList<String>( );
                urlList.add((String)map.get("original_img_url"));
                ViewPager_Activity.imageUrlList = urlList;
                ViewPager_Activity.currentItem = 0;
                Intent aIntent = new Intent(activity, ViewPager_Activity.class);
                activity.startActivity(aIntent);
            }});

        holder.info_tv.setText((CharSequence)map.get("content"));

        int praise_num = (int)map.get("praise_num");
        holder.praisenum_tv.setText(""+praise_num);
        holder.praise_view.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Scales the praise icon from 0.8 to 1.6 times its size around its centre over 900
                // ms, giving feedback before the network round trip finishes.
                AnimationSet animationSet = new AnimationSet(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.6f, 0.8f, 1.6f,
                        Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
                scaleAnimation.setDuration(900);
                animationSet.addAnimation(scaleAnimation);
                holder.praise_icon.startAnimation(animationSet);

                // Fetches the current record, increments praise_num and saves it.
                // setFetchWhenSave(true) makes the save return the server's values, so the map
                // gets the server count, not a local guess. Example: the row shows 5, the fetch
                // returns 7, the increment saves 8, and the row then shows 8.
                AVQuery<AVObject> query = new AVQuery<AVObject>("Publish");
                query.getInBackground(object_id, new GetCallback<AVObject>() {
                    @Override
                    public void done(AVObject theObject, AVException e) {
                        if (e == null) {
                            theObject.increment("praise_num");
                            theObject.setFetchWhenSave(true);
                            theObject.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        map.put("praise_num", theObject.getInt("praise_num"));
                                        notifyDataSetChanged();
                                    } else {
                                        Log.i("theObject", "Save failed.");
                                        ZMToast.info(activity, "网络不给力哦");
                                    }
                                }});
                        } else
                            ZMToast.info(activity, "网络不给力哦");
                    }});
            }});

        int comment_num = (int)map.get("comment_num");
        holder.commentnum_tv.setText(""+comment_num);
        holder.comment_view.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The post id and row position go to PublishComments_Activity through static
                // fields. Request code 20 is the code that Publishs_Fragment.onActivityResult
                // checks, together with result code 21, to add new comments to this row's count.
                PublishComments_Activity.publish_objectid = object_id;
                PublishComments_Activity.position = position;
                Intent aIntent = new Intent(activity, PublishComments_Activity.class);
                activity.startActivityForResult(aIntent, 20);
            }});

        holder.share_view.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // On Android 6.0 and later, collects each listed permission that is not yet
                // granted and requests them together with request code 123. The request is
                // asynchronous, so the share panel below opens without waiting for the user's
                // answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    List<String> permissions = new ArrayList<String>();
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    {
                        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                    {
                        permissions.add(Manifest.permission.CALL_PHONE);
                    }
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_LOGS) != PackageManager.PERMISSION_GRANTED)
                    {
                        permissions.add(Manifest.permission.READ_LOGS);
                    }
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                    {
                        permissions.add(Manifest.permission.READ_PHONE_STATE);
                    }
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.SET_DEBUG_APP) != PackageManager.PERMISSION_GRANTED)
                    {
                        permissions.add(Manifest.permission.SET_DEBUG_APP);
                    }
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.SYSTEM_ALERT_WINDOW) != PackageManager.PERMISSION_GRANTED)
                    {
                        permissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
                    }
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
                    {
                        permissions.add(Manifest.permission.GET_ACCOUNTS);
                    }
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_APN_SETTINGS) != PackageManager.PERMISSION_GRANTED)
                    {
                        permissions.add(Manifest.permission.WRITE_APN_SETTINGS);
                    }
                    // No request is made when every listed permission is already granted.
                    if (permissions.size() > 0)
                    {
                        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 123);
                    }
                }

                // Shares img_url, which may be the scaled thumbnail, rather than original_img_url.
                // The panel offers five platforms; success and error are reported by toast, while
                // start and cancel are only logged.
                UMImage image = new UMImage(activity, (String)map.get("img_url"));
                SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};
                new ShareAction(activity).setDisplayList(displaylist)
                        .withMedia(image)
                        .setCallback(new UMShareListener()
                        {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {Log.i("---Publish"," ---onStart ");}
                            @Override
                            public void onResult(SHARE_MEDIA platform) {ZMToast.ok(activity, "分享成功");}
                            @Override
                            public void onError(SHARE_MEDIA platform, Throwable t) {ZMToast.info(activity, "分享出了点状况");}
                            @Override
                            public void onCancel(SHARE_MEDIA platform) {Log.i("---Publish", " ---onCancel ");}
                        }).open();
            }});

        return convertView;
    }

    /**
     * Caches a row's child views; one instance lives in the tag of each inflated row.
     */
    private static class ViewHolder
    {
        ImageView portrait_iv;
        TextView name_tv;
        TextView time_tv;
        Button delete_btn;

        ImageView content_iv;
        TextView info_tv;

        View praise_view;
        ImageView praise_icon;
        TextView praisenum_tv;

        View comment_view;
        TextView commentnum_tv;

        View share_view;
    }
}
