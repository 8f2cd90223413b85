/*
 * Shows a DVR channel's H.264 stream on this view. A background thread logs in over
 * TCPSocketClient and parses OWSP packages from the reply stream. It hands TLV records of type 100
 * or 102 to the decoder, whose ARGB output becomes the displayed bitmap. Full-screen modes keep
 * one connection streaming and, on failure, close it and send the handler a reconnect message.
 * List mode runs a polling cycle instead: connect, show one decoded frame, disconnect, sleep, and
 * repeat while running and not paused. Both paths share the client, decoder and buffers held here,
 * and the base class flags decide when their loops end.
 */
package talbevan.com.camera_imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;

import talbevan.com.camera_control.CameraInfo;
import talbevan.com.ipcam.DVRMobilePort.OwspPackage;
import talbevan.com.ipcam.DVRMobilePort.SocketException;
import talbevan.com.ipcam.DVRMobilePort.TCPSocketClient;
import talbevan.com.ipcam.ultil.BitmapUtils;
import talbevan.com.ipcam.ultil.Utils;
import talbevan.com.nativelibs.H264Decoder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import libs.ipcam.cameraapp.R;

public class CameraImageViewDVR extends CameraImageView {
    // start code 00 00 00 01 placed before each NAL unit
    protected static final byte[] prefix = {0, 0, 0, 1};

    /**
     * Created once per view and reused across the list loop's repeated connect and close cycles.
     */
    protected TCPSocketClient client;
    protected H264Decoder decoder;

    protected InputStream inputStream;
    /**
     * Decoder output; the full-mode path grows and reuses it, the list path replaces it on every
     * frame.
     */
    protected ByteBuffer outbuffer = null;
    protected String TAG = "ImageInDVR";
    /**
     * Holds the start code plus one NAL payload; starts at 2048 bytes and is replaced by a larger
     * buffer when a payload needs more.
     */
    protected ByteBuffer inBuffer = ByteBuffer.allocateDirect(2048);

