/*
 * Returns the app's external Pictures directory via Context.getExternalFilesDir, available from
 * API 8; the Android call returns null when shared storage is unavailable.
 */
package com.xinlan.imageedit.picchooser.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * 类描述：Android 2.2兼容获取扩展SD卡路径
 * 
 * @ClassName ExternalDirWrapper
 * 
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class ExternalDirWrapper
{
  /**
   * 
   * @说明 Android 2.2版本对应的 getExternalFilesDir
   */
  public static File getExternalFilesDir(Context context)
  {
    return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
  }
}
