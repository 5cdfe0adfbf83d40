/*
 * Builds a settings-style list screen and acts on each tapped row by its position: rows 0 to 3 and
 * 5 open other activities, row 4 checks a cloud VersionInfo record and may download and install a
 * newer APK, row 6 opens a share panel, and row 7 clears cache folders. onCreateView fills mapList
 * from item_resource and hands it to MoreAdapter, so list positions and array indexes must stay
 * aligned. The upgrade path stores the chosen file in apkFile, and onRequestPermissionsResult
 * calls downloadFile with it when request 301 is granted. Activity results are passed on to
 * UMShareAPI.
 */
package com.lanlevio.sports.more;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.ProgressCallback;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.lanlevio.sports.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utility.Common;
import utility.Utilities;

import widget.ProgressView;
import widget.ZMToast;

public class More_Fragment extends Fragment {

    /**
     * Kept as a field so the clear-cache callback can call notifyDataSetChanged after replacing a
     * row.
     */
    private MoreAdapter adapter = null;
    /**
     * One map per row with "title" and "detail" keys; row 7 is replaced in place after the cache
     * is cleared.
     */
    private List<Map<String, String>> mapList;
    /**
     * Array order defines the click positions in the switch below, and onCreateView gives index 4
     * and index 7 special detail text, so reordering entries changes behaviour.
     */
    String[] item_resource = new String[]{"运动贴士", "美女鉴赏", "段子精选", "关于我们", "检查更新", "我要吐槽", "告诉朋友", "清除缓存"};
    /**
     * Stays empty if the package lookup fails, in which case row 4 shows just "V".
     */
    private String versionName = "";
    /**
     * Set when the user confirms an upgrade and read again by onRequestPermissionsResult.
     */
    AVFile apkFile;

