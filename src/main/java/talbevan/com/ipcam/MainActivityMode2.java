/*
 * Shows two camera streams at once, one in the upper frame and one in the lower, for the group
 * index kept in Utils.group; each group covers two display slots numbered group*2+1 and group*2+2.
 * On resume, Init_Camera_Task reads the group's cameras from the database (passing the added array
 * along), and then view_camera builds one CameraImageView per filled slot through CameraFactory.
 * Flings and the next/previous buttons change group through slide, which stops the streams and
 * reloads; a double tap opens one half in ActivityModeFull. Camera views report connection state
 * back through handler_Mode2, which schedules delayed reconnect runnables and recolours the
 * labels. Users who have not paid see an animated banner and can buy through IabHelper.
 */
package talbevan.com.ipcam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import talbevan.com.adapter.ListCamera_Adapter;
import talbevan.com.camera_control.CameraInfo;
import talbevan.com.camera_imageview.CameraFactory;
import talbevan.com.camera_imageview.CameraImageView;
import talbevan.com.ipcam.DVRMobilePort.SocketException;
import talbevan.com.ipcam.Object.Camera_for_list;
import talbevan.com.ipcam.ultil.BitmapUtils;
import talbevan.com.ipcam.ultil.CustomTheme;
import talbevan.com.ipcam.ultil.DoubleTapGestureDetector;
import talbevan.com.ipcam.ultil.FileUtils;
import talbevan.com.ipcam.ultil.Utils;
import talbevan.com.ipcam.ultil.purchased.IabHelper;
import talbevan.com.ipcam.ultil.purchased.IabResult;
import talbevan.com.ipcam.ultil.purchased.Inventory;
import talbevan.com.ipcam.ultil.purchased.Purchase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import libs.ipcam.cameraapp.R;

/**
 * Main screen that shows two cameras per group.
 */
public class MainActivityMode2 extends Activity {

	/**
	 * Log tag passed to every UtilsPurchase log call in this activity.
	 */
	private static final String TAG = "CameraVersion5 - Activity mode 2 camera"; 
	
	/**
	 * Cameras for the upper (slot 1) and lower (slot 2) frames; set by view_camera and
	 * Change_Camera_Task, and read by edit, double tap, labels and reconnect.
	 */
	CameraInfo Camera_1, Camera_2;

	/**
	 * Root layout: it receives all touch gestures, carries the theme background and runs the slide
	 * animations.
	 */
	private RelativeLayout layout2;
	/**
	 * Button groups (edit, change, remove) for the upper and lower camera, toggled through
	 * group_btn.
	 */
	private LinearLayout llgroup1;
	private LinearLayout llgroup2;
	
	private Button btn_addviewcamera1;
	private Button btn_addviewcamera2;
	private ImageView image_banner;
	/**
	 * Frame animation whose current frame index decides what a banner tap does.
	 */
	private AnimationDrawable banner_Animation;

	private Button btn_setupview, btn_managercamera, btn_help,
			btn_setting, btn_next, btn_previous, btn_remove_1, btn_remove_2,
			btn_edit_1, btn_edit_2, btn_change_1, btn_change_2, btn_takepicture;

	/**
	 * Half the display size; the y of a double tap is compared with this y to pick the upper or
	 * lower camera.
	 */
	private Point center_screen;

	private View line_divider;

	private ListView list_viewcamera;
	/**
	 * Rows of the select-camera dialog; the last row is treated as "add a new camera", not as a
	 * camera.
	 */
	ArrayList<Camera_for_list> ListCameraShort = null;

	/**
	 * Stream views for the two frames; a new instance is created on every load, change and
	 * reconnect.
	 */
	private CameraImageView ImageView_1, ImageView_2;

	private LinearLayout ll_menu_main;
	private FrameLayout fr1, fr2;
	private TextView text_label_1, text_label_2;

	/**
	 * Camera id per slot (index 0 upper, 1 lower); 0 marks an empty slot, and most methods check
	 * it before touching ImageView_1/2 or Camera_1/2.
	 */
	private int[] added = new int[2];

	/**
	 * Last bgr_color applied by setTheme; -1 never equals a colour index, so the first completed
	 * Init_Camera_Task always applies the theme.
	 */
	private int m_theme = -1;
	/**
	 * Last keep-screen setting applied to the window; window flags change only when
	 * Utils.keep_screen differs from this.
	 */
	private boolean m_screen = false;

	/**
	 * True while the main menu and next/previous arrows are shown; a plain tap flips it.
	 */
	private boolean flag_show_menu = false;

	/**
	 * Running tasks are kept so a newer run can cancel an older one; cancel(false) does not
	 * interrupt doInBackground, but it stops onPostExecute from running.
	 */
	private Init_Camera_Task init_Camera_Task = null;
	private Change_Camera_Task change_Camera_Task = null;
	private ArrayList<CameraInfo> listCameraInfoviewMode2;

	/**
	 * Auto full mode is tried only on the first resume after creation.
	 */
	private boolean first_load = true;
	/**
	 * Retry counts reported by the camera views; the next view is created with count + 1.
	 */
	private int count_reconnect1 = 0, count_reconnect2 = 0;
	/**
	 * Kept so the previous "Group N" toast is cancelled before a new one is shown.
	 */
	private Toast toast_show_group = null;

	// For recovery when a camera don't connect

	private boolean isRunning = true;
	/**
	 * Runs the delayed reconnect runnables; stop_handler_mode2 and the change and remove tasks
	 * clear them.
	 */
	private Handler handler_reconnect = new Handler();

	// Purchase
	private IabHelper mHelper;
	/**
	 * Cached paid state: read from stored settings in onCreate and onResume, updated by the
	 * billing callbacks, and checked by the screenshot button.
	 */
	private boolean mIs_Purchase = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call in init_mode2.
		setContentView(R.layout.mainmode2_version_lite);

		layout2 = (RelativeLayout) findViewById(R.id.layout_2);
		init_mode2();

		/**************** Animation by frame ******************/

		image_banner = (ImageView) findViewById(R.id.img_banner);
		image_banner.setVisibility(View.VISIBLE);

		// Starting the AnimationDrawable is posted so it runs after the view is attached; a start
		// issued directly in onCreate may not play.
		image_banner.setBackgroundResource(R.anim.anim_banner);
		banner_Animation = (AnimationDrawable) image_banner.getBackground();

