/*
 * Chooses the control class for a loaded camera. Foscam cameras (brand name matched
 * case-insensitively after trimming) with an MJPEG stream get FoscamMjpegControl; JPEG-only Foscam
 * cameras whose model name contains one of six listed codes get FoscamH264HDControl; every other
 * camera, including other Foscam ones, gets the generic CameraControl.
 */
package talbevan.com.camera_control;

import android.annotation.SuppressLint;
import android.os.Handler;

@SuppressLint("DefaultLocale")
public class Control {
	public static CameraControl getControl(final CameraInfo camera,Handler preset_thread_handler){
		if(camera.BRAND.name.toUpperCase().trim().equals("FOSCAM")){
			if(camera.FLAG_MOTION ==CameraInfo.MJPEG || camera.FLAG_MOTION ==CameraInfo.MJPEG_JPEG)
				return new FoscamMjpegControl(camera, preset_thread_handler);
			else if(camera.FLAG_MOTION ==CameraInfo.JPEG){
				if(camera.MODEL_NAME.trim().toUpperCase().contains("FI9821") ||
						camera.MODEL_NAME.trim().toUpperCase().contains("FI9805") ||
						camera.MODEL_NAME.trim().toUpperCase().contains("FI9801") ||
						camera.MODEL_NAME.trim().toUpperCase().contains("FI9802") ||
						camera.MODEL_NAME.trim().toUpperCase().contains("FI9826") ||
						camera.MODEL_NAME.trim().toUpperCase().contains("FI9831")){
					return new FoscamH264HDControl(camera, preset_thread_handler);
				}
			}
		}
		return new CameraControl(camera,preset_thread_handler);
	}
}
