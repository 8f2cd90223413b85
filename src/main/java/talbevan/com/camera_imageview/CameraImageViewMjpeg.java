/*
 * Shows a camera picture by pulling frames over HTTP through MjpegInputStream on a daemon
 * background thread that play() starts. play() picks one of three loops: list mode polls one frame
 * every few seconds, JPEG mode opens a new stream for each snapshot, and MJPEG mode reads frames
 * in sequence from one stream. Every frame is decoded at a size set by mode_view, stored in
 * Utils.memoryCache under KEY_BITMAP, optionally flipped with matrix, and shown with setImage. The
 * loops share instream and the inherited running, pause, saved and frame counters. stop_update
 * closes the open stream, and stop_may_reconnect either falls back once from MJPEG to JPEG or
 * sends a reconnect message.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.ipcam.DVRMobilePort.SocketException;
import talbevan.com.ipcam.ultil.BitmapUtils;
import talbevan.com.ipcam.ultil.GetIdKeyUtil;
import talbevan.com.ipcam.ultil.Utils;

import java.io.IOException;

import libs.ipcam.cameraapp.R;

import org.apache.http.client.CookieStore;

public class CameraImageViewMjpeg extends CameraImageView {
    protected String TAG = "ImageInFourMjpeg";
    /**
     * Stream that the active loop is reading. The loops reassign it, and stop_update closes it.
     */
    protected MjpegInputStream instream = null;
    protected CookieStore cookieStore = null;
    /**
     * Set when play() chooses the JPEG loop. Once true, stop_may_reconnect no longer falls back to
     * JPEG, and the MJPEG loop returns after its current pass.
     */
    protected boolean tried_jpeg = false;


    public CameraImageViewMjpeg(Context context) {
        super(context);
    }


    public CameraImageViewMjpeg(Context context, AttributeSet attr)   // required when using in xml
    {
        super(context, attr);
    }

    /**
     * Starts playback at once, so the worker thread is already running when construction returns.
     */
    public CameraImageViewMjpeg(Context context, CameraInfo cameraInfoView,
                                Handler h, int position, int count_reconnect, int mode) throws IOException, SocketException {
        super(context, cameraInfoView, h, position, count_reconnect, mode);
        play();
    }

    /**
     * True before the first stream opens, after a failed open, and after the JPEG or MJPEG loop
     * ends and clears the field.
     */
    public boolean check_null_inputstream() {
        return instream == null;
    }

    @Override
    public void play() {
        super.play();
        // List mode always uses the list loop, whatever FLAG_MOTION says. Otherwise any flag other
        // than MJPEG or MJPEG_JPEG goes straight to the JPEG loop.
        if (mode_view == CameraFactory.TYPE_MODE_IN_LIST) {
            thread_view = new Thread(new LocalThread_ListCamera());
        } else if (mCameraInfoView.FLAG_MOTION != CameraInfo.MJPEG && mCameraInfoView.FLAG_MOTION != CameraInfo.MJPEG_JPEG) {
            tried_jpeg = true;
            thread_view = new Thread(new LocalThread_Jpeg());
        } else {
            thread_view = new Thread(new LocalThread_Mjpeg());
        }
        // Daemon threads do not keep the process alive once the view's work is abandoned.
        thread_view.setDaemon(true);
        thread_view.start();
    }

    @Override
    public void stop_may_reconnect() {
        super.stop_may_reconnect();
        // Example: an MJPEG_JPEG camera whose stream fails. The first call sets FLAG_MOTION to
        // JPEG and calls play(), which now starts the JPEG loop and sets tried_jpeg. Any later
        // failure sends the reconnect message.
        if (!tried_jpeg && mCameraInfoView.FLAG_MOTION == CameraInfo.MJPEG_JPEG) {
            mCameraInfoView.FLAG_MOTION = CameraInfo.JPEG;
            play();
        } else {
            sendMessage_reconnect();
        }
    }

    @Override
    public void stop_update() {
        // Closes without clearing instream; the JPEG and MJPEG loops clear it when they exit. Any
        // error from close is swallowed.
        if (instream != null) {
            try {
                instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Decodes the next frame of the open stream at 640x480 in full mode, 160x120 in list mode and
     * 480x360 otherwise. It returns what the cache's putBitmap reports, and IOExceptions reach the
     * calling loop.
     */
    protected boolean readMjpegBitmap() throws IOException {
        boolean putBitmap;
        switch (mode_view) {
            case CameraFactory.TYPE_MODE_FULL:
                putBitmap = Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readMjpegFrame(640, 480));
                break;
            case CameraFactory.TYPE_MODE_IN_LIST:
                putBitmap = Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readMjpegFrame(160, 120));
                break;
            default:
                putBitmap = Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readMjpegFrame(480, 360));
                break;
        }
        return putBitmap;
    }

    /**
     * Same size choice as readMjpegBitmap, but reads a single JPEG frame; the list and JPEG loops
     * use it.
     */
    protected boolean readJpegBitmap() throws IOException {
        boolean putBitmap;
        switch (mode_view) {
            case CameraFactory.TYPE_MODE_FULL:
                putBitmap = Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegFrame(640, 480));
                break;
            case CameraFactory.TYPE_MODE_IN_LIST:
                putBitmap = Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegFrame(160, 120));
                break;
            default:
                putBitmap = Utils.memoryCache.putBitmap(KEY_BITMAP, instream.readJpegFrame(480, 360));
                break;
        }
        return putBitmap;

    }

    /**
     * Polls snapshots, opening, reading and closing a stream for every frame.
     */
    class LocalThread_Jpeg implements Runnable {
        private boolean first_image = true;

        public void run() {
            // A URL containing "{" is a template that GetKey fills from host, port and
            // credentials. The result is written back, so later runs skip this step.
            if (mCameraInfoView.URL_FULL_JPEG.contains("{")) mCameraInfoView.URL_FULL_JPEG = GetIdKeyUtil.GetKey(mCameraInfoView.URL_FULL_JPEG, mCameraInfoView.URL,
                    mCameraInfoView.PORT, mCameraInfoView.USER, mCameraInfoView.PASS);
            // Asks for a larger snapshot by rewriting a 320x240 size in the URL to 640x480.
            if (mCameraInfoView.URL_FULL_JPEG.contains("320x240"))
                mCameraInfoView.URL_FULL_JPEG = mCameraInfoView.URL_FULL_JPEG.replace("320x240", "640x480");
            if (mode_view == CameraFactory.TYPE_MODE_FULL) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            while (running) {
                if (!pause) {
                    // running may have changed while this thread was paused.
                    if (!running) {
                        break;
                    }

                    instream = MjpegInputStream.read(mCameraInfoView.URL_FULL_JPEG, mCameraInfoView.USER, mCameraInfoView.PASS);
                    if (instream != null) {
                        if (!running) {
                            break;
                        }
                        try {
                            if (readJpegBitmap()) {
                                // Only the first decoded frame resets count_reconnect, which marks
                                // the connection as working.
                                if (first_image) {
                                    first_image = false;
                                    count_reconnect = 0;
                                }
                                // Frames are counted only while fps is still zero. The one-shot
                                // timer below copies the count after one second. Example: 4 frames
                                // in that second give fps 4, and counting then stops.
                                if (fps == 0) count_frame++;

                                // The flipped copy replaces the cached frame, so the saved and
                                // recorded images are flipped too.
                                if (mCameraInfoView.MIRROR == 1 || mCameraInfoView.INVERT_IMAGE == 1) {
                                    bitmaptemp = Bitmap.createBitmap(Utils.memoryCache.getBitmap(KEY_BITMAP), 0, 0, Utils.memoryCache.getBitmap(KEY_BITMAP).getWidth(), Utils.memoryCache.getBitmap(KEY_BITMAP).getHeight(), matrix, false);
                                    setImage(bitmaptemp);
                                    Utils.memoryCache.putBitmap(KEY_BITMAP, bitmaptemp);

                                } else setImage();
                                // saved limits the last-image save to the first frame. It is set
                                // before the save thread starts, so later frames do not start
                                // another save.
                                if (!saved) {
                                    saved = true;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            BitmapUtils.save_last_image(file_image.getAbsolutePath(), Utils.memoryCache.getBitmap(KEY_BITMAP));
                                        }
                                    }).start();
                                }
                                // In full mode, the first frame enables saving through the handler
                                // message and starts the one-second fps timer exactly once.
                                if (first_time_cal_fps && mode_view == CameraFactory.TYPE_MODE_FULL) {
                                    sendMessage_SaveAble(true);
                                    first_time_cal_fps = false;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(1000);
                                            } catch (Exception e) {
                                            }
                                            fps = count_frame;
                                        }
                                    }).start();
                                }
                                if (is_record && running) {
                                    // The frame reference and file number are taken on this
                                    // thread, so later frames cannot change them. Files are
                                    // written as 0.jpg, 1.jpg and so on inside folder_name.
                                    final Bitmap frame = Utils.memoryCache.getBitmap(KEY_BITMAP);
                                    final String file = folder_name.getAbsolutePath() + "/" + (num_file++) + ".jpg";
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            BitmapUtils.save_image_for_record(file, frame);
                                        }
                                    }.start();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // tried_jpeg is always true in this loop, so this sends the reconnect
                            // message. The loop keeps going and tries the next snapshot.
                            stop_may_reconnect();
                            Utils.Log("2", "2");

                        }
                        // Closes the per-frame stream whether or not decoding worked.
                        stop_update();
                    } else {
                        stop_may_reconnect();
                        Utils.Log("3", "3");
                        // retry immediately without the frame delay
                        continue;
                    }
                    try {
                        // The 200 ms gap between snapshots keeps the rate to about five frames per
                        // second or fewer.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Clears running and the stream so check_null_inputstream reports true after exit.
            running = false;
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            instream = null;
        }

    }

    /**
     * Refreshes a list thumbnail on a slow, staggered schedule and shows a placeholder when the
     * camera cannot be reached.
     */
    class LocalThread_ListCamera implements Runnable {
        private boolean first_load = true;

        @Override
        public void run() {

            try {
                // The delay grows with position so list cells do not all connect together.
                // Example: position 3 waits 3 × 200 + 1000 = 1600 ms.
                Thread.sleep(position * 200 + 1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            String url = null;
            // Only a pure MJPEG camera uses the MJPEG URL here; all other flags use the JPEG URL.
            // Either way the result goes into a local variable, not back into the camera info.
            if (mCameraInfoView.FLAG_MOTION == CameraInfo.MJPEG) {
                url = mCameraInfoView.URL_FULL_MJPEG;
            } else {
                url = mCameraInfoView.URL_FULL_JPEG;
            }
            if (url.contains("{")) {
                url = GetIdKeyUtil.GetKey(url, mCameraInfoView.URL, mCameraInfoView.PORT, mCameraInfoView.USER, mCameraInfoView.PASS);
            }

            while (running) {
                try {
                    // The same staggered delay runs before every poll, on top of the 3 second wait
                    // after each fetch.
                    Thread.sleep(position * 200 + 1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (!pause) {
                    if (first_load) {
                        // On the first pass, if this camera has no list image cached but has a
                        // full-view one, that image is shown as a placeholder.
                        if (Utils.memoryCache.getBitmap("LIST_" + mCameraInfoView.ID) == null) {
                            if (Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID) != null) {
                                setImage(Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID));
                            }
                        }
                        first_load = false;
                    }
                    instream = MjpegInputStream.read(url, mCameraInfoView.USER, mCameraInfoView.PASS);
                    if (instream != null) {
                        try {
                            // Reads a single JPEG frame even when url points at an MJPEG stream.
                            if (readJpegBitmap() && running) {
                                if (mCameraInfoView.MIRROR == 1 || mCameraInfoView.INVERT_IMAGE == 1) {
                                    bitmaptemp = Bitmap.createBitmap(Utils.memoryCache.getBitmap(KEY_BITMAP), 0, 0, Utils.memoryCache.getBitmap(KEY_BITMAP).getWidth(), Utils.memoryCache.getBitmap(KEY_BITMAP).getHeight(), matrix, false);
                                    setImage(bitmaptemp);
                                    Utils.memoryCache.putBitmap(KEY_BITMAP, bitmaptemp);
                                } else setImage();
                                // The first successful frame is saved as the last image on this
                                // thread. It also becomes the stored thumbnail when the database
                                // holds an empty thumb name for this camera.
                                if (!saved) {
                                    BitmapUtils.save_last_image(file_image.getAbsolutePath(), Utils.memoryCache.getBitmap(KEY_BITMAP));
                                    if (Utils.dbHelperCameraList.get_thumb(mCameraInfoView.ID).equals("")) {
                                        String name_file = BitmapUtils.save_camera_thumb(Utils.memoryCache.getBitmap(KEY_BITMAP));
                                        Utils.dbHelperCameraList.update_thumb(mCameraInfoView.ID, name_file);
                                    }
                                    saved = true;
                                }
                            } else if (mCameraInfoView.FLAG_MOTION == CameraInfo.MJPEG_JPEG) {
                                // When a read yields nothing for an MJPEG_JPEG camera, the next
                                // poll switches to the MJPEG URL. That URL always passes through
                                // GetKey.
                                url = GetIdKeyUtil.GetKey(mCameraInfoView.URL_FULL_MJPEG, mCameraInfoView.URL, mCameraInfoView.PORT, mCameraInfoView.USER, mCameraInfoView.PASS);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The stream is closed after each poll, followed by a fixed 3 second wait.
                        stop_update();
                        try {
                            Thread.sleep(3000);
                        } catch (Exception e) {
                        }
                    } else {
                        // With no connection and no cached frame, the unavailable image is shown.
                        // post runs the change on the UI thread.
                        if (Utils.memoryCache.getBitmap(KEY_BITMAP) == null) {
                            post(new Runnable() {

                                @Override
                                public void run() {
                                    setImageResource(R.drawable.camera_not_available);
                                }
                            });
                        }
                    }
                }
            }
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads frames continuously from one stream that is opened once.
     */
    class LocalThread_Mjpeg implements Runnable {

        private boolean first_image = true;

        public void run() {
            if (mCameraInfoView.URL_FULL_MJPEG.contains("{")) mCameraInfoView.URL_FULL_MJPEG = GetIdKeyUtil.GetKey(mCameraInfoView.URL_FULL_MJPEG, mCameraInfoView.URL,
                    mCameraInfoView.PORT, mCameraInfoView.USER, mCameraInfoView.PASS);

            // The stream opens a single time. After a failure this loop does not reopen it;
            // stop_may_reconnect handles recovery instead.
            if (running) {
                instream = MjpegInputStream.read(mCameraInfoView.URL_FULL_MJPEG, mCameraInfoView.USER, mCameraInfoView.PASS);
            }
            while (running) {
                if (running) {
                    if (instream != null && !pause) {
                        instream.setSkip(1);
                        if (!running)
                            break;
                        try {
                            // Each call decodes the next frame from the same open stream, unlike
                            // the JPEG loop, which reconnects for each frame.
                            if (readMjpegBitmap()) {
                                if (first_image) {
                                    first_image = false;
                                    count_reconnect = 0;
                                }
                                if (fps == 0) count_frame++;

                                if (mCameraInfoView.MIRROR == 1 || mCameraInfoView.INVERT_IMAGE == 1) {
                                    bitmaptemp = Bitmap.createBitmap(Utils.memoryCache.getBitmap(KEY_BITMAP), 0, 0, Utils.memoryCache.getBitmap(KEY_BITMAP).getWidth(), Utils.memoryCache.getBitmap(KEY_BITMAP).getHeight(), matrix, false);
                                    setImage(bitmaptemp);
                                    Utils.memoryCache.putBitmap(KEY_BITMAP, bitmaptemp);
                                } else setImage();
                                if (!saved) {
                                    saved = true;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            BitmapUtils.save_last_image(file_image.getAbsolutePath(), Utils.memoryCache.getBitmap(KEY_BITMAP));
                                        }
                                    }).start();
                                }
                                if (first_time_cal_fps && mode_view == CameraFactory.TYPE_MODE_FULL) {
                                    sendMessage_SaveAble(true);
                                    first_time_cal_fps = false;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(1000);
                                            } catch (Exception e) {
                                            }
                                            fps = count_frame;
                                        }
                                    }).start();
                                }
                                if (is_record && running) {
                                    final Bitmap frame = Utils.memoryCache.getBitmap(KEY_BITMAP);
                                    final String file = folder_name.getAbsolutePath() + "/" + (num_file++) + ".jpg";
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            BitmapUtils.save_image_for_record(file, frame);
                                        }
                                    }.start();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            stop_may_reconnect();
                            Utils.Log("2", "2");

                        }
                    } else {
                        // A paused view with an open stream just loops. Only a missing stream
                        // triggers stop_may_reconnect.
                        if (instream == null) {
                            stop_may_reconnect();
                            Utils.Log("3", "3");
                        }
                    }
                    if (tried_jpeg) return; // fell back to JPEG: the new thread runs on
                }
            }
            // Clears running and the stream so check_null_inputstream reports true after exit.
            running = false;
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            instream = null;
        }
    }
}
