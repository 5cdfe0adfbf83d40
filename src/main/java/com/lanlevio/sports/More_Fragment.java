/*
 * Builds the "More" tab: a fixed list of menu rows whose taps open other screens, check a cloud
 * VersionInfo record and offer an APK update, open a share panel, or clear the app cache. onCreate
 * reads the installed versionName first, so onCreateView can show it on the update row. The rows
 * live in mapList, which MoreAdapter renders. The cache-clear path later replaces row 5 in that
 * same list and notifies the adapter, so row order and the click switch must stay aligned.
 * onActivityResult passes activity results on to the share SDK.
 */
package com.lanlevio.sports;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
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
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import com.lanlevio.sports.more.MoreAdapter;
import widget.ProgressView;
import widget.ZMToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utility.Common;
import utility.Utilities;

public class More_Fragment extends Fragment {
    /**
     * Kept as a field so the delayed cache-clear callback can call notifyDataSetChanged on it
     * after the rows change.
     */
    private MoreAdapter adapter = null;
    /**
     * One map per visible row, each holding the keys "title" and "detail". Index i here matches
     * ListView position i and the case i in onItemClick.
     */
    private List<Map<String, String>> mapList;
    /**
     * Row titles in display order: tips, about, update check, feedback, share, clear cache,
     * AD_Activity. A title's index is the click position handled by the switch below, and the last
     * entry is dropped when the ad flag is off.
     */
    String [] item_resource = {"运动贴士", "关于我们", "检查更新", "我要吐槽", "告诉朋友", "清除缓存", "饮水思源"};
    /**
     * Stays empty if the package lookup fails, and the update row then shows just "V".
     */
    private String versionName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragment onCreate runs after the fragment is attached, so getActivity() is available for
        // the package lookup. If the lookup fails, versionName keeps its empty default.
        try {
            versionName = this.getActivity().getPackageManager().
                    getPackageInfo(this.getActivity().getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.more_layout, container, false);

        // 自定义标题部分
        RelativeLayout titlebar_Layout = (RelativeLayout) root_view.findViewById(R.id.settings_titlebar);
        ((TextView) titlebar_Layout.findViewById(R.id.title_tw)).setText("更多");
        // This tab has no back or right action, so both title bar buttons are hidden.
        titlebar_Layout.findViewById(R.id.back_btn).setVisibility(View.GONE);
        titlebar_Layout.findViewById(R.id.right_btn).setVisibility(View.GONE);

        ListView settings_lv = (ListView) root_view.findViewById(R.id.settings_lv);
        mapList = new ArrayList<>();

        int count = item_resource.length;

        SharedPreferences shared_pref = this.getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Reads the key "displatAD" from the user_info preferences. With no stored value it
        // defaults to true, and all seven rows are shown.
        boolean displayAD = shared_pref.getBoolean("displatAD", true);

        // When the flag is false the last title is left out: 7 titles give count 6, so the
        // AD_Activity row is not built and case 6 is never reached.
        if (!displayAD) {
            count = item_resource.length -1;
        }

        for (int i=0; i<count; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("title", item_resource[i]);

            // Only rows 2 and 5 carry detail text. For example, a versionName of "1.2" shows as
            // "V1.2".
            if ( i==2 ) {
                // 检查更新
                map.put("detail", "V" + versionName);

            } else if ( i==5 ) {
                // Measures the app cache directory each time the view is created. getFolderSize
                // sizes the folder and formetFileSize turns that number into display text.
                String path = getActivity().getCacheDir().getAbsolutePath();
                String size = Utilities.formetFileSize(Utilities.getFolderSize(path));
                map.put("detail", size);

            } else {
                // Other rows get an empty detail, so every map holds both keys.
                map.put("detail", "");
            }

            mapList.add(map);
        }

        adapter = new MoreAdapter(getActivity(), mapList);
        settings_lv.setAdapter(adapter);
        settings_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position equals the index in item_resource, because the rows are built in that
                // order with nothing inserted.
                switch (position) {
                    case 0:         //      运动贴士
                        Intent aIntent1 = new Intent(getActivity(),
                                TipsList_Activity.class);
                        startActivity(aIntent1);

                        break;

                    case 1:         //      关于我们

                        Intent aIntent2 = new Intent(getActivity(),
                                About_Activity.class);
                        startActivity(aIntent2);


                        break;

                    case 2:         //      检查更新

                        // Progress indicator for the version query. The callback dismisses it
                        // first, whatever the result.
                        final ProgressView pv = new ProgressView(getActivity(), "正在查询...", false);
                        pv.show();

                        // Fetches one VersionInfo object by the fixed id in Common, and the result
                        // arrives on the callback below.
                        AVQuery<AVObject> query = new AVQuery<>("VersionInfo");

                        // 这个id是你更新表格中的版本号的id
                        query.getInBackground(Common.APP_versionInfo_objectID, new GetCallback<AVObject>() {
                            @SuppressLint("InflateParams")
                            @Override
                            public void done(final AVObject theObject, AVException e) {
                                if (pv.isShowing) {
                                    pv.dismiss();
                                }

                                // The callback can arrive after the fragment is detached. In that
                                // case getActivity() is null, and every later step needs it, so
                                // nothing more is done.
                                if (getActivity() == null) {
                                    return;
                                }

                                if (e == null) {
                                    // The server's latest_vcode is compared with the installed
                                    // versionCode, not with versionName. For example, 12 against
                                    // 11 offers the update, while 11 against 11 shows the
                                    // up-to-date toast.
                                    int vCode = theObject.getInt("latest_vcode");
                                    int versionCode;

                                    try {
                                        versionCode = getActivity().getPackageManager().
                                                getPackageInfo(getActivity().getPackageName(),0).versionCode;

                                        if( vCode > versionCode ) {
                                            // 发现新版本，提示用户更新
                                            String vName = theObject.getString("latest_vname");
                                            String vInfo = theObject.getString("info");

                                            // The window content is set only after show(), so the
                                            // custom dialog_view layout replaces the default
                                            // dialog body. Title, text and button labels are then
                                            // filled in by hand.
                                            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).show();
                                            LayoutInflater inflater = (LayoutInflater) getActivity().
                                                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                            View record_view = inflater.inflate(R.layout.dialog_view, null);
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
                                            confirm_btn.setText("现在更新");
                                            confirm_btn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();

                                                    // This new ProgressView shadows the outer pv. It
                                                    // tracks the download, and the progress callback
                                                    // below feeds it.
                                                    final ProgressView pv = new ProgressView(getActivity(), true);

                                                    pv.show();

                                                    // Downloads the installation_package file into
                                                    // memory. The first callback receives the bytes, and
                                                    // the second reports progress while the download
                                                    // runs.
                                                    AVFile apkFile = theObject.getAVFile("installation_package");
                                                    apkFile.getDataInBackground(new GetDataCallback() {
                                                        public void done(byte[] data, AVException e) {
                                                            if (pv.isShowing) {
                                                                pv.dismiss();
                                                            }

                                                            if (getActivity() == null) {
                                                                return;
                                                            }

                                                            // On success the bytes are written under
                                                            // Common.Main_Path as iLoveSports.apk, and the same
                                                            // folder and name are passed to installApk, so both
                                                            // calls must use the same name.
                                                            if (e == null) {
                                                                pv.setProgress(100);
                                                                Utilities.byte2File(data, Common.Main_Path, "iLoveSports.apk");
                                                                Utilities.installApk(getActivity(), Common.Main_Path, "iLoveSports.apk");

                                                            } else {
                                                                Toast.makeText(getActivity(), "下载出错", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    }, new ProgressCallback() {
                                                        @Override
                                                        public void done(Integer progress) {            // 下载进度回调
                                                            // Negative progress values are ignored, and the rest
                                                            // are passed straight to the progress view.
                                                            if (progress >= 0) {
                                                                pv.setProgress(progress);
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        } else {
                                            ZMToast.ok(getActivity(), "已是最新版本，感谢您的支持");
                                        }
                                    } catch (PackageManager.NameNotFoundException e1) {
                                        e1.printStackTrace();
                                    }
                                } else {
                                    // Any query error, whatever its cause, shows the same network
                                    // toast and logs the exception message.
                                    ZMToast.info(getActivity(), "哇哦，网络有点不给力");
                                    Log.e("查询版本信息", "错误: " + e.getMessage() );
                                }
                            }
                        });

                        break;

                    case 3:         //      我要吐槽

                        Intent aIntent3 = new Intent(getActivity(),
                                Feedback_Activity.class);
                        startActivity(aIntent3);

                        break;

                    case 4:         //      告诉朋友
                        // Platforms offered in the share panel. setContentList pairs its entries
                        // with this list by position, so the second platform gets con2 and every
                        // other platform gets con1.
                        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};

                        // The same image is attached to both share contents.
                        UMImage image = new UMImage(getActivity(), "http://img.example/share_icon.png");

                        ShareContent con1 = new ShareContent();
                        con1.mTitle = "爱生活 爱运动";
                        con1.mText = "各种场馆运动、跑步、健身随你挑，圈子随时逛，小伙伴快来围观！";
                        con1.mMedia = image;
                        con1.mTargetUrl = "http://app.example/download";

                        ShareContent con2 = new ShareContent();
                        // con2 uses the slogan as its title as well as its text.
                        con2.mTitle = "各种场馆运动、跑步、健身随你挑，圈子随时逛，小伙伴快来围观！";
                        con2.mText = "各种场馆运动、跑步、健身随你挑，圈子随时逛，小伙伴快来围观！";
                        con2.mMedia = image;
                        con2.mTargetUrl = "http://app.example/download";

                        // open() shows the panel. The listener's result callbacks depend on
                        // onActivityResult forwarding results to UMShareAPI.
                        new ShareAction(getActivity()).setDisplayList( displaylist )
                                .setContentList(con1, con2, con1, con1, con1)
                                .setListenerList(new UMShareListener() {
                                    @Override
                                    public void onResult(SHARE_MEDIA platform) {
                                        Toast.makeText(getActivity(),"分享成功啦",Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA platform, Throwable throwable) {
                                        Toast.makeText(getActivity(),"分享失败哦",Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA platform) {
                                        Toast.makeText(getActivity(),"分享取消了",Toast.LENGTH_SHORT).show();
                                    }
                                }).open();
                        break;

                    case 5:         //      清除缓存

                        // Same custom-dialog pattern as the update prompt: show first, then
                        // replace the window content with dialog_view.
                        final AlertDialog dialog5 = new AlertDialog.Builder(getActivity()).show();
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View record_view = inflater.inflate(R.layout.dialog_view, null);
                        dialog5.getWindow().setContentView(record_view);

                        ((TextView) record_view.findViewById(R.id.title_tw)).setText("清除缓存");

                        TextView content_tw = (TextView) record_view.findViewById(R.id.content_tw);
                        content_tw.setText("确认要清除所有缓存图片吗？");

                        // Here both buttons keep the labels from the layout, because neither label
                        // is set in this case.
                        Button cancel_btn = (Button) record_view.findViewById(R.id.cancel_btn);
                        cancel_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog5.dismiss();
                            }
                        });

                        Button confirm_btn = (Button) record_view.findViewById(R.id.confirm_btn);
                        confirm_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog5.dismiss();

                                final ProgressView pv = new ProgressView(getActivity(), "正在清除...", false);
                                pv.show();

                                // The same cache folder that was measured for row 5 when the view
                                // was created.
                                final String path = getActivity().getCacheDir().getAbsolutePath();
                                Utilities.deleteDiscCache(path);

                                // The row refresh runs on a fixed 2000 ms timer on the main
                                // thread's handler, not on any completion signal from
                                // deleteDiscCache. The folder is then measured again.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        if (pv.isShowing) {
                                            pv.dismiss();
                                        }

                                        // The delayed run can happen after the fragment is
                                        // detached, so it stops once the progress view is gone.
                                        if (getActivity() == null) {
                                            return;
                                        }

                                        String size = Utilities.formetFileSize(Utilities.getFolderSize(path));
                                        Map<String, String> map = new HashMap<>();
                                        map.put("title", "清除缓存");
                                        map.put("detail", size);
                                        // Replaces the clear-cache row in place. Index 5 exists
                                        // whether or not the ad row was dropped, since count is at
                                        // least 6.
                                        mapList.set(5, map);
                                        adapter.notifyDataSetChanged();
                                        ZMToast.ok(getActivity(), "恭喜您，清除完成！");
                                    }
                                }, 2000);
                            }
                        });
                        break;

                    case 6:         //          饮水思源

                        Intent aIntent6 = new Intent(getActivity(),
                                AD_Activity.class);
                        startActivity(aIntent6);

                        break;

                    default:
                        break;
                }
            }
        });

        return root_view;
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results from the platform apps started by the share panel to the share SDK, so
        // the UMShareListener callbacks can fire.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

}
