/*
 * Decides whether the Camera2 API may be used, both for a single camera by its reported hardware
 * level and for the whole device by a stored failure flag and the platform version. It also counts
 * the cameras the system reports.
 */
package com.elledor.mytaxidriver.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Build;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;

import timber.log.Timber;

public class Camera2SupportChecker {

    private String TAG = "taxi-eng";

    /**
     * camIndex must be inside the camera ID list, otherwise the array access throws out of this
     * method. LIMITED, FULL and LEVEL_3 return true; LEGACY, any unknown level and an access
     * failure return false.
     */
    public boolean allowCamera2Support(Context context, int camIndex) {
        CameraManager camMan  = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        boolean camera2Support = false;
        try {
            String cameraId = camMan.getCameraIdList()[camIndex];
            CameraCharacteristics characteristics = camMan.getCameraCharacteristics(cameraId);
            // The level comes back as an Integer and is unboxed here.
            int support = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            if (support == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
                Timber.d("Camera "+camIndex+" has LEGACY Camera2 support");
            else if (support == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
                Timber.d("Camera "+camIndex+" has LIMITED Camera2 support");
            else if (support == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
                Timber.d("Camera "+camIndex+" has FULL Camera2 support");
            else if (support == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3)
                Timber.d("Camera "+camIndex+" has LEVEL_3 Camera2 support");
            else
                Timber.d("Camera "+camIndex+" has unknown Camera2 support?!");
            if (support == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED || support == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
                    || support == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3){
                camera2Support = true;
            }
        } catch (CameraAccessException cae) {
            cae.printStackTrace();
            camera2Support = false;
        }
        return camera2Support;
    }

    /**
     * The context is not used. Once vars records an earlier Camera2 failure, the result stays
     * false; otherwise it is true only on API 25 (N_MR1) and above.
     */
    public boolean checkCamera2Support(Context context){
        boolean supportsCamera2 = false;
        if(DependencyRegistry.getInstance().vars().isCamera2HasFailed()){
            supportsCamera2 = false;
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                supportsCamera2 = true;
            } else {
                supportsCamera2 = false;
            }
        }
        return supportsCamera2;
    }

    /**
     * Returns 0 when listing fails with an access exception or an AssertionError, because the
     * empty array set before the call is kept.
     */
    public int getNumberOfCameras(Context context){
        CameraManager camMan = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String cameraIds[] = new String[0];
        try {
            cameraIds = camMan.getCameraIdList();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (AssertionError e){
            e.printStackTrace();
        }
        return cameraIds.length;
    }
}