    public CameraImageViewDVR(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraImageViewDVR(Context context) {
        super(context);
    }

    public CameraImageViewDVR(Context context, CameraInfo c,
                              Handler handler, int position, int count_reconnect, int mode_view) throws IOException, SocketException {
        super(context, c, handler, position, count_reconnect, mode_view);

        client = new TCPSocketClient();
        decoder = new H264Decoder(H264Decoder.COLOR_FORMAT_ARGB_8888);
        play();
    }


    /**
     * Each call starts a new daemon thread, and the constructor already calls this once, so
     * another call on a live view starts a second reader. List mode starts paused and its thread
     * only connects once play_list clears pause.
     */
    public void play() {
        pause = (mode_view == CameraFactory.TYPE_MODE_IN_LIST);
        running = true;
        if (mode_view == CameraFactory.TYPE_MODE_IN_LIST) {
            thread_view = new Thread(new LocalThread_ListCamera());
        } else {
            thread_view = new Thread(new LocalThread_DVR());
        }
        thread_view.setDaemon(true);
        thread_view.start();
    }

    /**
     * Unlike stop_may_reconnect, sends no handler message; the socket is closed only if it is
     * connected.
     */
    public void stop() {
        super.stop();
        if (client.isConnected()) {
            try {
                client.close();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called on every full-mode failure: after the flags and the close, the handler gets the
     * reconnect message. running is now false, so the reader thread's after-loop check does not
     * send a second one.
     */
    public void stop_may_reconnect() {
        super.stop_may_reconnect();
        if (client.isConnected()) {
            try {
                client.close();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        sendMessage_reconnect();
    }

    /**
     * Set when a list frame is shown or a login fails, ending the list loop's read phase; reset at
     * the start of each pass.
     */
    private boolean stop_loop_dvr = false;

    /**
     * Full-mode decode of one TLV: copy start code and payload into inBuffer and feed the decoder.
     * When a picture is complete, turn it into a bitmap, cache it, show it, and handle first save,
     * fps and recording.
     */
    private void decode_frame(OwspPackage.TLV tlv) {

        if (!has_valid_length(tlv)) {
            return;
        }
        // e.g. tlv_len 5000 needs 5004 bytes, so the 2048-byte buffer is replaced by a 5004-byte
        // one that is kept for later frames.
        if (inBuffer.capacity() < tlv.header.tlv_len + 4) {
            inBuffer = ByteBuffer.allocateDirect(tlv.header.tlv_len + 4);
        }


        // rewind sets the position to 0 without clearing, so prefix and payload overwrite the
        // start and the length argument tells the decoder how many bytes count.
        inBuffer.rewind();
        inBuffer.put(prefix);
        inBuffer.put(tlv.value, 0, tlv.header.tlv_len);
        try {
            // The full-mode path passes 0 as the last argument where the list path passes
            // position.
            decoder._consumeNalUnitsFromDirectBuffer(inBuffer, tlv.header.tlv_len + 4, 0);
        } catch (SocketException e) {
            e.printStackTrace();
            stop_may_reconnect();
        }

        if (this.decoder.isFrameReady()) {
            // Reallocated only when missing or smaller than the decoder's current output size,
            // e.g. after the resolution grows.
            if (this.outbuffer == null ||
                    this.outbuffer.capacity() < decoder.getOutputByteSize()) {
                this.outbuffer = ByteBuffer.allocateDirect(this.decoder.getOutputByteSize());
            }
            this.outbuffer.rewind();
            try {
                this.decoder._decodeFrameToDirectBuffer(this.outbuffer);
            } catch (SocketException e) {
                stop_may_reconnect();
                return;
            }
            // A new Bitmap per frame, sized from the decoder; ARGB_8888 matches the color format
            // the decoder was created with.
            bitmaptemp = Bitmap.createBitmap(this.decoder.getWidth(), this.decoder.getHeight(), Bitmap.Config.ARGB_8888);

            bitmaptemp.copyPixelsFromBuffer(this.outbuffer);
            Utils.memoryCache.putBitmap(KEY_BITMAP, bitmaptemp);
            // Frames decoded after running is cleared are cached but not shown.
            if (Utils.memoryCache.getBitmap(KEY_BITMAP) != null && running) {
                //flip image if necessary
                if (mCameraInfoView.MIRROR == 1 || mCameraInfoView.INVERT_IMAGE == 1) {
                    // The flipped copy replaces the cache entry, so saved and recorded frames
                    // match what is shown.
                    bitmaptemp = Bitmap.createBitmap(Utils.memoryCache.getBitmap(KEY_BITMAP), 0, 0, Utils.memoryCache.getBitmap(KEY_BITMAP).getWidth(), Utils.memoryCache.getBitmap(KEY_BITMAP).getHeight(), matrix, false);
                    setImage(bitmaptemp);
                    Utils.memoryCache.putBitmap(KEY_BITMAP, bitmaptemp);
                } else {
                    setImage();
                }


                // Only the first shown frame per view is written to file_image, on its own thread
                // so the file write does not block the reader loop.
                if (!saved) {
                    saved = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            BitmapUtils.save_last_image(file_image.getAbsolutePath(), Utils.memoryCache.getBitmap(KEY_BITMAP));
                        }
                    }).start();

                }

                //neu camera khong co frame rate, tinh frame rate
                if (fps == 0) {
                    count_frame++;
                }

                // Once per view in full mode: report saving as possible and start a one-second
                // timer. fps becomes the frames counted by then, e.g. 24 frames gives fps 24, and
                // counting stops. Other modes never set fps, so FPS() stays 1.
                if (first_time_cal_fps && mode_view == CameraFactory.TYPE_MODE_FULL) {
                    sendMessage_SaveAble(true);
                    first_time_cal_fps = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1 * 1000);
                            } catch (Exception e) {
                            }
                            fps = count_frame;
                        }
                    }).start();
                }
                // folder_name must be set through set_folder_save before recording starts, since
                // it is dereferenced here. num_file++ names files 0.jpg, 1.jpg and so on, and the
                // frame reference is taken now so the writer thread saves this frame.
                if (is_record) {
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
        }
    }


    /**
     * Null checks plus 0 <= tlv_len <= value.length, so the copy into inBuffer never reads past
     * the payload array; records that fail are skipped silently.
     */
    private boolean has_valid_length(OwspPackage.TLV tlv) {
        return tlv != null && tlv.header != null && tlv.value != null
                && tlv.header.tlv_len >= 0
                && tlv.header.tlv_len <= tlv.value.length;
    }

