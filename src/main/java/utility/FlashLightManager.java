package utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

//手电筒，通过系统相机服务开关闪光灯
public class FlashLightManager {
    /**
     * Code of the CAMERA request; the activity's onRequestPermissionsResult calls turnOnLight again on a grant.
     */
    public static final int REQUEST_CAMERA = 102;

    private final Activity activity;
    private CameraManager cameraManager;
    private String cameraId; // 带闪光灯的相机，没有时为 null
    private boolean isLightOn = false;

    public FlashLightManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Finds a camera with a flash, the back one first. The torch needs API 23; below it there is none.
     */
    public void init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Boolean flash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (flash == null || !flash)
                    continue;
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (cameraId == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK))
                    cameraId = id;
            }
        } catch (CameraAccessException e) {
            Log.i("FlashLight", "camera list failed: " + e.getMessage());
        }
    }

    public boolean isSupportFlash() {
        return cameraId != null;
    }

    /**
     * Lights the torch, or first asks the activity for CAMERA when it is not granted yet.
     */
    public void turnOnLight() {
        if (cameraId == null)
            return;
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        setTorch(true);
    }

    /**
     * Puts the torch out if this manager lit it; does nothing otherwise.
     */
    public void turnOffLight() {
        if (isLightOn)
            setTorch(false);
    }

    private void setTorch(boolean on) {
        try {
            cameraManager.setTorchMode(cameraId, on);
            isLightOn = on;
        } catch (CameraAccessException e) {
            Log.i("FlashLight", "torch failed: " + e.getMessage());
        }
    }
}
