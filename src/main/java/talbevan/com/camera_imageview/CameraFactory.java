/*
 * Builds the camera view for a CameraInfo, choosing the concrete subclass from its MODEL_TYPE.
 * Both public creat overloads lead into Create. The shorter overload passes no handler and a
 * reconnect count of 0, so the base class's handler messages are never sent for such views.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.os.Handler;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.ipcam.DVRMobilePort.SocketException;

import java.io.IOException;

/**
 * Factory class, co the them doi tuong ImageView khi can thiet
 */
public class CameraFactory {
	public static final int CAMERA_H264DVR = 1;
	public static final int CAMERA_DROPCAM = 1;
	public static final int CAMERA_PANASONIC_UUID_1 = 2;
	public static final int CAMERA_NUVICO = 1;
	public static final int CAMERA_GEOVISION = 1;


	/**
	 * View modes passed through as mode_view; CameraImageView compares against TYPE_MODE2,
	 * TYPE_MODE_FULL and TYPE_MODE_IN_LIST to pick layout, cache key, placeholder and thread type.
	 */
	public static final int TYPE_MODE4 = 1;
	public static final int TYPE_MODE2 = 2;
	public static final int TYPE_MODE_FULL = 3;
	public static final int TYPE_MODE_IN_LIST = 4;

	public static CameraImageView creat(Context context,CameraInfo c, Handler handler, int position,int count_reconnect,int mode_view) throws IOException, SocketException {
		return Create(context,c,handler,position,count_reconnect,mode_view);
	}

	public static CameraImageView creat(Context context,CameraInfo c, int position,int mode_view)throws IOException, SocketException{
		return Create(context,c,null,position,0,mode_view);
	}


	/**
	 * MODEL_TYPE 10 gives the DVR view, 11 the Dropcam view, and every other value the MJPEG view;
	 * exceptions from their constructors propagate to the caller.
	 */
	private static CameraImageView Create(Context context,CameraInfo c, Handler handler,int position,int count_reconnect,int mode_view)throws IOException, SocketException{
		if(c.MODEL_TYPE == 10){
			return new CameraImageViewDVR(context, c, handler,position,count_reconnect,mode_view);	
		}else 	if(c.MODEL_TYPE == 11){
			return new CameraImageViewDropcam(context, c, handler,position,count_reconnect,mode_view);
		}else{
			return new CameraImageViewMjpeg(context, c, handler,position,count_reconnect,mode_view);
		}
	}
}