    /**
     * List variant of decode_frame with the same copy and decode steps. Errors close the socket
     * instead of requesting a reconnect, and the first shown frame sets stop_loop_dvr so the pass
     * disconnects after one image.
     */
    private void decode_frame_listCamera(OwspPackage.TLV tlv) {
        if (!has_valid_length(tlv)) {
            return;
        }
        if (inBuffer.capacity() < tlv.header.tlv_len + 4) {
            inBuffer = ByteBuffer.allocateDirect(tlv.header.tlv_len + 4);
        }


        inBuffer.rewind();
        inBuffer.put(prefix);
        inBuffer.put(tlv.value, 0, tlv.header.tlv_len);
        try {
            decoder._consumeNalUnitsFromDirectBuffer(inBuffer, tlv.header.tlv_len + 4, position);
        } catch (SocketException e) {
            e.printStackTrace();
            try {
                client.close();
            } catch (SocketException e1) {
                e1.printStackTrace();
            }
        }

        if (this.decoder.isFrameReady()) {
            // Allocated fresh for every decoded frame on this path.
            this.outbuffer = ByteBuffer.allocateDirect(this.decoder.getOutputByteSize());

            this.outbuffer.rewind();
            try {
                this.decoder._decodeFrameToDirectBuffer(this.outbuffer);
            } catch (SocketException e) {
                e.printStackTrace();

                try {
                    client.close();
                    return;
                } catch (SocketException e1) {
                    e1.printStackTrace();
                }
            }
            bitmaptemp = Bitmap.createBitmap(this.decoder.getWidth(), this.decoder.getHeight(), Bitmap.Config.ARGB_8888);

            bitmaptemp.copyPixelsFromBuffer(this.outbuffer);

            Utils.memoryCache.putBitmap(KEY_BITMAP, bitmaptemp);

            if (Utils.memoryCache.getBitmap(KEY_BITMAP) != null && running) {

                //flip image if necessary
                if (mCameraInfoView.MIRROR == 1 || mCameraInfoView.INVERT_IMAGE == 1) {
                    bitmaptemp = Bitmap.createBitmap(Utils.memoryCache.getBitmap(KEY_BITMAP), 0, 0, Utils.memoryCache.getBitmap(KEY_BITMAP).getWidth(), Utils.memoryCache.getBitmap(KEY_BITMAP).getHeight(), matrix, false);
                    setImage(bitmaptemp);
                    Utils.memoryCache.putBitmap(KEY_BITMAP, bitmaptemp);
                } else {
                    setImage();
                }
                // One image per connection serves the list thumbnail; this ends the read loop in
                // LocalThread_ListCamera.
                stop_loop_dvr = true;
            }
        }
    }

    /**
     * Full-mode reader: waits a second, logs in, waits again, then parses packages until running
     * clears or the stream ends or fails. Every failure while running goes through
     * stop_may_reconnect, so the handler receives a reconnect message.
     */
    class LocalThread_DVR implements Runnable {
        public void run() {
            //reconnect
            try {
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                client.connect(mCameraInfoView);
                // Login uses the camera's user, password and channel; the stream returned by
                // receive is the one every later parse call reads.
                byte[] loginRequest = new OwspPackage().composeLoginPackage(mCameraInfoView.USER, mCameraInfoView.PASS, (byte) mCameraInfoView.CHANNEL, "123456", "Android");
                client.send(loginRequest);
                inputStream = client.receive();
                //nếu log in lỗi

                if (inputStream == null && running) {
                    // A null stream while running counts as a failed login; stop_may_reconnect
                    // clears running, so the read loop below is skipped.
                    stop_may_reconnect();
                }
            } catch (IOException e) {
                //send reconnect
                e.printStackTrace();
                //nếu log in lỗi
                if (running) {
                    stop_may_reconnect();
                }
                return;
            } catch (SocketException e) {
                e.printStackTrace();
                //nếu log in lỗi
                if (running) {
                    stop_may_reconnect();
                }

                return;
            } catch (Exception e) {
                //nếu log in lỗi

                if (running) {
                    stop_may_reconnect();
                }
                return;
            }

            //nếu log in thành công

            try {
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // One parser for the whole connection, unlike the list loop, which creates one per
            // iteration.
            OwspPackage ws = new OwspPackage();
            while (running) {
                try {
                    List<OwspPackage.TLV> mTLVs = ws.parseOwspPackage(inputStream);
                    //nếu log out
                    if (mTLVs == null) {
                        // A null list ends the stream; the check after the loop then requests a
                        // reconnect if still running.
                        break;
                    }
                    int k = mTLVs.size();
                    if (k < 0) {
                        break;
                    }
                    for (int i = 0; i < k; i++) {
                        // Types 100 and 102 are both fed to decode_frame; every other TLV type is
                        // ignored.
                        switch (mTLVs.get(i).header.tlv_type) {
                            case 100: {
                                decode_frame(mTLVs.get(i));
                                break;
                            }
                            case 102: {
                                decode_frame(mTLVs.get(i));
                                break;
                            }
                        } // end switch
                    }//end for
                } catch (OutOfMemoryError e) {
                    // Running out of memory while decoding is handled like a connection error:
                    // close and request a reconnect.
                    e.printStackTrace();
                    stop_may_reconnect();
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    stop_may_reconnect();
                    break;
                } catch (SocketException e) {
                    e.printStackTrace();
                    stop_may_reconnect();
                    break;
                }
            } //end while

            // Reached when the stream ended without a stop; failures inside decode_frame already
            // cleared running, so they do not trigger a second message here.
            if (running) {
                stop_may_reconnect();
            }

        } // end run
    }    // end run class

