/*
 * Shows a camera picture in an Android view and keeps it updated from the camera's URL_FULL_JPEG
 * address, building on the MJPEG view it extends. play() starts one of two daemon loops: a fast
 * loop for the full-screen mode and a slow polling loop for list mode. Both loops fetch a cookie
 * once when credentials are set, then open the stream and decode a frame. They apply the
 * mirror/invert matrix, show the frame and save it through BitmapUtils. The loops share the
 * inherited running, pause, instream, cookieStore and saved fields, and the frame lives in
 * Utils.memoryCache under KEY_BITMAP.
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

public class CameraImageViewDropcam extends CameraImageViewMjpeg {

	public CameraImageViewDropcam(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraImageViewDropcam(Context context) {
		super(context);
	}

	public CameraImageViewDropcam(Context context, CameraInfo cameraInfoView,
			Handler handler_event, int position, int count_reconnect,
			int mode_view) throws IOException, SocketException {
		super(context, cameraInfoView, handler_event, position, count_reconnect,
				mode_view);
	}

	@Override
	public void play() {
		tried_jpeg = true;
		// List-mode views start paused and wait for pause to be cleared elsewhere, while the
		// full-screen view starts fetching at once.
		pause = mode_view == CameraFactory.TYPE_MODE_IN_LIST;
		running = true;
		if (mode_view == CameraFactory.TYPE_MODE_IN_LIST) {
			thread_view = new Thread(new LocalThread_ListCamera());
		} else
			thread_view = new Thread(new LocalThread());
		// As a daemon, the worker thread does not keep the process alive on its own.
		thread_view.setDaemon(true);
		thread_view.start();
	}

	private class LocalThread implements Runnable {
		private boolean first_image = true;

		@Override
		public void run() {

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			while (running) {
				// While paused, the loop skips fetching and only rechecks running.
				if (pause)
					continue;
				if (!running)
					break;
				// The cookie is requested only once, when both USER and PASS are non-empty, and is
				// then reused on every later pass.
				if (cookieStore == null
						&& !mCameraInfoView.USER.equals("")
						&& !mCameraInfoView.PASS.equals(""))
					cookieStore = GetIdKeyUtil.getCookieDropcam(
							mCameraInfoView.USER, mCameraInfoView.PASS);
				if (cookieStore != null)
					instream = MjpegInputStream.read(
							mCameraInfoView.URL_FULL_JPEG, mCameraInfoView.USER, mCameraInfoView.PASS, cookieStore);
				else
					instream = MjpegInputStream.read(mCameraInfoView.URL_FULL_JPEG, mCameraInfoView.USER, mCameraInfoView.PASS);
				// If the stream cannot be opened, no frame is decoded on this pass and
				// stop_may_reconnect handles the failure.
				if (instream == null) {
					stop_may_reconnect();
					continue;
				}

				if (!running)
					break;
				try {
					if (readMjpegBitmap()) {
						// Only the first decoded frame resets count_reconnect, so a working
						// connection clears earlier reconnect attempts.
						if (first_image) {
							first_image = false;
							count_reconnect = 0;
						}

						// Frames are counted only while fps is still 0. The thread below copies
						// the count after about a second, so 5 frames in that second gives fps 5,
						// and counting then stops.
						if (fps == 0)
							count_frame++;
						if (mCameraInfoView.MIRROR == 1
								|| mCameraInfoView.INVERT_IMAGE == 1) {
							// The matrix-transformed copy replaces the cached frame, so the later
							// saves and recordings use the mirrored or inverted image.
							bitmaptemp = Bitmap.createBitmap(Utils.memoryCache
									.getBitmap(KEY_BITMAP), 0, 0,
									Utils.memoryCache.getBitmap(KEY_BITMAP)
											.getWidth(),
									Utils.memoryCache.getBitmap(KEY_BITMAP)
											.getHeight(), matrix, false);
							setImage(bitmaptemp);
							Utils.memoryCache.putBitmap(
									KEY_BITMAP,
									bitmaptemp);
						} else {
							setImage();
						}
						// The flag is set before the background save starts, so later frames do
						// not queue more saves while it stays true.
						if (!saved) {
							saved = true;
							new Thread(new Runnable() {

								@Override
								public void run() {

									BitmapUtils.save_last_image(
											file_image.getAbsolutePath(),
											Utils.memoryCache.getBitmap(
													KEY_BITMAP));

								}
							}).start();
						}
						// This runs on the first frame in full mode only; it enables saving and
						// starts the one-second fps measurement.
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
						// save the frame for video recording
						if (is_record && running) {
							// The frame and file name are captured before the thread starts, so
							// each write keeps its own image and sequential name, such as 0.jpg
							// and then 1.jpg.
							final Bitmap frame = Utils.memoryCache.getBitmap(KEY_BITMAP);
							final String file = new StringBuilder()
									.append(folder_name.getAbsolutePath())
									.append("/").append(num_file++)
									.append(".jpg").toString();
							new Thread() {
								@Override
								public void run() {
									BitmapUtils.save_image_for_record(file,
											frame);
								}
							}.start();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					stop_may_reconnect();
				}
				stop_update();

				try {
					// The 200 ms pause caps reads at roughly five per second.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The stream is closed once the loop exits, so a later play() opens a fresh one.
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

	class LocalThread_ListCamera implements Runnable {

		private boolean first_load = true;

		@Override
		public void run() {
			// stagger refreshes by the view's position in the list
			try {
				// The delay is staggered by list position so views do not fetch together: position
				// 3 waits 1000 + 600 = 1600 ms.
				Thread.sleep(1000 + position * 200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			while (running) {
				try {
					Thread.sleep(1000 + position * 200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if (!pause) {

					// On the first active pass, a cached full-view image stands in when no list
					// image is cached yet.
					if (first_load) {
						if (Utils.memoryCache.getBitmap("LIST_"
								+ mCameraInfoView.ID) == null
								&& Utils.memoryCache.getBitmap("FULL_"
										+ mCameraInfoView.ID) != null)
							setImage(Utils.memoryCache.getBitmap("FULL_"
									+ mCameraInfoView.ID));
						first_load = false;
					}
					// Unlike the full-view loop, only USER must be non-empty here.
					if (cookieStore == null && !mCameraInfoView.USER.equals(""))
						cookieStore = GetIdKeyUtil.getCookieDropcam(mCameraInfoView.USER, mCameraInfoView.PASS);
					if (cookieStore != null)
					instream = MjpegInputStream.read(mCameraInfoView.URL_FULL_JPEG, mCameraInfoView.USER, mCameraInfoView.PASS, cookieStore);
					else
						instream = MjpegInputStream.read(mCameraInfoView.URL_FULL_JPEG, mCameraInfoView.USER, mCameraInfoView.PASS);
					if (instream != null) {
						try {
							if (readJpegBitmap() && running) {
								if (mCameraInfoView.MIRROR == 1
										|| mCameraInfoView.INVERT_IMAGE == 1) {
									bitmaptemp = Bitmap.createBitmap(
											Utils.memoryCache
													.getBitmap(KEY_BITMAP), 0,
											0,
											Utils.memoryCache.getBitmap(
													KEY_BITMAP).getWidth(),
											Utils.memoryCache.getBitmap(
													KEY_BITMAP).getHeight(),
											matrix, false);
									setImage(bitmaptemp);
									Utils.memoryCache.putBitmap(
											KEY_BITMAP,
											bitmaptemp);
								} else {
									setImage();
								}
								if (!saved) {
									BitmapUtils.save_last_image(
											file_image.getAbsolutePath(),
											Utils.memoryCache.getBitmap(
													KEY_BITMAP));
									// A thumbnail is written and stored only when the database
									// holds an empty thumb path for this camera.
									if (Utils.dbHelperCameraList
											.get_thumb(mCameraInfoView.ID)
											.equals("")) {
										String path = BitmapUtils.save_camera_thumb(Utils.memoryCache
												.getBitmap(KEY_BITMAP));
										Utils.dbHelperCameraList.update_thumb(
												mCameraInfoView.ID, path);
									}
									saved = true;
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						stop_update();
						try {
							// After a successful open, each cycle lasts 1000 + position*200 + 3000
							// ms, which is 4000 ms at position 0.
							Thread.sleep(3000);
						} catch (Exception e) {
						}
						
					} else {
						// The placeholder appears only when no frame is cached, and post() sets it
						// on the UI thread.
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
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

}