		image_banner.post(new Runnable() {

			@Override
			public void run() {
				if (banner_Animation != null) {
					banner_Animation.start();
				}
			}
		});

		// Start banner animation

		image_banner.setBackgroundResource(R.anim.anim_banner);
		banner_Animation = (AnimationDrawable) image_banner.getBackground();

		image_banner.post(new Runnable() {

			@Override
			public void run() {
				if (banner_Animation != null) {
					banner_Animation.start();
				}
			}
		});

		image_banner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// handle click
				int frameNumber = 0;
				String url_banner = "";

				// get current playing frame
				Drawable currentFrame = banner_Animation.getCurrent();
				// search for currentFrame in all frames of AnimationDrawable
				for (int i = 0; i < banner_Animation.getNumberOfFrames(); i++) {
					Drawable checkFrame = banner_Animation.getFrame(i);
					if (checkFrame == currentFrame) {
						frameNumber = i;
						break;
					}
				}
				// Frames 0, 1, 3 and 4 open a store page; frame 2 opens the purchase dialog
				// instead and returns before any intent is built.
				switch (frameNumber) {
				case 0:
					url_banner = "https://play.google.com/store/apps/details?id=com.example.bannerapp1&hl=en";
					break;
				case 1:
					url_banner = "https://play.google.com/store/apps/details?id=com.example.bannerapp2&hl=en";
					break;
				case 2:
					purchase_click();
					return;
				case 3:
					url_banner = "https://play.google.com/store/apps/details?id=com.example.bannerapp3&hl=en";
					break;
				case 4:
					url_banner = "https://play.google.com/store/apps/details?id=com.example.bannerapp4&hl=en";
					break;
				default:
					break;
				}

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url_banner));
				startActivity(i);
			}
		});

		// Check purchase
		mIs_Purchase = Utils.get_purchase_status(getApplicationContext());
		// Billing is set up only when stored settings say the app is not paid for; otherwise
		// mHelper stays null, which onDestroy and onActivityResult check.
		if (!mIs_Purchase) {
			UtilsPurchase.print_log(TAG, "Creating IAB helper.");
			mHelper = new IabHelper(this, UtilsPurchase.base64EncodedPublicKey);

			mHelper.enableDebugLogging(true);

			UtilsPurchase.print_log(TAG, "Starting setup.");
			// Setup is asynchronous; the inventory query is started only from its callback and
			// only on success, and the result arrives in mGotInventoryListener.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

				@Override
				public void onIabSetupFinished(IabResult result) {
					UtilsPurchase.print_log(TAG, "Setup finished.");

					if (!result.isSuccess()) {
						complain("Problem setting up in-app billing: " + result);
						return;
					}

					UtilsPurchase
							.print_log(TAG,
									"Setup successful. Querying inventory.");
					mHelper.queryInventoryAsync(true, Arrays.asList(UtilsPurchase.SKUS_PAID),
							mGotInventoryListener);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {

		// Pending reconnect runnables check this flag and stop rebuilding views once the activity
		// is destroyed.
		isRunning = false;
		// Dispose IAP Helper
		if (mHelper != null)
			mHelper.dispose();
		// Nulling the helper makes late inventory callbacks return early, since
		// mGotInventoryListener checks for null first.
		mHelper = null;

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back or Home opens the exit confirmation; returning true consumes the key so the
		// activity is not closed directly.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_HOME)) {
			back_press();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Every pause tears down handlers, tasks and streams; onResume rebuilds them through
		// onResume_Mode2.
		onStop_Mode2();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Mode 4 means the four-camera screen is selected, so control passes to it and this
		// activity finishes.
		if (Utils.MODE == 4) {
			Intent intent = new Intent(this, MainActivityMode4.class);
			startActivity(intent);
			finish();
		} else {
			// Re-enables the reconnect runnables that onDestroy or a previous stop disabled.
			isRunning = true;
			onResume_Mode2();

			/* Determine if user already paid */
			mIs_Purchase = Utils.get_purchase_status(getApplicationContext());
			if (!mIs_Purchase) {
				image_banner.setVisibility(View.VISIBLE);
				btn_takepicture.setBackgroundResource(R.drawable.cart);
			} else {
				image_banner.setVisibility(View.INVISIBLE);
				btn_takepicture.setBackgroundResource(R.drawable.takepicture);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		UtilsPurchase.print_log(TAG, "onActivityResult(" + requestCode
				+ "," + resultCode + "," + data);
		// When full mode returns RESULT_OK, the purchase dialog is opened here; every other result
		// is offered to the billing helper if it exists.
		if (requestCode == TO_FULL_MODE && resultCode == Activity.RESULT_OK) {
			purchase_click();
		}

		// Pass on the activity result to the helper for handling
		else if (mHelper == null)
			return;

		else {
			// Results the helper reports as its own go on to super; all others are only logged.
			if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				UtilsPurchase.print_log(TAG, "onActivityResult handled by IABUtil.");
			}
		}
	}
	
	/**
	 * Fixes the orientation, measures the screen centre, looks up all views and wires the touch
	 * and click handlers; it must run before any other method touches these fields.
	 */
	@SuppressLint("NewApi")
	private void init_mode2() {

		btn_next = (Button) findViewById(R.id.btt_next);
		btn_previous = (Button) findViewById(R.id.btt_previous);

		// Sensor portrait (either upright direction) is used from API 9 on, plain portrait before;
		// the layout assumes an upper and a lower half.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Display display = getWindowManager().getDefaultDisplay();

		// Newer releases use getSize and older ones the deprecated width and height getters; for
		// example, 1080x1920 gives a centre of (540, 960).
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			center_screen = new Point(size.x / 2, size.y / 2);
		} else {
			center_screen = new Point(display.getWidth() / 2,
					display.getHeight() / 2);
		}

		line_divider = (View) findViewById(R.id.line_divider);

		layout2 = (RelativeLayout) findViewById(R.id.layout_2);

		btn_setupview = (Button) findViewById(R.id.btt_setup_camera);
		btn_managercamera = (Button) findViewById(R.id.btt_manager_camera);
		btn_setting = (Button) findViewById(R.id.btt_app_setting);
		btn_help = (Button) findViewById(R.id.btt_help);
		btn_takepicture = (Button) findViewById(R.id.btt_takepicture_camera);

		fr1 = (FrameLayout) findViewById(R.id.frame_image1);
		fr2 = (FrameLayout) findViewById(R.id.frame_image2);

		// Gesture

		layout2.setOnTouchListener(new View.OnTouchListener() {

			// Both detectors are built once per listener, so their state carries across touch
			// events.
			final GestureDetector doubleTapDetector = new GestureDetector(
					getApplicationContext(), new DoubleTapGestureDetector());

			final GestureDetector gestureDetector = new GestureDetector(
					getApplicationContext(), new Fling());

			@Override
			public boolean onTouch(View v, MotionEvent e) {

				// Double tap on the upper or lower half opens that camera in full mode
				boolean value = true;

				// A double tap is checked first, then a fling, and only then do plain touches
				// toggle the menu; a double tap exactly at center_screen.y matches neither half
				// and does nothing.
				if (doubleTapDetector.onTouchEvent(e)) {
					if (e.getY() < center_screen.y) {
						// Full mode opens only for a filled slot, and streams are stopped first so
						// they do not keep running under the new activity.
						if (added[0] != 0) {
							stop_all();
							Intent intent = new Intent(MainActivityMode2.this,
									ActivityModeFull.class);
							intent.putExtra("id", Camera_1.ID);
							startActivityForResult(intent, TO_FULL_MODE);
						}
					} else if (e.getY() > center_screen.y) {
						if (added[1] != 0) {
							stop_all();
							Intent intent = new Intent(MainActivityMode2.this,
									ActivityModeFull.class);
							intent.putExtra("id", Camera_2.ID);
							startActivityForResult(intent, TO_FULL_MODE);
						}
					}
				} else if (gestureDetector.onTouchEvent(e)) {

					// A fling hides both button groups before slide runs from the Fling listener.
					if (llgroup1.isShown())
						llgroup1.setVisibility(View.INVISIBLE);
					if (llgroup2.isShown())
						llgroup2.setVisibility(View.INVISIBLE);
					value = gestureDetector.onTouchEvent(e);
				}

				else {
					switch (e.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;

					case MotionEvent.ACTION_MOVE:
						break;

					case MotionEvent.ACTION_UP:

						// Acts on the finger lifting: when the menu is showing it is hidden and
						// the loop breaks; otherwise the menu is shown.
						if (flag_show_menu == true) {

							ll_menu_main.setVisibility(View.GONE);
							btn_next.setVisibility(View.GONE);
							btn_previous.setVisibility(View.GONE);

							flag_show_menu = false;
							break;

						} else {

							ll_menu_main.setVisibility(View.VISIBLE);

							// Next appears only below the last group, which is
							// get_last_id_camera_view()/2; for example, a last id of 5 gives
							// groups 0 to 2, so Next shows on groups 0 and 1.
							if (Utils.group < Utils.dbHelperCameraList
									.get_last_id_camera_view() / 2)
								btn_next.setVisibility(View.VISIBLE);

							if (Utils.group != 0)
								btn_previous.setVisibility(View.VISIBLE);

							flag_show_menu = true;

						}
						// On every tap that shows the menu, the button group of each filled slot
						// is hidden.
						check_added_camera(false, false);
						break;

					default:
						break;
					}

				}

				return value;

			}
		});

		ll_menu_main = (LinearLayout) findViewById(R.id.ll_menu);
		// The menu and arrows start hidden; a tap reveals them.
		ll_menu_main.setVisibility(View.GONE);
		btn_next.setVisibility(View.GONE);
		btn_previous.setVisibility(View.GONE);

		btn_remove_1 = (Button) findViewById(R.id.btt_del1);
		btn_remove_2 = (Button) findViewById(R.id.btt_del2);

		btn_change_1 = (Button) findViewById(R.id.btt_change_1);
		btn_change_2 = (Button) findViewById(R.id.btt_change_2);

		btn_edit_1 = (Button) findViewById(R.id.btt_edit1);
		btn_edit_2 = (Button) findViewById(R.id.btt_edit2);

		text_label_1 = (TextView) findViewById(R.id.label_1);
		text_label_2 = (TextView) findViewById(R.id.label_2);

		btn_addviewcamera1 = (Button) findViewById(R.id.addviewcamera1);
		btn_addviewcamera2 = (Button) findViewById(R.id.addviewcamera2);

		llgroup1 = (LinearLayout) findViewById(R.id.ll_group1);
		llgroup2 = (LinearLayout) findViewById(R.id.ll_group2);

		btn_addviewcamera1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing true marks an empty slot, so Change_Camera_Task does not stop or remove
				// an earlier view.
				Dialog_Change_Camera(1, true);

			}
		});

		btn_addviewcamera2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog_Change_Camera(2, true);

			}
		});

		hide_buttons();

		btn_setupview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				flag_show_menu = false;
				// Setup view shows the button group of each filled slot and closes the menu.
				check_added_camera(true, false);
				ll_menu_main.setVisibility(View.GONE);
				btn_next.setVisibility(View.GONE);
				btn_previous.setVisibility(View.GONE);
			}
		});

		btn_managercamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cameramanager();

			}
		});

		btn_setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setting();
			}
		});

		btn_help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				help();
			}
		});

		btn_edit_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_camera(Camera_1);
			}
		});

		btn_edit_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_camera(Camera_2);
			}
		});

		btn_change_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing false replaces a filled slot, so the task stops the old stream and
				// removes its view first.
				Dialog_Change_Camera(1, false);
			}
		});

		btn_change_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog_Change_Camera(2, false);
			}
		});

		btn_remove_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The slot is cleared in a background task because it writes to the database.
				new Remove_camera_task(1).execute();
			}
		});

		btn_remove_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new Remove_camera_task(2).execute();
			}
		});
		
		btn_takepicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Paid users get a screenshot if at least one slot is filled; unpaid users get the
				// purchase dialog instead.
				if (mIs_Purchase) {
					if (added[0] == 0 && added[1] == 0) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.no_camera_view),
								Toast.LENGTH_LONG).show();

					} else
						new ScreenShot_Task().execute();
				} else 
					purchase_click();
			}
			
		});
	}

	/**
	 * Colours the background, frames, labels and slot buttons from the CustomTheme arrays indexed
	 * by Utils.bgr_color; the caller runs it only when the index changed.
	 */
	private void setTheme() {

		layout2.setBackgroundColor(Color
				.parseColor(CustomTheme.bgr_main[Utils.bgr_color]));

		btn_addviewcamera1
				.setTextColor(Color
						.parseColor(CustomTheme.add_text_color[Utils.bgr_color]));

		btn_addviewcamera2
				.setTextColor(Color
						.parseColor(CustomTheme.add_text_color[Utils.bgr_color]));

		text_label_1.setBackgroundResource(CustomTheme.LABEL_COLOR[Utils.bgr_color]);
	
		text_label_2.setBackgroundResource(CustomTheme.LABEL_COLOR[Utils.bgr_color]);

		text_label_1.setTextColor(Color
				.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));

		text_label_2.setTextColor(Color
				.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));

		// Theme 1 gets a dark shadow offset upward; all other themes get a light shadow offset
		// downward.
		if (Utils.bgr_color == 1) {

			text_label_1.setShadowLayer(1.0f, 0.0f, -1.0f,
					Color.parseColor("#232323"));

			text_label_2.setShadowLayer(1.0f, 0.0f, -1.0f,
					Color.parseColor("#232323"));

		} else {

			text_label_1.setShadowLayer(1.0f, 0.0f, 1.0f,
					Color.parseColor("#f3f3f3"));

			text_label_2.setShadowLayer(1.0f, 0.0f, 1.0f,
					Color.parseColor("#f3f3f3"));

		}

		fr1.setBackgroundResource(CustomTheme.BG_COLOR_MODE2[Utils.bgr_color]);
		fr2.setBackgroundResource(CustomTheme.BG_COLOR_MODE2[Utils.bgr_color]);

		line_divider.setBackgroundResource(CustomTheme.BORDER_COLOR[Utils.bgr_color]);

		// Button

		btn_remove_1.setTextColor(Color
				.parseColor(CustomTheme.text_color_red[Utils.bgr_color]));

		btn_remove_2.setTextColor(Color
				.parseColor(CustomTheme.text_color_red[Utils.bgr_color]));

		btn_edit_1.setTextColor(Color
				.parseColor(CustomTheme.text_color_button[Utils.bgr_color]));
		btn_edit_2.setTextColor(Color
				.parseColor(CustomTheme.text_color_button[Utils.bgr_color]));

		btn_change_1.setTextColor(Color
				.parseColor(CustomTheme.text_color_button[Utils.bgr_color]));
		btn_change_2.setTextColor(Color
				.parseColor(CustomTheme.text_color_button[Utils.bgr_color]));

		btn_remove_1
				.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);
		btn_remove_2
				.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);

		btn_edit_1
				.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);
		btn_edit_2
				.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);

		btn_change_1
				.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);
		btn_change_2
				.setBackgroundResource(CustomTheme.BG_Color_Button[Utils.bgr_color]);

		// Themes 2 and 4 shift the button shadow up by one pixel, the rest down, with the shadow
		// colour taken from the theme.
		if (Utils.bgr_color == 2 || Utils.bgr_color == 4) {
			btn_remove_1.setShadowLayer(1.0f, 0.0f, -1.0f,
					Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_remove_2.setShadowLayer(1.0f, 0.0f, -1.0f,
					Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_edit_1.setShadowLayer(1.0f, 0.0f, -1.0f,
					Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_edit_2.setShadowLayer(1.0f, 0.0f, -1.0f,
					Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_change_1.setShadowLayer(1.0f, 0.0f, -1.0f, Color
					.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_change_2.setShadowLayer(1.0f, 0.0f, -1.0f, Color
					.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));

		} else {
			btn_remove_1.setShadowLayer(1.0f, 0.0f, 1.0f, Color
					.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_remove_2.setShadowLayer(1.0f, 0.0f, 1.0f, Color
					.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_edit_1.setShadowLayer(1.0f, 0.0f, 1.0f,
					Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_edit_2.setShadowLayer(1.0f, 0.0f, 1.0f,
					Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_change_1.setShadowLayer(1.0f, 0.0f, 1.0f,
					Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));
			btn_change_2.setShadowLayer(1.0f, 0.0f, 1.0f,
					Color.parseColor(CustomTheme.shadow_color[Utils.bgr_color]));

		}
	}

	private void setting() {
		Intent intent = new Intent(getApplicationContext(), Setting.class);
		startActivity(intent);
	}

	/**
	 * Shows each filled slot's camera name and hides the label of an empty slot.
	 */
	private void show_label() {

		if (added[0] != 0) {
			text_label_1.setText(Camera_1.NAME);
			text_label_1.setVisibility(View.VISIBLE);
		} else
			text_label_1.setVisibility(View.INVISIBLE);

		if (added[1] != 0) {
			text_label_2.setText(Camera_2.NAME);
			text_label_2.setVisibility(View.VISIBLE);
		} else
			text_label_2.setVisibility(View.INVISIBLE);

	}

	/**
	 * Stops only views of filled slots that are still running, so an already stopped view is not
	 * stopped twice.
	 */
	private void stop_all() {

		// Stop camera here

		if ((added[0] != 0) && !ImageView_1.is_stopped())
			ImageView_1.stop();

		if ((added[1] != 0) && !ImageView_2.is_stopped())
			ImageView_2.stop();

	}

	/**
	 * The first two list entries become Camera_1 and Camera_2; further entries are ignored, and an
	 * empty list leaves both unchanged.
	 */
	private void view_camera() {
		if (!listCameraInfoviewMode2.isEmpty()) {
			for (int i = 0; i < listCameraInfoviewMode2.size(); i++) {
				switch (i) {
				case 0:
					Camera_1 = listCameraInfoviewMode2.get(i);
					break;
				case 1:
					Camera_2 = listCameraInfoviewMode2.get(i);
					break;

				default:
					break;
				}
			}
		}

		// The frames are emptied before new views are added, so each frame holds at most one
		// stream view.
		fr1.removeAllViews();
		fr2.removeAllViews();

		// Create camera here

		if (added[0] != 0) {
			try {
				// Position 1 with reconnect count 0 starts a fresh stream for the upper frame; the
				// handler receives its status messages.
				ImageView_1 = CameraFactory.creat(getApplicationContext(), Camera_1,
						handler_Mode2, 1, 0, CameraFactory.TYPE_MODE2);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SocketException e) {
				e.printStackTrace();
			}
			fr1.addView(ImageView_1);
		}
		if (added[1] != 0) {

			try {
				ImageView_2 = CameraFactory.creat(getApplicationContext(), Camera_2,
						handler_Mode2, 2, 0, CameraFactory.TYPE_MODE2);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SocketException e) {
				e.printStackTrace();
			}
			fr2.addView(ImageView_2);
		}

	}

	private void cameramanager() {
		Intent intent = new Intent(getApplicationContext(), ManageCameras.class);
		startActivity(intent);
	}

	/**
	 * At most one add button is visible: upper if slot 1 is empty, else lower if slot 2 is empty,
	 * else none. For example, (0, x) shows the upper one, (7, 0) the lower one, and (7, 9) hides
	 * both in the last block.
	 */
	private void check_add_camera_view() {

		if (added[0] == 0) {
			btn_addviewcamera1.setVisibility(View.VISIBLE);
			btn_addviewcamera2.setVisibility(View.INVISIBLE);
		} else {
			if (added[1] == 0) {
				btn_addviewcamera1.setVisibility(View.INVISIBLE);
				btn_addviewcamera2.setVisibility(View.VISIBLE);
			}
		}

		if (added[0] != 0 && added[1] != 0) {
			btn_addviewcamera1.setVisibility(View.INVISIBLE);
			btn_addviewcamera2.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * check sets whether each filled slot's buttons are shown or hidden; remove makes group_btn
	 * apply to both groups.
	 */
	private void check_added_camera(boolean check, boolean remove) {

		for (int i = 0; i < 2; i++) {
			if (added[i] != 0) {
				group_btn(i, check, remove);
			}
		}
	}

	private void check_showhide_label() {
		if (Utils.show_label)
			show_label();
		else
			hide_label();
	}

	@SuppressWarnings("deprecation")
	private void checkpreventscreen() {
		if (Utils.keep_screen)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Lets the user pick a camera for slot pos (1 or 2); change_add is true when the slot was
	 * empty and false when a camera is being replaced.
	 */
	private void Dialog_Change_Camera(final int pos, final boolean change_add) {

		final Dialog dialog = new Dialog(MainActivityMode2.this);
		dialog.setTitle("Select camera");
		dialog.setContentView(R.layout.listcameraview);
		dialog.show();

		if (ListCameraShort != null)
			ListCameraShort.clear();

		// The list is fetched again each time the dialog opens, so cameras added elsewhere appear.
		ListCameraShort = Utils.dbHelperCameraList.get_short_list_camera();
		list_viewcamera = (ListView) dialog.findViewById(R.id.listview);

		list_viewcamera.setAdapter(new ListCamera_Adapter(ListCameraShort,
				getApplicationContext()));

		list_viewcamera.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The last row adds a camera at the absolute slot pos + group*2; for example,
				// group 1 and pos 2 give slot 4.
				if (position == parent.getCount() - 1) {
					// Last item: add a new camera
					dialog.dismiss();
					Add_New_camera(pos + Utils.group * 2);

				} else {

					// A camera already on display is ignored: the tap does nothing and the dialog
					// stays open.
					if (!Utils.dbHelperCameraList
							.is_added(ListCameraShort.get(position).IdCamera)) {

						// The list is disabled so a second tap cannot start another change before
						// the dialog closes.
						list_viewcamera.setEnabled(false);

						dialog.dismiss();

						// The slot id is recorded at once, and Change_Camera_Task sets it again
						// when it finishes.
						added[pos - 1] = ListCameraShort.get(position).IdCamera;
						// Change your view camera

						if (change_Camera_Task != null)
							change_Camera_Task.cancel(false);

						change_Camera_Task = new Change_Camera_Task(
								ListCameraShort.get(position).IdCamera, pos,
								change_add);

						change_Camera_Task.execute();
					}
				}
			}

		});

	}

	/**
	 * Opens EditCamera in edit mode, filled with every stored field of the given camera.
	 */
	private void edit_camera(CameraInfo camera) {

		Intent intent = new Intent(getApplicationContext(), EditCamera.class);
		intent.putExtra("Manage", false);
		intent.putExtra("Edit", true);
		intent.putExtra("Clone", false);
		intent.putExtra("CameraID", camera.ID);
		intent.putExtra("Camera_Name", camera.NAME);
		intent.putExtra("URL", camera.URL);
		intent.putExtra("Port", camera.PORT);
		intent.putExtra("Username", camera.USER);
		intent.putExtra("Password", camera.PASS);
		intent.putExtra("Camera_Model_ID", camera.MODEL_ID);
		intent.putExtra("invert_pan", camera.INVERT_PAN);
		intent.putExtra("invert_tilt", camera.INVERT_TILT);
		intent.putExtra("AutoStartAudio", camera.CHANNEL);

		startActivity(intent);
	}

	/**
	 * Opens EditCamera to create a camera, passing the absolute display slot it should fill.
	 */
	private void Add_New_camera(int position) {
		Intent intent = new Intent(getApplicationContext(), EditCamera.class);

		intent.putExtra("Manage", false);

		intent.putExtra("Edit", false);

		intent.putExtra("Clone", false);

		intent.putExtra("position", position);

		startActivity(intent);
	}

	/**
	 * pos 0 is the upper group and 1 the lower; with remove true both groups are set whatever pos
	 * is, visible when check is true.
	 */
	private void group_btn(int pos, boolean check, boolean remove) {

		if (pos == 0 || remove) {
			if (check)
				llgroup1.setVisibility(View.VISIBLE);
			else
				llgroup1.setVisibility(View.INVISIBLE);
		}
		if (pos == 1 || remove) {
			if (check)
				llgroup2.setVisibility(View.VISIBLE);
			else
				llgroup2.setVisibility(View.INVISIBLE);
		}
	}

	private void help() {
		Intent intent = new Intent(getApplicationContext(), Help.class);
		startActivity(intent);
	}

	private void hide_buttons() {

		llgroup1.setVisibility(View.INVISIBLE);
		llgroup2.setVisibility(View.INVISIBLE);
	}

	private void hide_label() {

		text_label_1.setVisibility(View.INVISIBLE);
		text_label_2.setVisibility(View.INVISIBLE);

	}

	/**
	 * Clears queued status messages and pending reconnects, so no old camera is rebuilt after a
	 * pause or during a group change.
	 */
	private void stop_handler_mode2() {
		// 2: reconnect, 3: label colour
		handler_Mode2.removeMessages(2);
		handler_Mode2.removeMessages(3);

		handler_reconnect.removeCallbacks(runnable_reconnect_camera1);
		handler_reconnect.removeCallbacks(runnable_reconnect_camera2);

	}

	/**
	 * Handlers are cleared first so no reconnect fires while tasks are cancelled and the streams
	 * are stopped.
	 */
	private void onStop_Mode2() {
		stop_handler_mode2();
		if (init_Camera_Task != null)
			init_Camera_Task.cancel(false);

		if (change_Camera_Task != null)
			change_Camera_Task.cancel(false);

		stop_all();
	}

	/**
	 * Id of the camera set to open in full mode automatically; 0 means none.
	 */
	private int id_camera_auto_full = 0;
	/**
	 * Request code for ActivityModeFull, also matched in onActivityResult.
	 */
	private final int TO_FULL_MODE = 1;

	private void onResume_Mode2() {

		id_camera_auto_full = Utils.dbHelperCameraList
				.get_one_camera_id_auto_full_mode();

		// On the first resume with auto full mode on and a camera chosen, full mode opens directly
		// and the grid is not loaded; first_load is cleared either way.
		if (first_load && Utils.auto_full_mode && (id_camera_auto_full != 0)) {
			Intent intent = new Intent(MainActivityMode2.this,
					ActivityModeFull.class);
			intent.putExtra("id", id_camera_auto_full);
			startActivityForResult(intent, TO_FULL_MODE);

		} else {

			// Any earlier load is cancelled so only the newest one builds views.
			if (init_Camera_Task != null)
				init_Camera_Task.cancel(false);

			init_Camera_Task = new Init_Camera_Task();
			init_Camera_Task.execute();

			if (m_screen != Utils.keep_screen) {
				checkpreventscreen();
				m_screen = Utils.keep_screen;
			}
		}
		first_load = false;
	}

	/*
	 * Handles reconnect (2) and label colour (3) messages sent by the camera
	 * views.
	 */

	private Handler handler_Mode2 = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {

				// Message 2 reports a lost connection, with position, id_camera and
				// count_reconnect in its bundle.
				case 2:

					switch (msg.getData().getInt("position")) {
						case 1:
							// Messages from a view whose camera no longer fills this slot are
							// ignored.
							if (msg.getData().getInt("id_camera") == added[0]) {
								count_reconnect1 = msg.getData().getInt(
										"count_reconnect");
								/* Change color label to red */
								text_label_1.setTextColor(Color.RED);
								
								// Counts up to 2 retry after 5 s; a higher count shows the
								// not-available image, waits 15 s and resets the count, so the
								// next view is created with count 1.
								if (count_reconnect1 <= 2)
									handler_reconnect.postDelayed(
											runnable_reconnect_camera1, 5000);
								else {
									/* set camera source drawable: not connected */
									ImageView_1.setImageResource(R.drawable.camera_not_available_640);
									/* delay 15 seconds then reconnect */
									handler_reconnect.postDelayed(
											runnable_reconnect_camera1, 15000);
									count_reconnect1 = 0;
								}
							}
							break;
						case 2:
							if (msg.getData().getInt("id_camera") == added[1]) {
								count_reconnect2 = msg.getData().getInt(
										"count_reconnect");
								
								/* Change color label to red */
								text_label_2.setTextColor(Color.RED);
								
								if (count_reconnect2 <= 2)
									handler_reconnect.postDelayed(
											runnable_reconnect_camera2, 5000);
								else {
									ImageView_2.setImageResource(R.drawable.camera_not_available_640);
									handler_reconnect.postDelayed(
											runnable_reconnect_camera2, 15000);
									count_reconnect2 = 0;
								}

							}
							break;

						default:
							break;
					}

					break;

				// Message 3 reports a working connection, so the label returns to the theme
				// colour.
				case 3: {
					
					switch (msg.getData().getInt("position")) {
						case 1:
							/* Change color label: connected */
							text_label_1.setTextColor(
									Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));
													
							break;
						case 2:
							/* Change color label: connected */
							text_label_2.setTextColor(
									Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));
							
							break;
			
						default:
							break;
					}
					

					break;
				} 

				default:
					break;
			}
			return false;
		}
	});

	/**
	 * Rebuilds the upper view only if the slot is filled and the activity is running; a stopped
	 * view is replaced with one that carries count + 1, while a live view just gets its label
	 * colour back.
	 */
	Runnable runnable_reconnect_camera1 = new Runnable() {

		@Override
		public void run() {
			if (added[0] != 0 && isRunning) {
				if (ImageView_1.is_stopped()) {
					// The old view is removed before the new one is added, so the frame keeps a
					// single stream view.
					fr1.removeView(ImageView_1);

					try {
						ImageView_1 = CameraFactory.creat(getApplicationContext(),
								Camera_1, handler_Mode2, 1,
								(count_reconnect1 + 1), CameraFactory.TYPE_MODE2);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (SocketException e) {
						e.printStackTrace();
					}
					fr1.addView(ImageView_1);

				} else
					text_label_1.setTextColor(
							Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));
					
			}
		}
	};

	/**
	 * Same as the upper runnable, for the lower frame and Camera_2.
	 */
	Runnable runnable_reconnect_camera2 = new Runnable() {

		@Override
		public void run() {
			if (added[1] != 0 && isRunning) {
				if (ImageView_2.is_stopped()) {
					fr2.removeView(ImageView_2);
					try {
						ImageView_2 = CameraFactory.creat(getApplicationContext(),
								Camera_2, handler_Mode2, 2,
								(count_reconnect2 + 1), CameraFactory.TYPE_MODE2);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (SocketException e) {
						e.printStackTrace();
					}

					fr2.addView(ImageView_2);

				} else
					text_label_2.setTextColor(
							Color.parseColor(CustomTheme.text_color_label[Utils.bgr_color]));	
			}
		}
	};

	/**
	 * Next goes to the following group, with wrap-around, through slide(2).
	 */
	public void btt_next_click(View view) {
		slide(2);
	}

	/**
	 * Previous goes to the preceding group, with wrap-around, through slide(1).
	 */
	public void btt_previous_click(View view) {
		slide(1);
	}

	/**
	 * Reads the group's cameras off the main thread; onPostExecute then runs on the main thread to
	 * build views and refresh the UI.
	 */
	class Init_Camera_Task extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			listCameraInfoviewMode2 = Utils.dbHelperCameraList
					.getListCameraInfoViewMode2(Utils.group, added);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// SHOW TOAST HERE

			if (toast_show_group != null)
				toast_show_group.cancel();
			// Groups are shown one-based, so group 0 appears as "Group 1".
			toast_show_group = Toast.makeText(MainActivityMode2.this, "Group "
					+ (Utils.group + 1), Toast.LENGTH_SHORT);
			toast_show_group.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
			toast_show_group.show();

			// Views are built before the add buttons are checked, because both depend on the added
			// array.
			view_camera();

			check_add_camera_view();

			// The theme is reapplied only when the selected colour changed since the last apply.
			if (m_theme != Utils.bgr_color) {
				setTheme();
				m_theme = Utils.bgr_color;
			}

			check_showhide_label();
			ll_menu_main.setVisibility(View.GONE);
			btn_next.setVisibility(View.GONE);
			btn_previous.setVisibility(View.GONE);
			flag_show_menu = false;
		}
	}

	/**
	 * A horizontal swipe needs |dx| >= 150 and |dy| <= 100, a vertical one the reverse. For
	 * example, dx = -200 and dy = 30 goes to the next group; dx = 160 and dy = 120 matches neither
	 * and changes nothing.
	 */
	class Fling extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				float dispX = e2.getX() - e1.getX();
				float dispY = e2.getY() - e1.getY();

				if (Math.abs(dispX) >= 150 && Math.abs(dispY) <= 100) {

					if (dispX > 0) {
						// A right or down swipe goes back a group, a left or up swipe forward.
						slide(1);
					} else if (dispX < 0) {
						slide(2);
					}
				} else if (Math.abs(dispX) <= 100 && Math.abs(dispY) >= 150) {
					if (dispY > 0) {
						slide(3);
					} else if (dispY < 0) {
						slide(4);
					}
				}
			} catch (Exception e) {

				// Any exception, such as a missing start event, reports the fling as not handled.
				return false;
			}
			return true;
		}
	}

	/**
	 * Cases 1 and 3 step back, wrapping to the last group; cases 2 and 4 step forward, wrapping to
	 * 0. With a last group of 2, going back from 0 gives 2 and going forward from 2 gives 0.
	 */
	private void slide(int pull_from) {

		// Streams and reconnects of the old group are stopped before the group index changes.
		stop_handler_mode2();
		stop_all();

		Animation animation = null;

		switch (pull_from) {
		// From left
		case 1:
			if (Utils.group > 0)
				Utils.group--;
			else
				Utils.group = Utils.dbHelperCameraList
						.get_last_id_camera_view() / 2;

			animation = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.pull_in_from_left);
			break;

		// From right
		case 2:
			if (Utils.group < Utils.dbHelperCameraList
					.get_last_id_camera_view() / 2)
				Utils.group++;
			else
				Utils.group = 0;

			animation = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.pull_in_from_right);
			break;

		// From top
		case 3:

			if (Utils.group > 0)
				Utils.group--;
			else
				Utils.group = Utils.dbHelperCameraList
						.get_last_id_camera_view() / 2;

			animation = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.pull_top_to_down);
			break;

		// From bottom
		case 4:

			if (Utils.group < Utils.dbHelperCameraList
					.get_last_id_camera_view() / 2)
				Utils.group++;
			else
				Utils.group = 0;

			animation = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.pull_down_to_top);
			break;

		default:
			break;
		}

		// The old views are removed so the animation shows empty frames until the new load
		// finishes.
		fr1.removeAllViews();
		fr2.removeAllViews();

		animation.setStartOffset(0);
		layout2.startAnimation(animation);

		// The new group is loaded through a fresh Init_Camera_Task after any running one is
		// cancelled.
		if (init_Camera_Task != null)
			init_Camera_Task.cancel(false);

		init_Camera_Task = new Init_Camera_Task();
		init_Camera_Task.execute();

	}

	/**
	 * Asks before exiting; Yes finishes the activity and No only closes the dialog.
	 */
	private void back_press() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("Are you sure you want to exit?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	// Purchase
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			// A disposed helper means the activity is gone, so the result is dropped.
			if (mHelper == null)
				return;

			UtilsPurchase.print_log(TAG, "Query inventory finished.");
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			UtilsPurchase
					.print_log(TAG, "Query inventory was successful.");

			Purchase premiumPurchase = inventory
					.getPurchase("fullversion");

			mIs_Purchase = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
			if (premiumPurchase != null)
				UtilsPurchase.print_log("fullversion",
						premiumPurchase.getItemType());

			if (mIs_Purchase
					&& !Utils.get_purchase_status(getApplicationContext())) {
				image_banner.setVisibility(View.INVISIBLE);
				btn_takepicture.setBackgroundResource(R.drawable.takepicture);
				Utils.set_is_purchase(getApplicationContext());
			}
		}
	};
	/**
	 * On success for "fullversion", the paid state is stored, the flag is set, the banner is
	 * hidden and the screenshot image is shown.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			UtilsPurchase.print_log(TAG, "Purchase finished: " + result
					+ ", purchase: " + purchase);

			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			UtilsPurchase
					.print_log(TAG, "Purchase successful.");

			if (purchase.getSku().equals("fullversion")) {
				alert("Thank you for purchasing ");
				Utils.set_is_purchase(getApplicationContext());
				mIs_Purchase = true;
				image_banner.setVisibility(View.INVISIBLE);
				btn_takepicture.setBackgroundResource(R.drawable.takepicture);
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
		}
	};

	/**
	 * Failures are only logged; the user sees no message.
	 */
	void complain(String message) {
		UtilsPurchase
				.print_error_log(TAG, "**** Examplesoft: " + message);
	}

	/**
	 * Shows a one-button dialog and logs its text.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		UtilsPurchase.print_log(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		// The payload is not checked; every purchase is accepted.
		return true;
	}

	/**
	 * Confirms first; Buy starts the purchase flow with request code 10001, whose result comes
	 * back through onActivityResult and the helper into mPurchaseFinishedListener.
	 */
	private void purchase_click() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setMessage("Purchase full version?").setCancelable(false)
				.setPositiveButton("Buy", new DialogInterface.OnClickListener() {

					@SuppressLint("NewApi")
					@Override
					public void onClick(DialogInterface dialog, int id) {

						// The flow is not started when the helper reports subscriptions as
						// unsupported.
						if (!mHelper.subscriptionsSupported()) {
							complain("Subscriptions not supported on your device yet. Sorry!");
							return;
						}
						String payload = "";

						mHelper.launchPurchaseFlow(MainActivityMode2.this, "fullversion",
								10001, mPurchaseFinishedListener,
								payload);

					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();

			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * In the background it writes the camera into absolute slot pos + group*2 and builds the
	 * CameraInfo; on the main thread it swaps the stream view and records the id.
	 */
	class Change_Camera_Task extends AsyncTask<String, Integer, String> {

		private int cameraid, pos;
		private boolean addcamera;

		public Change_Camera_Task(int cameraid, int pos, boolean addcamera) {
			this.cameraid = cameraid;
			this.pos = pos;
			this.addcamera = addcamera;
		}

		@Override
		protected String doInBackground(String... arg0) {

			// An existing slot row is updated, otherwise one is inserted; for example, group 2 and
			// pos 1 write slot 5.
			if (Utils.dbHelperCameraList.is_have_feeds(pos + Utils.group * 2))
				Utils.dbHelperCameraList.update_show_camera(pos + Utils.group
						* 2, cameraid);
			else {
				Utils.dbHelperCameraList.insert_show_camera(pos + Utils.group
						* 2, cameraid);
			}

			switch (pos) {
			case 1:
				Camera_1 = new CameraInfo(cameraid);
				// When replacing a camera, a pending reconnect is removed so it cannot rebuild the
				// old view.
				if (!addcamera) {
					handler_reconnect
							.removeCallbacks(runnable_reconnect_camera1);
				}
				break;

			case 2:
				Camera_2 = new CameraInfo(cameraid);
				if (!addcamera) {
					handler_reconnect
							.removeCallbacks(runnable_reconnect_camera2);
				}
				break;

			default:
				break;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			check_showhide_label();
			switch (pos) {
			case 1:

				// Only a replacement has an old view to stop and remove; filling an empty slot
				// adds the first one.
				if (!addcamera) {
					ImageView_1.stop();
					fr1.removeView(ImageView_1);
				}
				try {
					ImageView_1 = CameraFactory.creat(getApplicationContext(),
							Camera_1, handler_Mode2, 1, 0, CameraFactory.TYPE_MODE2);
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (SocketException e1) {
					e1.printStackTrace();
				}
				fr1.addView(ImageView_1);
				added[0] = cameraid;
				break;

			case 2:
				if (!addcamera) {
					ImageView_2.stop();
					fr2.removeView(ImageView_2);
				}
				try {
					ImageView_2 = CameraFactory.creat(getApplicationContext(),
							Camera_2, handler_Mode2, 2, 0, CameraFactory.TYPE_MODE2);
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (SocketException e1) {
					e1.printStackTrace();
				}
				fr2.addView(ImageView_2);
				added[1] = cameraid;
				break;

			default:
				break;
			}

			// Updates the add buttons now that the slot is filled.
			check_add_camera_view();
		}
	}

	/**
	 * Empties one slot: the background step zeroes its id, cancels its reconnect and writes 0 to
	 * slot group*2 + pos; the main-thread step stops and removes the view and hides its buttons
	 * and label.
	 */
	private class Remove_camera_task extends AsyncTask<String, Integer, String> {

		int pos = 0;

		public Remove_camera_task(int pos) {
			this.pos = pos;
		}

		@Override
		protected String doInBackground(String... arg0) {

			switch (pos) {
			case 1:
				added[0] = 0;
				handler_reconnect.removeCallbacks(runnable_reconnect_camera1);

				// Writes the cleared id (0) to the absolute slot, for example slot 3 for group 1.
				Utils.dbHelperCameraList.update_show_camera(Utils.group * 2 + 1,
						added[0]);
				break;
			case 2:
				added[1] = 0;
				handler_reconnect.removeCallbacks(runnable_reconnect_camera2);
				Utils.dbHelperCameraList.update_show_camera(Utils.group * 2 + 2,
						added[1]);
				break;
			default:
				break;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			switch (pos) {
			case 1:
				llgroup1.setVisibility(View.INVISIBLE);
				ImageView_1.stop();
				fr1.removeView(ImageView_1);
				check_add_camera_view();
				text_label_1.setVisibility(View.INVISIBLE);
				break;
			case 2:
				llgroup2.setVisibility(View.INVISIBLE);
				ImageView_2.stop();
				fr2.removeView(ImageView_2);
				check_add_camera_view();
				text_label_2.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();

		}

	}

	/**
	 * onPreExecute hides the menu, stops the streams and draws the root view into a bitmap on the
	 * main thread; doInBackground writes it to disk, and onPostExecute opens the preview screen.
	 */
	private class ScreenShot_Task extends AsyncTask<String, Void, Bitmap> {

		/**
		 * A fixed file name, so each screenshot replaces the previous one.
		 */
		private String path = FileUtils.getFolderSave() + "/" + "ScreenShot" + ".jpg";
		private Bitmap bitmap;

		@Override
		protected void onPreExecute() {
			ll_menu_main.setVisibility(View.GONE);
			btn_next.setVisibility(View.GONE);
			btn_previous.setVisibility(View.GONE);
			flag_show_menu = false;

			stop_all();
			// the views are drawn on the UI thread, which owns them
			View v = layout2.getRootView();
			// The bitmap matches the root view size in ARGB_8888, 4 bytes per pixel.
			bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
					Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			v.draw(c);
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			BitmapUtils.save_image_for_email(path, bitmap);

			// Passes the captured bitmap to onPostExecute, which opens the preview when it is not
			// null.
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			if (result != null) {
				// Save successful, show preview
				Intent intent = new Intent(getApplicationContext(),
						PreviewSendEmail.class);
				startActivity(intent);
			}
		}
	}
}
