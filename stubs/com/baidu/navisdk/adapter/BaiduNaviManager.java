// Stand-in for the Baidu navigation SDK (not the real library): no engine; init always succeeds.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class BaiduNaviManager {

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
    private static boolean inited;

    /** The nodes of the last route launched, start first. */
    private List<BNRoutePlanNode> launchedNodes = new ArrayList<BNRoutePlanNode>();

    private BaiduNaviManager() {
    }

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public static boolean isNaviInited() {
        return inited;
    }

    /**
     * Reports, in order, initStart, onAuthResult(0, "") and initSuccess to the listener, at once.
     * The last three arguments (TTS player, handler, TTS state listener) are not used.
     */
    public void init(Activity activity, String sdcardRootPath, String appFolderName,
            NaviInitListener listener, Object ttsPlayerCallback, Handler handler,
            Object ttsStateListener) {
        inited = true;
        if (listener != null) {
            listener.initStart();
            listener.onAuthResult(0, "");
            listener.initSuccess();
        }
    }

    /** The nodes of the last route launched (empty before any), as the guidance screen shows it. */
    public List<BNRoutePlanNode> getLaunchedNodes() {
        return launchedNodes;
    }

    /**
     * Keeps the nodes and tells the listener, at once, to jump to its navigator screen; with fewer
     * than two nodes, or before init, the route plan fails instead.
     */
    public void launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
            boolean isGPSNav, RoutePlanListener listener) {
        if (!inited || nodes == null || nodes.size() < 2) {
            if (listener != null) {
                listener.onRoutePlanFailed();
            }
            return;
        }
        launchedNodes = new ArrayList<BNRoutePlanNode>(nodes);
        if (listener != null) {
            listener.onJumpToNavigator();
        }
    }
}
