/*
 * Holds app-wide constants as static final fields: page sizes, third-party SDK keys, storage
 * paths, a network error message, and lookup arrays for sport content types and default circle
 * portraits and names. Only the storage paths are computed, once at class load, from the external
 * storage root.
 */
package utility;

import android.os.Environment;

import com.lanlevio.sports.R;

import java.io.File;

public class Common {
    public static final int PageSize20 = 20;
    public static final int PageSize10 = 10;
    public static final String AVOS_AppID = "YOUR_AVOS_APP_ID";
    public static final String AVOS_AppKey = "YOUR_AVOS_APP_KEY";

    public static final String Sina_AppKey = "YOUR_SINA_APP_KEY";
    public static final String Sina_AppSecret = "YOUR_SINA_APP_SECRET";
    public static final String Sina_Redirect_URL = "http://sns.whalecloud.com/sina2/callback";

    public static final String QQ_AppID = "YOUR_QQ_APP_ID";
    public static final String QQ_AppKey = "YOUR_QQ_APP_KEY";

    public static final String WC_AppID = "YOUR_WECHAT_APP_ID";
    public static final String WC_AppSecret = "YOUR_WECHAT_APP_SECRET";

    public static final String TuSdk_AppKey = "YOUR_TUSDK_APP_KEY";

    /**
     * Read when the class loads, so Main_Path and Pic_Path keep the external storage directory
     * from that moment even if it later changes.
     */
    private static final String Sdcard_Path = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String Main_Path = Sdcard_Path + File.separator + "iLoveSports";
    /**
     * Nests under Main_Path, giving root/iLoveSports/pic.
     */
    public static final String Pic_Path = Main_Path + File.separator + "pic";

    public static final String NetErr = "网络不给力哦";

    public static final String App_Url = "http://appurl.cc/115987";

    public static final String APP_versionInfo_objectID = "54717f10e4b016add4c46661";

    /**
     * content_type and content_resource are parallel: index i pairs type code i+1 with its label,
     * so both arrays must keep the same length and order.
     */
    public static final int[] content_type = {1, 2, 3, 4, 5, 6};
    public static final String[] content_resource = {"羽毛球", "篮球", "网球", "乒乓球", "台球", "健身房"};

    public static final int[] circle_portrait = {
            R.mipmap.circle_portrait_0,
            R.mipmap.circle_portrait_1,
            R.mipmap.circle_portrait_2,
            R.mipmap.circle_portrait_3,
            R.mipmap.circle_portrait_4,
            R.mipmap.circle_portrait_5,
            R.mipmap.circle_portrait_6,
            R.mipmap.circle_portrait_7,
            R.mipmap.circle_portrait_8,
            R.mipmap.circle_portrait_9,
            R.mipmap.circle_portrait_10,
            R.mipmap.circle_portrait_11};
    /**
     * circle_name has 13 entries while circle_portrait has 12, so an index valid for one is not
     * always valid for the other.
     */
    public static final String[] circle_name = {"路人甲", "衣服瘦了", "残缺的温柔", "一世苍凉", "学渣万岁", "怀念你的温柔", "小球大智慧",
            "九球天后", "无兄弟 不篮球", "呆头鹅", "爱你成瘾", "浮华落尽", "若爱只如初见"
    };
}
