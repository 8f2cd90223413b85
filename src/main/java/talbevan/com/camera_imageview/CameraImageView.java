/*
 * Base view for one live camera image, holding the state that streaming subclasses update from
 * background threads and that the UI reads. The constructor derives a cache key from the view mode
 * and camera ID. It then shows the last cached or saved frame, or a loading placeholder, and
 * prepares a flip matrix. Subclasses put each decoded frame into Utils.memoryCache under that key
 * and call setImage to show it on the UI thread. Their loops poll the pause, running and is_record
 * flags set here, and handler messages report events to the owning screen.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.ipcam.DVRMobilePort.SocketException;
import talbevan.com.ipcam.ultil.BitmapUtils;
import talbevan.com.ipcam.ultil.Utils;

import java.io.File;
import java.io.IOException;

import libs.ipcam.cameraapp.R;

public class CameraImageView extends ImageView {
    protected Thread thread_view;
    protected boolean pause = false; // kiểm tra trạng thái tạm dừng
    protected boolean running = true;// kiểm tra trạng thái còn chạy hay không
    protected boolean saved = false;// kiểm tra trạng thái đã lưu ảnh hay chưa

    /**
     * One of the CameraFactory TYPE_MODE constants; TYPE_MODE_IN_LIST switches to list keys, the
     * small placeholder and a paused start.
     */
    protected int mode_view;
    /**
     * Put into handler bundles only when non-zero, so position 0 leaves the key out entirely.
     */
    protected int position = 0;
    protected int count_reconnect;

    protected Bitmap bitmaptemp = null;
    protected CameraInfo mCameraInfoView = null;
    protected Handler handler;

    protected String TAG = "ImageView";


    protected File file_image;//bitmap last view được lưu vào đây

    /**
     * Flip transform built once in the constructor from MIRROR and INVERT_IMAGE; subclasses apply
     * it to each frame when either flag is 1.
     */
    protected Matrix matrix = new Matrix();
    //đếm số frame trong vòng 1s để xác dinh frame rate
    protected int count_frame = 0;
    /**
     * Set by the DVR subclass to the frames counted in the first second of full-mode viewing; it
     * stays 0 until then, which FPS() maps to 1.
     */
    protected int fps = 0;
    protected boolean first_time_cal_fps = true;


    /**
     * While true, the DVR subclass writes each shown frame as <num_file>.jpg into folder_name and
     * increments num_file.
     */
    protected boolean is_record = false;
    protected int num_file = 0;
    public File folder_name = null;

    /**
     * KEY_BITMAP is the prefix plus the camera ID, e.g. "FULL_7" or "LIST_7" for ID 7; it is both
     * the memory-cache key and the saved file name, so list and full views of one camera keep
     * separate last frames.
     */
    protected String PREFIX_KEY_BITMAP = "";
    protected String KEY_BITMAP = "";

    protected int count_time_out;

    public CameraImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraImageView(Context context) {
        super(context);
    }

    public CameraImageView(Context context, CameraInfo c,
                           Handler handler, int position, int count_reconnect, int mode_view) throws IOException, SocketException {
        super(context);
        this.mode_view = mode_view;
        this.count_reconnect = count_reconnect;
        this.position = position;
        this.handler = handler;

        mCameraInfoView = c;
        // Every mode except the list mode notifies the handler and uses the FULL_ prefix; the key
        // must be fixed before the cache lookup and the file path below use it.
        if (mode_view != CameraFactory.TYPE_MODE_IN_LIST) {
            sendMessage_change_lable_white();
            PREFIX_KEY_BITMAP = "FULL_";
        } else {
            PREFIX_KEY_BITMAP = "LIST_";
        }

        KEY_BITMAP = PREFIX_KEY_BITMAP + mCameraInfoView.ID;


        // TYPE_MODE2 crops to fill the view while keeping the aspect ratio; all other modes
        // stretch the image to the view bounds.
        if (mode_view == CameraFactory.TYPE_MODE2) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            setLayoutParams(params);
            setScaleType(ImageView.ScaleType.CENTER_CROP);
            setAdjustViewBounds(true);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            setLayoutParams(params);
            setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // e.g. <filesDir>/FULL_7.jpg, written by save_last_image and by the DVR subclass after its
        // first frame.
        file_image = new File(context.getFilesDir() + "/" + KEY_BITMAP + ".jpg");

        // Start-up image priority: memory cache, then the saved file (decoded into the cache so
        // later lookups hit), then a placeholder sized for the mode.
        if (Utils.memoryCache.getBitmap(KEY_BITMAP) != null) {
            setImageBitmap(Utils.memoryCache.getBitmap(KEY_BITMAP));

        } else if (file_image.exists()) {
            // An OutOfMemoryError while decoding is swallowed so construction continues; the cache
            // lookup on the next line then decides what is shown.
            try {
                Utils.memoryCache.putBitmap(KEY_BITMAP, BitmapFactory.decodeFile(file_image.getAbsolutePath()));
            } catch (OutOfMemoryError e) {

            }
            setImageBitmap(Utils.memoryCache.getBitmap(KEY_BITMAP));
        } else {
            Utils.Log("mode_view", mode_view + "");
            if (mode_view != CameraFactory.TYPE_MODE_IN_LIST) {
                setImageResource(R.drawable.loading_640);
            } else {
                setImageResource(R.drawable.loading);
            }
        }


        // preScale mirrors horizontally first and postRotate then turns the result 180 degrees, so
        // with both flags set the net effect is a vertical flip.
        if (mCameraInfoView.MIRROR == 1)
            matrix.preScale(-1, 1);
        if (mCameraInfoView.INVERT_IMAGE == 1)
            matrix.postRotate(180);
    }

    /**
     * Only sets flags; list views start paused, so their loop waits until play_list clears pause.
     * The DVR subclass overrides this to also start its reader thread.
     */
    public void play() {
        running = true;
        pause = (mode_view == CameraFactory.TYPE_MODE_IN_LIST);
    }

    public boolean check_null_bitmap() {
        return Utils.memoryCache.getBitmap(KEY_BITMAP) == null;
    }

    public Bitmap get_bitmap() {
        return Utils.memoryCache.getBitmap(KEY_BITMAP);
    }

    public CameraInfo get_camera() {
        return mCameraInfoView;
    }

    public boolean get_status_pause() {
        return pause;
    }

    public void set_pause(boolean paused) {
        pause = paused;
    }

    /**
     * Same flag changes as stop here; the DVR subclass overrides it to also close the socket and
     * send the reconnect message.
     */
    public void stop_may_reconnect() {
        running = false;
        pause = true;
    }

    public void stop() {
        running = false;
        pause = true;
    }

    /**
     * Writes the cached frame to file_image only when one exists and is not recycled; the lock is
     * the static View.ALPHA property object, so calls through this method from all instances run
     * one at a time.
     */
    public void save_last_image() {

        if (Utils.memoryCache.getBitmap(KEY_BITMAP) != null) {
            if (!Utils.memoryCache.getBitmap(KEY_BITMAP).isRecycled()) {
                synchronized (ALPHA) {
                    BitmapUtils.save_last_image(file_image.getAbsolutePath(), Utils.memoryCache.getBitmap(KEY_BITMAP));
                }
            }
        }
    }

    public boolean is_stopped() {
        return !running;
    }

    public int get_num_file_record() {
        return num_file;
    }

    public void reset_num_file() {
        num_file = 0;
    }

    public void set_folder_save(File folder) {
        folder_name = folder;
    }

    public void stop_record() {
        is_record = false;
    }

    public void start_record() {
        is_record = true;
        reset_num_file();
    }

    public void set_status_record(boolean record) {
        is_record = record;
    }

    public boolean get_status_record() {
        return is_record;
    }

    /**
     * Never returns 0, so callers can divide by it: fps 0 gives 1, fps 25 gives 25.
     */
    public int FPS() {
        return fps == 0 ? 1 : fps;
    }

    /**
     * Posted to the UI thread because frames arrive on background threads; the cache is read when
     * the runnable runs, so it shows the newest frame at that moment rather than at call time.
     */
    protected synchronized void setImage() {
        this.post(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(Utils.memoryCache.getBitmap(KEY_BITMAP));
            }
        });
    }

    /**
     * Shows the bitmap passed in instead of the cache entry; used for flipped frames and for
     * showing another key's frame.
     */
    protected synchronized void setImage(final Bitmap bm) {
        this.post(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(bm);
            }
        });
    }

    public void stop_update() {
    }

    public void pause_list() {
        pause = true;
    }

    public void play_list() {
        pause = false;
    }

    /**
     * Clears running so the list thread's outer loop ends at its next check, and sets pause so a
     * pass that has not yet reached its pause check skips connecting.
     */
    public void finish_list() {
        running = false;
        pause_list();
    }

    /**
     * The bundle carries the camera ID and the reconnect count this view was created with; with a
     * null handler nothing is sent.
     */
    protected void sendMessage_reconnect() {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = 2;//reconnect
            Bundle data = new Bundle();
            if (position != 0) {
                data.putInt("position", position);
            }
            data.putInt("id_camera", mCameraInfoView.ID);
            data.putInt("count_reconnect", count_reconnect);
            message.setData(data);
            handler.sendMessage(message);
        }
    }

    protected void sendMessage_change_lable_white() {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = 3;
            Bundle data = new Bundle();
            if (position != 0) {
                data.putInt("position", position);
            }
            message.setData(data);
            handler.sendMessage(message);
        }
    }


    /**
     * Reports to the handler whether saving is possible; the DVR view sends true once, on its
     * first full-mode frame.
     */
    protected void sendMessage_SaveAble(boolean able) {
        if (handler != null) {
            Message msgObj = handler.obtainMessage();
            msgObj.what = 5;
            Bundle b = new Bundle();
            b.putBoolean("able", able);
            msgObj.setData(b);
            handler.sendMessage(msgObj);
        }
    }


}
