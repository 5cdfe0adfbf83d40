// Stand-in for TuSdk's TuSdkResult: what a finished component hands back, the images it produced.
package org.lasque.tusdk.core;

import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;

import java.util.ArrayList;

public class TuSdkResult {

    /** The produced images, each known by its file. */
    public ArrayList<ImageSqlInfo> images = new ArrayList<>();
}
