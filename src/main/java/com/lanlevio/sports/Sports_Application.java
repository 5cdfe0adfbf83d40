package com.lanlevio.sports;

import android.app.Application;

import com.avos.avoscloud.AVOSCloud;

import in.srain.cube.util.LocalDisplay;
import utility.AppInfo;
import utility.Common;

/**
 * Starts what the screens expect to be running: the data service, AppInfo's context, cube's display metrics.
 */
public class Sports_Application extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppInfo.init(this);
        LocalDisplay.init(this);
        AVOSCloud.initialize(this, Common.AVOS_AppID, Common.AVOS_AppKey);
    }
}
