/*
 * Shows one IP camera full screen in landscape, with overlay buttons for recording, snapshots,
 * pan/tilt/zoom control, audio, and a scrolling side list of every stored camera that can switch
 * the main view. onStart builds the streaming view through CameraFactory and onStop stops it. The
 * main view therefore exists only between those two calls, and the click listeners and most
 * helpers dereference it on that assumption. The streaming view and the camera control report back
 * through handler_Mode_Full with numbered messages, which drive the stream-down label, reconnect
 * scheduling, control availability and snapshot availability. Overlay state lives in shared flags
 * (is_showbutton, flag_show_list, show_control, is_record), and the helpers change views and flags
 * together, so both must stay in step.
 */
package talbevan.com.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import talbevan.com.camera_control.CameraControl;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.camera_control.Control;
import talbevan.com.camera_imageview.CameraFactory;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.ipcam.DVRMobilePort.SocketException;
import talbevan.com.ipcam.audio.AudioClient;
import talbevan.com.ipcam.audio.ClassLoadLibrary;
import talbevan.com.ipcam.ultil.BitmapUtils;
import talbevan.com.ipcam.ultil.CustomTheme;
import talbevan.com.ipcam.ultil.DoubleTapGestureDetector;
import talbevan.com.ipcam.ultil.FileTxt;
import talbevan.com.ipcam.ultil.FileUtils;
import talbevan.com.ipcam.ultil.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import libs.ipcam.cameraapp.R;

public class ActivityModeFull extends Activity {

    /**
     * Set true only when handler message 4 finds the control reports it has control.
     * show_takephoto_control reads it before it shows the control button, and a camera switch
     * resets it to false.
     */
    private boolean show_control_able;
    /**
     * Built by Control.getControl for the current camera and replaced on every camera switch. The
     * listeners from init_camera_control read this field at click time, so they always act on the
     * latest camera.
     */
    private CameraControl Camera_control;
    private FrameLayout frame_image_full;
    private ScrollView layout_list;
    private LinearLayout lay_background;
    private LinearLayout layout_listcamera;
    /**
     * btnstoprecord is the one button left on screen while recording. The main bar is hidden then,
     * and taps on the image don't bring it back.
     */
    private Button btn_show, btn_control, btn_view_video, btn_take_photo, btn_record, btn_mode_normal, btnstoprecord;
    /**
     * folder_record is the per-session folder made by the record button. stop_record writes the
     * frame-rate file into it, so it must be set before stop_record runs.
     */
    private File folder_root_record, folder_record;
    /**
     * is_showbutton means the main bar is up, flag_show_list means the side list is open, and
     * show_control means the control pad is up. first_show_list_camera_right stays true until the
     * side list is first built.
     */
    private boolean is_record = false, is_showbutton = false, flag_show_list = false, show_control = false, first_show_list_camera_right = true;
    private TextView label;
    /**
     * Thumbnail views for the side list, matched by index to listCameraInfoView. Both lists are
     * built together in show_list_camera on the first open and are null before that.
     */
    private ArrayList<CameraImageView> List_ImgView;
    /**
     * Becomes true once the side list has been built, so onStop knows there are thumbnails to
     * finish.
     */
    private boolean have_list = false;
    private ArrayList<CameraInfo> listCameraInfoView;

    /**
     * The camera shown full screen. Picking a thumbnail replaces it with a new CameraInfo built
     * from that entry's ID.
     */
    private CameraInfo camera_view_in_full;
    private CameraImageView ImageView_Camera_Full;
    /**
     * Latest reconnect count taken from message 2. The reconnect runnable passes this value plus
     * one to CameraFactory.
     */
    private int count_reconnect = 0;
    private Button btn_up, btn_down, btn_left, btn_right, btn_zoom_in, btn_zoom_out;
    private Button btn_preset_1, btn_preset_2, btn_preset_3, btn_preset_4, btn_preset_5, btn_preset_6, btn_preset_7, btn_preset_8;
    private Button btn_focus_auto, btn_focus_minus, btn_focus_plus, btn_bright_minus, btn_bright_plus;
    private Button btn_light_on, btn_light_off, btn_scan_horz, btn_scan_vert, btn_home, btn_more;
    /**
     * Index in the side list of the highlighted thumbnail. It is recomputed from the camera ID
     * each time the list opens and updated when a thumbnail is picked.
     */
    private int current_index_item_in_list=0;
    private TextView btn_audio;
    /**
     * True while audio is off. Several paths call stop_play only when this is false, so the flag
     * must match the audio client's real state.
     */
    private boolean _muted = true;
    /**
     * Kept so a new control result can cancel the toast still on screen instead of queueing behind
     * it.
     */
    private Toast toast_show_result_control=null;
    private ImageView image_banner;
    /**
     * The banner's frame animation. The banner click handler reads which frame is current to
     * choose its action.
     */
    private AnimationDrawable banner_Animation;
    /**
     * Streaming is stopped in onStop, not here, so the feed keeps running while the activity is
     * only partly covered.
     */
    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stream, recording and audio are stopped before the side list's thumbnails are finished.
        onStop_ModeFull();
        // Thumbnails exist only after the list has been opened once, and have_list guards against
        // calling stop_list before then.
        if (have_list) {
            stop_list();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The main camera view is rebuilt on every start, pairing with the stop in
        // onStop_ModeFull. Coming back from the video list or the share chooser therefore
        // reconnects with a fresh view.
        onResume_ModeFull();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout1camera);
        // Keeps the screen on only when the app-wide setting asks for it.
        if(Utils.keep_screen){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Sensor landscape lets the device turn to either landscape side but needs API 9, so older
        // devices get fixed landscape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }


        // Read once here. It decides whether the snapshot button takes photos or opens the
        // purchase flow, and whether the banner is shown.
        mIs_Purchase=Utils.get_purchase_status(getApplicationContext());

        // The camera to show comes from the launching intent's "id" extra, and is 0 when the extra
        // is absent.
        current_id_camera = getIntent().getIntExtra("id", 0);
        camera_view_in_full = new CameraInfo(current_id_camera);

        // This runs before onStart, so the main streaming view doesn't exist yet. Setup calls only
        // helpers that leave that view alone.
        init_modefull();


    }