    /**
     * Reads the installed version name once, before the view is built, for the row 4 detail text.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the fragment manager
        // attaches it.
        View root_view = inflater.inflate(R.layout.more_layout, container, false);

        // The shared title bar layout is reused here with both side buttons hidden, so only the
        // title shows.
        RelativeLayout titlebar_Layout = (RelativeLayout) root_view.findViewById(R.id.settings_titlebar);
        TextView title_textView = (TextView) titlebar_Layout.findViewById(R.id.title_tw);
        title_textView.setText("更多");
        Button back_btn = (Button) titlebar_Layout.findViewById(R.id.back_btn);
        back_btn.setVisibility(View.GONE);
        Button right_btn = (Button) titlebar_Layout.findViewById(R.id.right_btn);
        right_btn.setVisibility(View.GONE);

        ListView settings_lv = (ListView) root_view.findViewById(R.id.settings_lv);
        // A fresh list is built each time the view is created, so the cache size is measured again
        // on every rebuild.
        mapList = new ArrayList<Map<String, String>>();
        int count = item_resource.length;
        SharedPreferences sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // With the "displatAD" flag false, count becomes 7 and the last entry (index 7) is left
        // out, so the clear-cache row and its dialog cannot be tapped.
        Boolean displayAD = sp.getBoolean("displatAD", true);
        if (!displayAD)
            count = item_resource.length - 1;
        for (int i = 0; i < count; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("title", item_resource[i]);
            // Row 4 shows the version, for example versionName "1.3" gives "V1.3"; row 7 shows the
            // formatted size of the app cache folder, computed synchronously while the view is
            // created; every other row gets an empty detail.
            if (i == 4)
                map.put("detail", "V" + versionName);
            else if (i == 7) {
                String path = getActivity().getCacheDir().getAbsolutePath();
                String size = Utilities.formetFileSize(Utilities.getFolderSize(path));
                map.put("detail", size);
            } else
                map.put("detail", "");
            mapList.add(map);
        }

        adapter = new MoreAdapter(getActivity(), mapList);
        settings_lv.setAdapter(adapter);
        //为listView设置监听器
        settings_lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            @SuppressLint("InflateParams")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match item_resource indexes because the adapter list was built in the
                // same order.
                switch (position) {
                    case 0: {
                        Intent aIntent = new Intent(getActivity(), Tips_Activity.class);
                        startActivity(aIntent);

                        break;
                    }
                    case 1: {
                        Intent aIntent = new Intent(getActivity(), Goddess_Activity.class);
                        startActivity(aIntent);

                        break;
                    }
                    case 2: {
                        Intent aIntent = new Intent(getActivity(), Jokes_Activity.class);
                        startActivity(aIntent);

                        break;
                    }
                    case 3: {
                        Intent aIntent = new Intent(getActivity(), About_Activity.class);
                        startActivity(aIntent);

                        break;
                    }
                    case 4: {
                        final ProgressView pv = new ProgressView(getActivity(), "正在查询...", false);
                        pv.show();

                        AVQuery<AVObject> query = new AVQuery<AVObject>("VersionInfo");
                        // Fetches a single VersionInfo object by a fixed id; the callback runs
                        // later, after the fragment may have been detached.
                        query.getInBackground(Common.APP_versionInfo_objectID, new GetCallback<AVObject>() {
                            @SuppressLint("InflateParams")
                            public void done(final AVObject theObject, AVException e) {
                                // The progress view is dismissed first so it closes on success and
                                // on failure alike.
                                if (pv.isShowing)
                                    pv.dismiss();
                                // getActivity() returns null once the fragment is detached, and
                                // everything below needs it, so the result is dropped.
                                if (getActivity() == null)
                                    return;
                                if (e == null) {
                                    // Only a strictly higher cloud version code offers an upgrade:
                                    // for example latest_vcode 12 against installed 11 shows the
                                    // dialog, while 11 against 11 shows the up-to-date toast.
                                    int vCode = theObject.getInt("latest_vcode");
                                    try {
                                        int versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
                                        if (vCode > versionCode) {
                                            final String vName = theObject.getString("latest_vname");
                                            String vInfo = theObject.getString("info");

                                            // show() runs first so the dialog's window exists; its
                                            // content is then replaced with the custom dialog
                                            // layout.
                                            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).show();
                                            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                            View record_view = layoutInflater.inflate(R.layout.dialog_view, null);
                                            dialog.getWindow().setContentView(record_view);

                                            TextView title_tw = (TextView) record_view.findViewById(R.id.title_tw);
                                            title_tw.setText("发现新版本：V" + vName);
                                            TextView content_tw = (TextView) record_view.findViewById(R.id.content_tw);
                                            content_tw.setText(vInfo);

                                            Button cancel_btn = (Button) record_view.findViewById(R.id.cancel_btn);
                                            cancel_btn.setText("以后再说");
                                            cancel_btn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            Button confirm_btn = (Button) record_view.findViewById(R.id.confirm_btn);
                                            confirm_btn.setText("马上升级");
                                            confirm_btn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                    // Stored in the field so the download can be resumed
                                                    // from the permission callback.
                                                    apkFile = theObject.getAVFile("installation_package");
                                                    // From Android M on, a missing storage permission
                                                    // triggers a request with code 301 and the download
                                                    // is not started here; otherwise, or below M, the
                                                    // download starts at once.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                                                            getActivity().requestPermissions(new String[]{
                                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 301);
                                                        else
                                                            downloadFile(apkFile);
                                                    } else
                                                        downloadFile(apkFile);
                                                }
                                            });
                                        } else {
                                            ZMToast.ok(getActivity(), "当前已是最新版本");
                                        }
                                    } catch (PackageManager.NameNotFoundException e1) {
                                        e1.printStackTrace();
                                    }
                                } else{
                                    // Any query error lands here: a toast for the user and the
                                    // message in the log.
                                    ZMToast.info(getActivity(), "网络不给力哦");
                                    Log.i("checkVersion", "error: " + e.getMessage());
                                }
                            }
                        });
                        break;
                    }
                    case 5: {
                        Intent aIntent = new Intent(getActivity(), Feedback_Activity.class);
                        startActivity(aIntent);

                        break;
                    }
                    case 6: {
                        //6.0动态权限
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            List<String> permissions = new ArrayList<String>();
                            if (ActivityCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                            if (ActivityCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                            }
                            if (ActivityCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                permissions.add(Manifest.permission.CALL_PHONE);
                            }
                            if (ActivityCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.READ_LOGS) != PackageManager.PERMISSION_GRANTED) {
                                permissions.add(Manifest.permission.READ_LOGS);
                            }
                            if (ActivityCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                permissions.add(Manifest.permission.READ_PHONE_STATE);
                            }

                            if (ActivityCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                            }
                            if (ActivityCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.SET_DEBUG_APP) != PackageManager.PERMISSION_GRANTED) {
                                permissions.add(Manifest.permission.SET_DEBUG_APP);
                            }
                            if (ActivityCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.SYSTEM_ALERT_WINDOW) != PackageManager.PERMISSION_GRANTED) {
                                permissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
                            }
                            if (ActivityCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                                permissions.add(Manifest.permission.GET_ACCOUNTS);
                            }
                            if (ActivityCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.WRITE_APN_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
                                permissions.add(Manifest.permission.WRITE_APN_SETTINGS);
                            }

                            // No request is made when every permission is already granted.
                            if (permissions.size() > 0) {
                                ActivityCompat.requestPermissions(getActivity(),
                                        permissions.toArray(new String[permissions.size()]), 302);
                            }
                        }

                        // The platforms offered in the share panel, in display order.
                        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN,
                                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};
                        // Shares a web link card built from Common.App_Url with a title, thumbnail
                        // and description.
                        UMWeb web = new UMWeb(Common.App_Url);
                        web.setTitle("这个App还不错哦");//标题
                        web.setThumb(new UMImage(getActivity(), R.mipmap.logo_80));  //缩略图
                        web.setDescription("呼朋唤友场馆嗨，一个人则跑跑步，窝在家就看新闻、视频和运动圈，快来围观！");//描述

                        // Success and error results show toasts; start and cancel are left empty.
                        new ShareAction(getActivity()).setDisplayList(displaylist)
                                .withMedia(web)
                                .setCallback(new UMShareListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onResult(SHARE_MEDIA platform) {
                                        ZMToast.ok(getActivity(), "分享成功");
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA platform, Throwable t) {
                                        ZMToast.info(getActivity(), "分享出了点状况");
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA platform) {

                                    }
                                }).open();
                        break;
                    }
                    case 7: {
                        // Same dialog pattern as the upgrade prompt: show first, then swap in the
                        // custom layout.
                        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).show();
                        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View record_view = layoutInflater.inflate(R.layout.dialog_view, null);
                        dialog.getWindow().setContentView(record_view);
                        TextView title_tw = (TextView) record_view.findViewById(R.id.title_tw);
                        title_tw.setText("清除缓存");
                        TextView content_tw = (TextView) record_view.findViewById(R.id.content_tw);
                        content_tw.setText("确认要清除所有缓存图片吗？");

                        Button cancel_btn = (Button) record_view.findViewById(R.id.cancel_btn);
                        cancel_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        Button confirm_btn = (Button) record_view.findViewById(R.id.confirm_btn);
                        confirm_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Deletes both the app cache folder and Common.Main_Path, then
                                // re-reads the size 2000 ms later while the progress view stays
                                // up.
                                dialog.dismiss();
                                final ProgressView pv = new ProgressView(getActivity(), "正在清除...", false);
                                pv.show();
                                final String path = getActivity().getCacheDir().getAbsolutePath();
                                Utilities.deleteDiscCache(path);
                                Utilities.deleteDiscCache(Common.Main_Path);

                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        //execute the task
                                        if (pv.isShowing)
                                            pv.dismiss();
                                        // The delayed task may run after the fragment is detached,
                                        // so it stops once getActivity() is null.
                                        if (getActivity() == null)
                                            return;
                                        // Only the app cache folder is measured, since that is the
                                        // size row 7 displays.
                                        String size = Utilities.formetFileSize(Utilities.getFolderSize(path));
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("title", "清除缓存");
                                        map.put("detail", size);
                                        // Index 7 exists only when all eight entries were added,
                                        // which is the only case where this row could be tapped.
                                        mapList.set(7, map);
                                        adapter.notifyDataSetChanged();
                                        ZMToast.ok(getActivity(), "清除完成");
                                    }
                                }, 2000);
                            }
                        });
                        break;
                    }
                }
            }
        });

        return root_view;
    }

    /**
     * Shows a progress view and fetches the file bytes in the background; the progress callback
     * moves the bar, and the done callback writes the bytes to Common.Main_Path as iLoveSports.apk
     * and opens the installer for that same path and name, or shows a toast on error.
     */
    void downloadFile(AVFile file) {
        final ProgressView pv = new ProgressView(getActivity(), "努力下载中...", true);
        pv.show();
        file.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, AVException e) {
                // Jumps the bar to 100 before closing, whatever the last reported progress was.
                pv.setProgress(100);
                if (pv.isShowing)
                    pv.dismiss();
                // Once detached there is no context to write the file or start the installer with.
                if (getActivity() == null)
                    return;

                if (e == null) {
                    Utilities.byte2File(bytes, Common.Main_Path, "iLoveSports.apk");
                    Utilities.installApk(getActivity(), Common.Main_Path, "iLoveSports.apk");
                } else {
                    Toast.makeText(getActivity(), "网络不给力哦", Toast.LENGTH_SHORT).show();
                }
            }
        }, new ProgressCallback() {
            @Override
            public void done(Integer integer) {
                // Negative progress values are skipped, so the bar only receives 0 and above.
                if (integer >= 0)
                    pv.setProgress(integer);
            }
        });
    }

    /**
     * Passes every activity result on to UMShareAPI after the default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 301 with a first result of granted resumes the download of the stored
        // apkFile; an empty result array, a denial or any other request code does nothing.
        if (requestCode == 301 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadFile(apkFile);
        }
    }
}
