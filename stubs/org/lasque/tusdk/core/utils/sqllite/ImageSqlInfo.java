// Stand-in for TuSdk's ImageSqlInfo: one image, known by the path of its file.
package org.lasque.tusdk.core.utils.sqllite;

public class ImageSqlInfo {

    /** Absolute path of the image file. */
    public String path;
}
