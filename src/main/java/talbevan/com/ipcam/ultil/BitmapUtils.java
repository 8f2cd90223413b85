package talbevan.com.ipcam.ultil;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
	/**
	 * Returns false, writing nothing, for a null path, a null bitmap or a recycled bitmap. Quality
	 * 90 applies to JPEG; PNG is lossless and ignores it.
	 */
	private static boolean save(String path, Bitmap bm, Bitmap.CompressFormat format) {
		if (path == null || bm == null || bm.isRecycled())
			return false;
		try {
			FileOutputStream out = new FileOutputStream(path);
			bm.compress(format, 90, out);
			out.close();
			return true;
		} catch (IOException e) {
			Utils.Log("BitmapUtils", e.toString());
			return false;
		}
	}

	public static void save_last_image(String path, Bitmap bm) {
		save(path, bm, Bitmap.CompressFormat.JPEG);
	}

	public static void save_image_for_record(String path, Bitmap bm) {
		save(path, bm, Bitmap.CompressFormat.JPEG);
	}

	public static void save_image_for_email(String path, Bitmap bm) {
		save(path, bm, Bitmap.CompressFormat.JPEG);
	}

	// name of the JPEG written in the thumb folder, "" (no thumb) when it could not be written
	public static String save_camera_thumb(Bitmap bm) {
		// The thumb is named by the current time in milliseconds.
		String name = String.valueOf(System.currentTimeMillis());
		return save(FileUtils.get_thumb_folder() + "/" + name + ".jpg", bm, Bitmap.CompressFormat.JPEG) ? name : "";
	}

	public static void saveImage(Context context, String path, Bitmap bm) {
		save(path, bm, Bitmap.CompressFormat.PNG);
	}
}