    private void init_modefull() {

        btn_audio = (TextView) findViewById(R.id.button_audio);

        folder_root_record = FileUtils.getFolderRootRecord();
        frame_image_full = (FrameLayout) findViewById(R.id.frame_image_full);

        layout_list = (ScrollView) findViewById(R.id.layout_list);
        layout_listcamera = (LinearLayout) findViewById(R.id.lay_listcamera);
        btn_control = (Button) findViewById(R.id.btt_control);
        btn_record = (Button) findViewById(R.id.btt_record);
        btn_view_video = (Button) findViewById(R.id.btt_view_video);
        btn_take_photo = (Button) findViewById(R.id.btt_take_photo);
        btn_show = (Button) findViewById(R.id.btt_show);
        btn_mode_normal = (Button) findViewById(R.id.btt_view_fours);
        lay_background = (LinearLayout) findViewById(R.id.lay_background);
        label = (TextView) findViewById(R.id.label_full);


        btn_up = (Button) findViewById(R.id.btt_up);
        btn_down = (Button) findViewById(R.id.btt_down);
        btn_left = (Button) findViewById(R.id.btt_left);
        btn_right = (Button) findViewById(R.id.btt_right);
        btn_zoom_in = (Button) findViewById(R.id.btt_zoom_in);
        btn_zoom_out = (Button) findViewById(R.id.btt_zoom_out);
        btn_preset_1 = (Button) findViewById(R.id.btt_preset_1);
        btn_preset_2 = (Button) findViewById(R.id.btt_preset_2);
        btn_preset_3 = (Button) findViewById(R.id.btt_preset_3);
        btn_preset_4 = (Button) findViewById(R.id.btt_preset_4);
        btn_preset_5 = (Button) findViewById(R.id.btt_preset_5);
        btn_preset_6 = (Button) findViewById(R.id.btt_preset_6);
        btn_preset_7 = (Button) findViewById(R.id.btt_preset_7);
        btn_preset_8 = (Button) findViewById(R.id.btt_preset_8);
        btn_focus_auto = (Button) findViewById(R.id.btt_focus_auto);
        btn_focus_plus = (Button) findViewById(R.id.btt_focus_plus);
        btn_focus_minus = (Button) findViewById(R.id.btt_focus_minus);
        btn_bright_minus = (Button) findViewById(R.id.btt_bright_minus);
        btn_bright_plus = (Button) findViewById(R.id.btt_bright_plus);
        btn_light_on = (Button) findViewById(R.id.btt_light_on);
        btn_light_off = (Button) findViewById(R.id.btt_light_off);
        btn_scan_horz = (Button) findViewById(R.id.btt_scan_horz);
        btn_scan_vert = (Button) findViewById(R.id.btt_scan_vert);
        btn_home = (Button) findViewById(R.id.btt_home);
        btn_more = (Button) findViewById(R.id.btt_more);

        // The show button starts with the open-list image; show_list and hide_btn swap it back and
        // forth.
        btn_show.setBackgroundResource(R.drawable.show);

        btnstoprecord = (Button) findViewById(R.id.btn_stoprecord);
        // INVISIBLE keeps the button's layout space. It becomes visible only while recording.
        btnstoprecord.setVisibility(View.INVISIBLE);

        setTheme();

        check_camera_audio();
        // Every overlay button starts hidden, and a tap on the image brings the bar up.
        hide_all_btn();

        if (camera_view_in_full != null) {
            // The control object reports its capability later through message 4. The pad stays
            // hidden, and show_control false, until the user asks for it.
            Camera_control = Control.getControl(camera_view_in_full, handler_Mode_Full);
            init_camera_control(Camera_control, camera_view_in_full);
            hide_btn_control();
        }

        btnstoprecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop_record();
            }

        });
        // Opening the pad also closes the main bar, and the side list if it is open, so pad and
        // bar are never up together. show_control tells later code that the pad must be closed
        // first.
        btn_control.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (camera_view_in_full != null) {

                    show_btn_control(Camera_control);
                    if (flag_show_list) {
                        hide_btn();
                    } else {
                        hide_all_btn();
                    }
                    show_control = true;
                }
            }
        });
        btn_record.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recording needs mounted external storage; otherwise only a toast is shown.
                if (FileUtils.isSDMounted()) {
                    Calendar calendar = Calendar.getInstance();
                    // The folder name is the camera name followed by month_day_year_HHhMMmSSs on a
                    // 24-hour clock. Calendar.MONTH counts from 0, hence the +1, so month index 2
                    // is written as 3.
                    String sFolder = folder_root_record.getAbsolutePath() + "/" + camera_view_in_full.NAME + "_" + (calendar.get(Calendar.MONTH) + 1) + "_" + calendar.get(Calendar.DAY_OF_MONTH)
                            + "_" + calendar.get(Calendar.YEAR) + "_" + calendar.get(Calendar.HOUR_OF_DAY) + "h" + calendar.get(Calendar.MINUTE) + "m" + calendar.get(Calendar.SECOND) + "s";
                    folder_record = new File(sFolder);
                    folder_record.mkdir();
                    // The view gets its target folder before start_record, so frames are saved
                    // into this session's folder.
                    ImageView_Camera_Full.set_folder_save(folder_record);
                    ImageView_Camera_Full.start_record();
                    // is_record blocks taps from reopening the bar and makes onStop and message 2
                    // end the recording.
                    is_record = true;
                    if (flag_show_list) {
                        hide_btn();
                    } else {
                        hide_all_btn();
                    }
                    // The label turns into a red REC marker. stop_record later restores the camera
                    // name or hides the label, depending on Utils.show_label.
                    label.setVisibility(View.VISIBLE);
                    label.setText("REC");
                    label.setTextColor(Color.RED);
                    btnstoprecord.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.cannot_find_external_storage), Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_view_video.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the saved-recordings list. onStop runs on the way out, which stops the
                // stream, and onStart rebuilds it on return.
                Intent intent_view_record = new Intent(ActivityModeFull.this, ListVideo.class);
                startActivity(intent_view_record);
            }
        });

        // Toggles the side list of cameras. The first open also builds it.
        btn_show.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // The first open builds the thumbnails from the database before anything below
                // reads List_ImgView.
                if (first_show_list_camera_right) {
                    show_list_camera();
                }
                // The control pad and the side list share the screen edge, so the pad is closed
                // first.
                if (show_control) {
                    hide_btn_control();
                }
                if (!flag_show_list) {
                    flag_show_list = true;
                    show_list();
                    // Clears the highlight on the stored index, and the loop below highlights the
                    // entry whose ID matches the current camera. For example, with stored index 0
                    // and a matching camera at entry 3, entry 0 is reset, entry 3 gets the
                    // highlight color with 2-pixel padding, and the index becomes 3.
                    List_ImgView.get(current_index_item_in_list).setPadding(0,0,0,0);
                    List_ImgView.get(current_index_item_in_list).setBackgroundColor(Color.parseColor("#44cecece"));
                    for (int i = 0; i < listCameraInfoView.size(); i++) {
                        if (camera_view_in_full.ID == listCameraInfoView.get(i).ID) {
                            current_index_item_in_list = i;
                            List_ImgView.get(i).setBackgroundColor(Color.parseColor("#ff0000"));
                            List_ImgView.get(i).setPadding(2,2,2,2);
                        }
                    }


                    // Only the first open adds the thumbnails to the layout and wires their
                    // listeners. Later opens just resume playback.
                    if (first_show_list_camera_right) {
                        layout_list.setBackgroundResource(R.drawable.bg_list_camera);
                        have_list = true;
                        for (int i = 0; i < listCameraInfoView.size(); i++) {
                            // The final copy of i lets each listener know its own position.
                            final int j = i;


                            layout_listcamera.addView(List_ImgView.get(j));
                            List_ImgView.get(j).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Tapping the camera already shown does nothing.
                                    if (j != current_index_item_in_list) {
                                        // Pending status messages and the reconnect runnable for
                                        // the old camera are dropped first, so they can't act on
                                        // the new view.
                                        stop_handler_mode_full();
                                        List_ImgView.get(current_index_item_in_list).setPadding(0,0,0,0);
                                        List_ImgView.get(current_index_item_in_list).setBackgroundColor(Color.parseColor("#44cecece"));
                                        List_ImgView.get(j).setBackgroundColor(Color.parseColor("#ff0000"));
                                        List_ImgView.get(j).setPadding(2,2,2,2);
                                        if (listCameraInfoView.get(j) != null) {
                                            // The new camera is built from the entry's ID, in the
                                            // same way onCreate builds one from the intent extra.
                                            camera_view_in_full = new CameraInfo(listCameraInfoView.get(j).ID);
                                            // The old view is stopped and taken out of the frame
                                            // before its replacement is added, so the frame holds
                                            // one streaming view.
                                            ImageView_Camera_Full.stop();
                                            frame_image_full.removeView(ImageView_Camera_Full);
                                            try {
                                                ImageView_Camera_Full = CameraFactory.creat(getApplicationContext(), camera_view_in_full, handler_Mode_Full, 0,0,CameraFactory.TYPE_MODE_FULL);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } catch (SocketException e) {
                                                e.printStackTrace();
                                            }
                                            frame_image_full.addView(ImageView_Camera_Full);
                                            label.setText(camera_view_in_full.NAME);
                                            // Control and snapshot buttons stay hidden until the
                                            // new camera's messages 4 and 5 report what is
                                            // available.
                                            btn_control.setVisibility(View.GONE);
                                            hide_takephoto_control();
                                            show_control_able = false;
                                            Camera_control = Control.getControl(camera_view_in_full, handler_Mode_Full);
                                            init_camera_control(Camera_control, camera_view_in_full);
                                        }
                                        // Audio from the old camera is stopped, and the audio
                                        // button is then shown or hidden by the new camera's
                                        // AUDIO_ID.
                                        if(!_muted) {
                                            stop_play();
                                        }
                                        check_camera_audio();
                                        current_index_item_in_list = j;
                                    }
                                }
                            });

                        }
                        first_show_list_camera_right = false;
                    } else {
                        // Later opens only resume the thumbnails, which were paused when the list
                        // was last hidden.
                        continue_list();
                    }

                } else {
                    // A second tap while the list is open closes both the list and the bar.
                    hide_btn();
                }
            }
        });

        btn_mode_normal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns to the caller's multi-camera view; onStop cleans up on the way out.
                finish();
            }
        });

        btn_take_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a purchase, this button is drawn as a cart and goes to the purchase flow
                // instead of taking a photo.
                if(mIs_Purchase) {
                    if (FileUtils.isSDMounted()) {
                        // The overlay is cleared before the snapshot dialog opens.
                        if (flag_show_list) {
                            hide_btn();
                        } else {
                            hide_all_btn();
                        }
                        take_photo();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.cannot_find_external_storage), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    purchase_click();
                }
            }
        });
        frame_image_full.setOnTouchListener(new View.OnTouchListener() {

            // Created once for this listener, so it keeps gesture state between events.
            final GestureDetector mGesDetectfull = new GestureDetector(getApplicationContext(), new DoubleTapGestureDetector());

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A double tap leaves full-screen mode.
                if (mGesDetectfull.onTouchEvent(event)) {
                    finish();
                    return true;
                } else {

                    // Only the finger-up of a tap that isn't a double tap toggles the overlay;
                    // other actions are consumed and ignored.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (is_showbutton) {
                            if (flag_show_list) {
                                hide_btn();
                            } else {
                                hide_all_btn();
                            }
                        } else {
                            // While recording, taps don't bring the bar back, so the stop-record
                            // button stays the only control.
                            if (!is_record) {
                                show_all_btn();
                            }
                        }
                    }

                }
                // Every touch is consumed, so the frame's children never get touch events through
                // this path.
                return true;


            }
        });

        boolean isTV=getPackageManager().hasSystemFeature("com.google.android.tv");

        // ClassLoadLibrary is built only when the TV system feature is absent. This matches the
        // audio button and check_camera_audio, which don't offer audio on such devices.
        if (!isTV) {
            new ClassLoadLibrary();
        }
        btn_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The TV feature is checked again at click time, and audio plays only when it is
                // absent.
                if(getPackageManager().hasSystemFeature("com.google.android.tv")){
                    Toast.makeText(getApplicationContext(),"Google TV not support native code",Toast.LENGTH_LONG).show();
                }else {
                    // Toggles audio, with _muted choosing the direction.
                    if (_muted)
                        start_play();
                    else
                        stop_play();
                }
            }
        });


        image_banner=(ImageView)findViewById(R.id.img_banner);
        // Unpurchased users see the banner and a cart image on the snapshot button; purchased
        // users get the plain snapshot image and no banner.
        if(!mIs_Purchase) {
            image_banner.setVisibility(View.VISIBLE);
            btn_take_photo.setBackgroundResource(R.drawable.cart);
        }else{
            image_banner.setVisibility(View.INVISIBLE);
            btn_take_photo.setBackgroundResource(R.drawable.takepicture);
        }

        if(!mIs_Purchase){
            image_banner.setVisibility(View.VISIBLE);
            // The animation list is set as the background and read back as an AnimationDrawable.
            // start is posted so it runs after the view has been laid out.
            image_banner.setBackgroundResource(R.anim.anim_banner);
            banner_Animation = (AnimationDrawable) image_banner.getBackground();
            image_banner.post(new Runnable() {
                @Override
                public void run() {
                    if(banner_Animation !=null ) {
                        banner_Animation.start();
                    }
                }
            });
            image_banner.setBackgroundResource(R.anim.anim_banner);
            banner_Animation = (AnimationDrawable) image_banner.getBackground();
            image_banner.post(new Runnable() {
                @Override
                public void run() {
                    if(banner_Animation !=null ) {
                        banner_Animation.start();
                    }
                }
            });
            // Each banner frame leads to a different place, chosen by which frame is showing when
            // tapped.
            image_banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the frame shown when tapped decides where the banner leads
                    int frameNumber = 0;
                    // The current frame is compared by identity against each frame to find its
                    // index. If none matches, index 0 is used.
                    Drawable currentFrame = banner_Animation.getCurrent();
                    for (int i = 0; i < banner_Animation.getNumberOfFrames(); i++) {
                        Drawable checkFrame = banner_Animation.getFrame(i);
                        if (checkFrame == currentFrame) {
                            frameNumber = i;
                            break;
                        }
                    }

                    String url_banner = "";

                    // Frame 2 opens the purchase flow and returns before any page is opened.
                    // Frames 0, 1, 3 and 4 pick a store page that is opened with ACTION_VIEW
                    // below.
                    switch (frameNumber) {
                        case 0:
                            url_banner = "https://play.google.com/store/apps/details?id=com.example.bannerapp.one&hl=en";
                            break;

                        case 1:

                            url_banner = "https://play.google.com/store/apps/details?id=com.example.bannerapp.two&hl=en";
                            break;

                        case 2:
                            purchase_click();
                            return;


                        case 3:
                            url_banner = "https://play.google.com/store/apps/details?id=com.example.bannerapp.three&hl=en";
                            break;

                        case 4:
                            url_banner = "https://play.google.com/store/apps/details?id=com.example.bannerapp.four&hl=en";
                            break;

                        default:
                            break;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url_banner));
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Resumes every thumbnail on a new background thread, so callers on the UI thread return at
     * once. It loops by listCameraInfoView's size, so the two lists must stay the same length.
     */
    private void continue_list() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < listCameraInfoView.size(); i++) {
                    List_ImgView.get(i).play_list();
                }
            }
        }).start();
    }

    /**
     * Closes the side list and the bar. flag_show_list is cleared before hide_all_btn because that
     * method does nothing while the flag is true.
     */
    private void hide_btn() {
        btn_show.setBackgroundResource(R.drawable.show);
        layout_list.setVisibility(View.GONE);
        flag_show_list = false;
        hide_all_btn();
        // Hidden thumbnails are paused, and continue_list resumes them when the list reopens.
        pause_list();
    }

    private void hide_all_btn() {
        // While the side list is open, the bar is left up, so the list and its toggle stay
        // reachable.
        if (!flag_show_list) {
            btn_show.setVisibility(View.GONE);
            btn_mode_normal.setVisibility(View.GONE);
            btn_take_photo.setVisibility(View.GONE);
            btn_control.setVisibility(View.GONE);
            btn_record.setVisibility(View.GONE);
            btn_view_video.setVisibility(View.GONE);
            is_showbutton = false;
        }
    }

    /**
     * Closes the control pad first so bar and pad are never up together.
     */
    private void show_all_btn() {
        if(show_control){
            hide_btn_control();
        }
        btn_show.setVisibility(View.VISIBLE);
        btn_mode_normal.setVisibility(View.VISIBLE);
        // Record, snapshot and control buttons depend on the stream's state, so
        // show_takephoto_control decides them instead of showing them outright.
        show_takephoto_control();
        // The video-list button appears only when storage is mounted and the recording root folder
        // holds at least one entry.
        if (FileUtils.isSDMounted() && folder_root_record != null) {
            if (folder_root_record.list().length != 0) {

                btn_view_video.setVisibility(View.VISIBLE);
            }
        }
        is_showbutton = true;
    }

    /**
     * Hides every control-pad button and its background, then clears show_control.
     */
    private void hide_btn_control() {
        btn_up.setVisibility(View.GONE);
        btn_down.setVisibility(View.GONE);
        btn_left.setVisibility(View.GONE);
        btn_right.setVisibility(View.GONE);
        btn_zoom_in.setVisibility(View.GONE);
        btn_zoom_out.setVisibility(View.GONE);

        btn_preset_1.setVisibility(View.GONE);
        btn_preset_2.setVisibility(View.GONE);
        btn_preset_3.setVisibility(View.GONE);
        btn_preset_4.setVisibility(View.GONE);
        btn_preset_5.setVisibility(View.GONE);
        btn_preset_6.setVisibility(View.GONE);
        btn_preset_7.setVisibility(View.GONE);
        btn_preset_8.setVisibility(View.GONE);
        btn_focus_auto.setVisibility(View.GONE);
        btn_focus_minus.setVisibility(View.GONE);
        btn_focus_plus.setVisibility(View.GONE);
        btn_bright_minus.setVisibility(View.GONE);
        btn_bright_plus.setVisibility(View.GONE);
        btn_light_off.setVisibility(View.GONE);
        btn_light_on.setVisibility(View.GONE);
        btn_scan_horz.setVisibility(View.GONE);
        btn_scan_vert.setVisibility(View.GONE);
        btn_home.setVisibility(View.GONE);
        btn_more.setVisibility(View.GONE);
        lay_background.setVisibility(View.GONE);

        show_control = false;
    }

    /**
     * Receives numbered messages from the streaming views and the camera control. It returns
     * false, so Handler's own handleMessage runs afterwards, which is empty in the base class.
     */
    Handler handler_Mode_Full = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 carries a control result in the "message" string and shows it in a
                // toast at the top right.
                case 1: {
                    if(toast_show_result_control != null){
                        toast_show_result_control.cancel();
                    }
                    toast_show_result_control=Toast.makeText(ActivityModeFull.this, msg.getData().getString("message"), Toast.LENGTH_SHORT);
                    toast_show_result_control.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                    toast_show_result_control.show();
                }
                break;

                // Message 2 means the stream dropped. When the view reports stopped and the
                // activity is running, the label turns red and any audio or recording is ended.
                case 2:
                    if (frame_image_full.getChildCount() != 0) {
                        if (ImageView_Camera_Full.is_stopped() && isRunning) {
                            label.setTextColor(Color.RED);
                            if(!_muted){
                                stop_play();
                            }
                            if(is_record){
                                stop_record();
                            }
                        }
                    }
                    // retry quickly a few times, then back off with the "not available" image
                    count_reconnect = msg.getData().getInt("count_reconnect");
                    Utils.Log("reconect", count_reconnect + "");
                    // Counts 0, 1 and 2 retry after 3 seconds. A count of 3 or more shows the
                    // not-available image, waits 15 seconds and resets the count to 0, so the
                    // runnable then passes 1 to the factory.
                    if (count_reconnect <= 2) {
                        handler_reconnect.postDelayed(runnable_reconnect_camera, 3000);
                    } else {
                        ImageView_Camera_Full.setImageResource(R.drawable.camera_not_available_640);
                        handler_reconnect.postDelayed(runnable_reconnect_camera, 15000);
                        count_reconnect = 0;
                    }

                    break;
                // Message 3 means frames are arriving. It restores the theme label color that
                // message 2 turned red, unless the view reports stopped.
                case 3:
                    if (!ImageView_Camera_Full.is_stopped()) {
                        label.setTextColor(Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));
                    }
                    break;
                // Message 4 reports whether the camera accepts control. show_control_able gates
                // the control button in show_takephoto_control.
                case 4:
                    if(Camera_control.isHasControl()){
                        show_control_able=true;
                    }else{
                        btn_control.setVisibility(View.GONE);
                        show_control_able=false;
                    }
                    break;
                // Message 5 carries "able" for snapshots and recording. Those buttons are shown
                // only if the bar is currently up, and hidden otherwise.
                case 5:
                    boolean able =msg.getData().getBoolean("able");
                    if(able){
                        if(is_showbutton){
                            show_takephoto_control();
                        }
                    }else{
                        hide_takephoto_control();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * A separate handler for the delayed reconnect runnable. removeCallbacks can then cancel a
     * pending reconnect without touching the message handler's queue.
     */
    Handler handler_reconnect = new Handler();
    /**
     * Gates the stream-down handling and the reconnect rebuild; it starts true.
     */
    private boolean isRunning = true;
    private int current_id_camera=0;
    private boolean mIs_Purchase=false;

    /**
     * Rebuilds the main view only when the frame holds a view and that view reports stopped. The
     * rebuild is posted with runOnUiThread because it changes the view tree.
     */
    Runnable runnable_reconnect_camera = new Runnable() {

        @Override
        public void run() {
            if (frame_image_full.getChildCount() != 0) {
                if (ImageView_Camera_Full.is_stopped() && isRunning) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            frame_image_full.removeView(ImageView_Camera_Full);
                            try {
                                // Same arguments as onResume_ModeFull, except the count argument
                                // is count_reconnect plus one.
                                ImageView_Camera_Full = CameraFactory.creat(getApplicationContext(), camera_view_in_full, handler_Mode_Full, 0, count_reconnect + 1, CameraFactory.TYPE_MODE_FULL);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (SocketException e) {
                                e.printStackTrace();
                            }
                            frame_image_full.addView(ImageView_Camera_Full);
                            Log.i("full", "Reconnect");
                        }
                    });
                }
            }

        }
    };

    /**
     * Each button calls the matching command on the Camera_control field read at click time, not
     * on the mCamera_control parameter. Which commands a camera supports is handled by
     * show_btn_control, which hides buttons whose command string is empty.
     */
    private void init_camera_control(CameraControl mCamera_control, CameraInfo camera_info) {

        btn_up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.PAN_UP();
            }
        });

        btn_down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.PAN_DOWN();
            }
        });

        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.PAN_LEFT();
            }
        });

        btn_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.PAN_RIGHT();
            }
        });

        btn_zoom_in.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.DO_ZOON_IN();
            }
        });

        btn_zoom_out.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.DO_ZOON_OUT();
            }
        });
        btn_preset_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.GO_PRESET_1();
            }
        });
        btn_preset_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.GO_PRESET_2();
            }
        });
        btn_preset_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.GO_PRESET_3();
            }
        });
        btn_preset_4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.GO_PRESET_4();
            }
        });
        btn_preset_5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.GO_PRESET_5();
            }
        });
        btn_preset_6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.GO_PRESET_6();
            }
        });
        btn_preset_7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.GO_PRESET_7();
            }
        });
        btn_preset_8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.GO_PRESET_8();
            }
        });
        btn_focus_auto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.DO_AUTO_FOCUS();
            }
        });
        btn_focus_plus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.DO_FOCUS_PLUS();
            }
        });
        btn_focus_minus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.DO_FOCUS_MINUS();
            }
        });
        btn_bright_minus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.DO_BRIGHT_MINUS();
            }
        });
        btn_bright_plus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.DO_BRIGHT_PLUS();
            }
        });
        btn_light_on.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.TURN_LIGHT_ON();
            }
        });
        btn_light_off.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.TURN_LIGHT_OFF();
            }
        });
        btn_scan_horz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.DO_SCAN_HORZ();
            }
        });
        btn_scan_vert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.DO_SCAN_VERT();
            }
        });
        btn_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera_control.GO_HOME();
            }
        });
        // Lists the control's extra command names in a dialog, and passes the picked item's
        // position to DO_MORE.
        btn_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        ActivityModeFull.this);

                alertDialogBuilder.setTitle("More control");
                alertDialogBuilder
                        .setItems(Camera_control.list_more_control_name.toArray(new CharSequence[Camera_control.list_more_control_name.size()]), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Camera_control.DO_MORE(which);
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        });
    }

    /**
     * Pauses every thumbnail on a new background thread, so callers on the UI thread return at
     * once.
     */
    private void pause_list() {
        new Thread() {

            @Override
            public void run() {

                for (int i = 0; i < listCameraInfoView.size(); i++) {
                    List_ImgView.get(i).pause_list();
                }
            }

        }.start();
    }

    /**
     * Swaps the show button to its close image, reveals the list and resumes its thumbnails.
     */
    private void show_list() {
        btn_show.setBackgroundResource(R.drawable.hidecamera);
        layout_list.setVisibility(View.VISIBLE);
        continue_list();
    }

    /**
     * A group appears only when the camera's command string for it is non-empty, and some strings
     * unlock a pair or more. LEFT enables all four arrows and the pad background, ZOOMIN both
     * zooms, BRIGHTPLUS both brightness buttons, LIGHTON both light buttons and SCANHO both scans.
     * This method only shows buttons, relying on hide_btn_control having hidden them first.
     */
    private void show_btn_control(CameraControl camera) {
        if (!camera.LEFT.equals("")) {
            btn_up.setVisibility(View.VISIBLE);
            btn_down.setVisibility(View.VISIBLE);
            btn_left.setVisibility(View.VISIBLE);
            btn_right.setVisibility(View.VISIBLE);
            lay_background.setVisibility(View.VISIBLE);
        }
        if (!camera.ZOOMIN.equals("")) {
            btn_zoom_in.setVisibility(View.VISIBLE);
            btn_zoom_out.setVisibility(View.VISIBLE);
        }
        if (!camera.PRESET1.equals("")) {
            btn_preset_1.setVisibility(View.VISIBLE);
        }
        if (!camera.PRESET2.equals("")) {
            btn_preset_2.setVisibility(View.VISIBLE);
        }
        if (!camera.PRESET3.equals("")) {
            btn_preset_3.setVisibility(View.VISIBLE);
        }
        if (!camera.PRESET4.equals("")) {
            btn_preset_4.setVisibility(View.VISIBLE);
        }
        if (!camera.PRESET5.equals("")) {
            btn_preset_5.setVisibility(View.VISIBLE);
        }
        if (!camera.PRESET6.equals("")) {
            btn_preset_6.setVisibility(View.VISIBLE);
        }
        if (!camera.PRESET7.equals("")) {
            btn_preset_7.setVisibility(View.VISIBLE);
        }
        if (!camera.PRESET8.equals("")) {
            btn_preset_8.setVisibility(View.VISIBLE);
        }
        if (!camera.FOCUSAUTO.equals("")) {

            btn_focus_auto.setVisibility(View.VISIBLE);
        }
        if (!camera.FOCUSMINUS.equals("")) {
            btn_focus_minus.setVisibility(View.VISIBLE);
        }
        if (!camera.FOCUSPLUS.equals("")) {
            btn_focus_plus.setVisibility(View.VISIBLE);
        }
        if (!camera.BRIGHTPLUS.equals("")) {
            btn_bright_minus.setVisibility(View.VISIBLE);
            btn_bright_plus.setVisibility(View.VISIBLE);
        }
        if (!camera.LIGHTON.equals("")) {
            btn_light_off.setVisibility(View.VISIBLE);
            btn_light_on.setVisibility(View.VISIBLE);
        }
        if (!camera.SCANHO.equals("")) {
            btn_scan_horz.setVisibility(View.VISIBLE);
            btn_scan_vert.setVisibility(View.VISIBLE);
        }
        // Home is the only button set to INVISIBLE when unsupported, so it keeps its layout space.
        if (!camera.HOME.equals("")) {
            btn_home.setVisibility(View.VISIBLE);
        } else {
            btn_home.setVisibility(View.INVISIBLE);
        }
        if (Camera_control.list_more_control_name.size() > 0) {
            btn_more.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads every stored camera from the database and builds one thumbnail each, passing i + 1 as
     * the factory's index argument. Sizes are in pixels: thumbnails are 208 wide with 2-pixel side
     * margins, so 2 + 208 + 2 = 212 fills the list's width.
     */
    private void show_list_camera() {

        layout_list.setLayoutParams(new LayoutParams(212, LayoutParams.MATCH_PARENT));
        List_ImgView = new ArrayList<CameraImageView>();
        listCameraInfoView = new ArrayList<CameraInfo>();
        listCameraInfoView = Utils.dbHelperCameraList.get_full_list_camera();
        CameraImageView temp = null;
        // With no stored cameras, both lists stay empty and the side list shows nothing.
        if (!listCameraInfoView.isEmpty()) {
            for (int i = 0; i < listCameraInfoView.size(); i++) {

                try {
                    temp = CameraFactory.creat(getApplicationContext(), listCameraInfoView.get(i), i + 1, CameraFactory.TYPE_MODE_IN_LIST);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                LayoutParams lp = new android.widget.LinearLayout.LayoutParams(208, 150);
                lp.setMargins(2, 1, 2, 1);
                temp.setLayoutParams(lp);
                temp.setScaleType(ImageView.ScaleType.FIT_XY);
                temp.setBackgroundColor(Color.parseColor("#44cecece"));
                List_ImgView.add(temp);

            }

        }
    }

    /**
     * Record and snapshot appear only while the stream runs and a frame bitmap exists. The control
     * button also needs show_control_able, and everything is hidden when the stream is stopped.
     */
    private void show_takephoto_control() {
       if(!ImageView_Camera_Full.is_stopped()){
           if(ImageView_Camera_Full.get_bitmap()!=null){
               btn_record.setVisibility(View.VISIBLE);
               btn_take_photo.setVisibility(View.VISIBLE);
           }else{
               btn_record.setVisibility(View.GONE);
               btn_take_photo.setVisibility(View.GONE);
           }

           if(show_control_able) {
               if(!ImageView_Camera_Full.is_stopped()){
                btn_control.setVisibility(View.VISIBLE);
               }else{
                   btn_control.setVisibility(View.GONE);
               }
           }else{
               Log.i("main", Camera_control.LEFT);
               btn_control.setVisibility(View.GONE);
           }
       }else{
           hide_takephoto_control();
       }
    }

    /**
     * Hides the three buttons that need a live stream.
     */
    private void hide_takephoto_control(){
        btn_take_photo.setVisibility(View.GONE);
        btn_control.setVisibility(View.GONE);
        btn_record.setVisibility(View.GONE);
    }

    /**
     * Unlike pause_list and continue_list, this finishes the thumbnails on the calling thread, so
     * onStop waits for it.
     */
    private void stop_list() {
        for (int i = 0; i < listCameraInfoView.size(); i++) {
            List_ImgView.get(i).finish_list();
        }
    }

    /**
     * Takes the current frame once, when the dialog opens. The dialog shows that still, and both
     * save and email store that same bitmap.
     */
    private void take_photo() {
        final Dialog dialog = new Dialog(this, R.style.ActivityDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.take_photo);
        dialog.show();

        final Bitmap bitm = ImageView_Camera_Full.get_bitmap();
        ImageView image = (ImageView) dialog.findViewById(R.id.image_takephoto);
        image.setImageBitmap(bitm);
        Button btt_cancel = (Button) dialog.findViewById(R.id.btt_takephotocancel);
        btt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btt_email = (Button) dialog.findViewById(R.id.btt_takephotomail);
        // The path comes from the time in milliseconds and is fixed for this dialog, so save and
        // email both write to the same file.
        final String file = FileUtils.getFolderSave()+"/" + System.currentTimeMillis() + ".png";
        btt_email.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The image is saved before sharing so the file: URI below points to an existing
                // file.
                BitmapUtils.saveImage(getApplicationContext(), file, bitm);
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/*");
                send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subjectemail));
                send.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file:" + file));
                send.putExtra(Intent.EXTRA_TEXT, getString(R.string.textemail));
                startActivity(Intent.createChooser(send, "Send file"));

            }
        });
        Button btt_save = (Button) dialog.findViewById(R.id.btt_takephotosave);
        btt_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BitmapUtils.saveImage(getApplicationContext(), file, bitm);
            }
        });
    }

    /**
     * The recording is stopped before the view's frame rate is read and written as a text file
     * into the session folder.
     */
    private void stop_record() {

        ImageView_Camera_Full.stop_record();
        FileTxt.WriteToFile(ImageView_Camera_Full.FPS() + "", folder_record.getAbsolutePath(), getApplicationContext());
        is_record = false;
        // Brings back the bar that was hidden when recording began.
        show_all_btn();
        btnstoprecord.setVisibility(View.INVISIBLE);
        // Puts the label back to the camera name in theme color, or hides it when labels are
        // turned off.
        if (Utils.show_label) {
            label.setText(camera_view_in_full.NAME);
            label.setTextColor(Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));
        } else {
            label.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Colors the frame and label from theme arrays indexed by Utils.bgr_color. It also sets the
     * camera name, so camera_view_in_full must be set first.
     */
    private void setTheme() {
        frame_image_full.setBackgroundResource(CustomTheme.BG_COLOR[Utils.bgr_color]);

        label.setTextColor(Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));
        label.setBackgroundResource(CustomTheme.LABEL_COLOR[Utils.bgr_color]);
        // Theme 1 gets a dark shadow shifted up, and every other theme a light shadow shifted
        // down.
        if (Utils.bgr_color == 1) {
            label.setShadowLayer(1, 0, -1, Color.parseColor("#232323"));
        } else {
            label.setShadowLayer(1, 0, 1, Color.parseColor("#f3f3f3"));
        }

        label.setText(camera_view_in_full.NAME);
        if (!Utils.show_label) {
            label.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Filled from the camera's audio row by get_infoaudio and passed to the audio client in
     * start_play.
     */
    private int idaudio=0;
    private String audioUrl="";
    private int audioCodec=0;
    /**
     * Static, so all instances of this activity share one client, and each start_play replaces it.
     */
    private static AudioClient audioClient;

    /**
     * Builds a new audio client for the current camera and starts the speaker animation. _muted is
     * cleared first, so later paths know to call stop_play.
     */
    private void start_play() {
        _muted=false;
        audioClient = new AudioClient();
        get_infoaudio(camera_view_in_full.AUDIO_ID);
        // The audio address is the camera URL, a colon, the port, a slash and the audio path. For
        // example, URL cam, port 81 and path a give cam:81/a.
        audioClient.setinfo(camera_view_in_full.USER, camera_view_in_full.PASS, camera_view_in_full.URL + ":" + camera_view_in_full.PORT + "/" + audioUrl, camera_view_in_full.PORT, audioCodec, idaudio);
        btn_audio.setBackgroundResource(R.anim.anim_android);
        final AnimationDrawable speakerAnimation = (AnimationDrawable) btn_audio.getBackground();
        btn_audio.post(new Runnable() {

            @Override
            public void run() {
                if (speakerAnimation != null)
                    speakerAnimation.start();
            }
        });
    }

    /**
     * Stops the shared client, marks audio off and swaps the button back to the muted image.
     */
    private void stop_play() {
        _muted=true;
        audioClient.stop();
        btn_audio.setBackgroundResource(R.drawable.spkmuted);
    }

    /**
     * Reads id, path and codec from columns 0, 1 and 2 of the first row. With no rows, the fields
     * keep their previous values, initially 0 and an empty string, and the cursor is closed in
     * both cases.
     */
    private void get_infoaudio(int idaudio) {
        Cursor cursor = Utils.dbHelper.get_info_audio(idaudio);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            this.idaudio = cursor.getInt(0);
            this.audioUrl = cursor.getString(1);
            this.audioCodec = cursor.getInt(2);
        }
        cursor.close();
    }

    /**
     * The audio button is hidden when the camera has AUDIO_ID 0 or the device has the TV system
     * feature.
     */
    private void check_camera_audio(){
        if(camera_view_in_full.AUDIO_ID==0){
            btn_audio.setVisibility(View.GONE);
        }else{
            if(getPackageManager().hasSystemFeature("com.google.android.tv")){
                btn_audio.setVisibility(View.GONE);
            }else {
                btn_audio.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Pending reconnects are cancelled first, so none can rebuild the view during teardown.
     * Recording is ended before the view stops, so the frame rate is read from the same view, and
     * the main view is stopped last.
     */
    private void onStop_ModeFull() {
        stop_handler_mode_full();
        if (is_record) {
            stop_record();
        }
        if (flag_show_list) {
            pause_list();
            hide_btn();
        } else {
            hide_all_btn();
        }
        if(!_muted) {
            stop_play();
        }
        ImageView_Camera_Full.stop();

    }

    /**
     * Any earlier view is removed, so the frame holds only the new one, which starts with a count
     * argument of 0.
     */
    private void onResume_ModeFull() {
        if (frame_image_full.getChildCount() > 0) {
            frame_image_full.removeAllViews();
        }
        try {
            ImageView_Camera_Full = CameraFactory.creat(getApplicationContext(), camera_view_in_full, handler_Mode_Full, 0,0,CameraFactory.TYPE_MODE_FULL);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        frame_image_full.addView(ImageView_Camera_Full);
    }

    /**
     * Drops pending messages with codes 0 to 4 and the pending reconnect runnable, so nothing
     * queued for the old view acts after a stop or camera switch.
     */
    private void stop_handler_mode_full() {
        handler_Mode_Full.removeMessages(0);
        handler_Mode_Full.removeMessages(2);
        handler_Mode_Full.removeMessages(3);
        handler_Mode_Full.removeMessages(1);
        handler_Mode_Full.removeMessages(4);
        handler_reconnect.removeCallbacks(runnable_reconnect_camera);

    }

    /**
     * Reports RESULT_OK to the starting activity and closes; this activity does nothing further
     * for the purchase.
     */
    private void purchase_click() {

        setResult(Activity.RESULT_OK);
        finish();

    }
}