    /**
     * List-mode poller: each pass waits 1 s plus 200 ms per position. When not paused, it
     * connects, reads until one frame is shown or an error occurs, closes, then waits 3 s. E.g.
     * position 3 refreshes about every 4.6 s plus connection time; paused passes only sleep.
     */
    class LocalThread_ListCamera implements Runnable {
        /**
         * Per thread, so only the first unpaused pass looks for a full-view frame to show.
         */
        private boolean first_load = true;

        public void run() {


            while (running) {
                // Reset each pass so the previous pass's shown frame or failed login does not skip
                // this pass's read.
                stop_loop_dvr = false;
                //reconnect
                try {
                    // Staggering by position spreads the list items' connections over time:
                    // position 0 waits 1000 ms, position 5 waits 2000 ms.
                    Thread.sleep(1 * 1000 + position * 200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!pause) {

                    //load full frame if possible
                    if (first_load) {
                        // If the list key has no frame yet but the same camera's full-view key
                        // does, show that frame meanwhile.
                        if (Utils.memoryCache.getBitmap("LIST_" + mCameraInfoView.ID) == null) {
                            if (Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID) != null) {
                                setImage(
                                        Utils.memoryCache.getBitmap("FULL_" + mCameraInfoView.ID));
                            }

                        }
                        first_load = false;
                    }


                    try {
                        client.connect(mCameraInfoView);
                        byte[] loginRequest = new OwspPackage().composeLoginPackage(mCameraInfoView.USER, mCameraInfoView.PASS, (byte) mCameraInfoView.CHANNEL, "123456", "Android");
                        client.send(loginRequest);
                        inputStream = client.receive();
                        //nếu log in lỗi

                        if (inputStream == null && running) {
                            // Failed login: skip the read loop, but still close below and retry on
                            // the next pass.
                            stop_loop_dvr = true;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The unavailable image only replaces a view with nothing cached; an
                        // earlier cached frame stays on screen.
                        if (Utils.memoryCache.getBitmap(KEY_BITMAP) == null) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    setImageResource(R.drawable.camera_not_available);

                                }
                            });
                        }
                        //nếu log in lỗi
                        if (running) {
                            stop_loop_dvr = true;
                        }
                    } catch (SocketException e) {
                        e.printStackTrace();
                        if (Utils.memoryCache.getBitmap(KEY_BITMAP) == null) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    setImageResource(R.drawable.camera_not_available);

                                }
                            });
                        }
                        //nếu log in lỗi
                        if (running) {
                            stop_loop_dvr = true;
                        }
                    } catch (Exception e) {
                        //nếu log in lỗi

                        if (running) {
                            stop_loop_dvr = true;
                        }
                    }

                    //nếu log in thành công

                    loop:
                    while (!stop_loop_dvr) {
                        // A new parser each iteration.
                        OwspPackage ws = new OwspPackage();
                        try {
                            List<OwspPackage.TLV> mTLVs = ws.parseOwspPackage(inputStream);
                            //nếu log out
                            if (mTLVs == null) {
                                break loop;
                            }
                            int k = mTLVs.size();
                            if (k < 0) {
                                break loop;
                            }
                            for (int i = 0; i < k; i++) {
                                switch (mTLVs.get(i).header.tlv_type) {
                                    case 100: {
                                        decode_frame_listCamera(mTLVs.get(i));
                                        break;
                                    }
                                    case 102: {
                                        decode_frame_listCamera(mTLVs.get(i));
                                        break;
                                    }
                                } // end switch
                            }//end for
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            // Every error or end of stream just leaves the read loop; the socket
                            // is closed below and the next pass retries, with no handler message.
                            break loop;
                        } catch (IOException e) {
                            e.printStackTrace();
                            break loop;
                        } catch (SocketException e) {
                            e.printStackTrace();
                            break loop;
                        }
                    }//end while
                    try {
                        // Closed on every pass, whether a frame arrived or not, so each pass opens
                        // a fresh connection.
                        client.close();
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }

                } //end if pause
                try {
                    // Runs paused or not, so a paused list view still wakes every few seconds to
                    // check its flags.
                    Thread.sleep(3 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } //end while running


        } // end run
    }  // end run class
}
