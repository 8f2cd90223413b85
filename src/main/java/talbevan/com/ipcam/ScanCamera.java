package talbevan.com.ipcam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import talbevan.com.camera_imageview.MjpegInputStream;
import talbevan.com.ipcam.Object.Brand;
import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.ultil.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import libs.ipcam.cameraapp.R;

public class ScanCamera extends Activity {
	private Button btn_scan;
	private EditText edt_url, edt_port, edt_username, edt_password;
	private Spinner spinner_porttype;
	private ProgressBar progressbar_rotation, progressbar_horiz;
	private float px, width_height_image, line;
	private LinearLayout llayout;
	private List<RelativeLayout> List_Layout;
	private List<ImageView> imgadd;
	private String[] porttype = { "HTTP", "HTTPS" };
	private String TAG = "Scan Camera";
	private String protocol = "http";
	private volatile boolean scanning = false;
	private List<Integer> list_model, listmodel_final;
	private ArrayList<String> array_name_camera;
	private int Camera_Id;
	private Camera camera;
	private int add_camera = -1;
	private List<String> array_mjpeg;
	private Scan_TaskMain scan_TaskMain = null;
	private int part = 0;
	private volatile boolean task1success = false;
	private volatile boolean task2success = false;
	private volatile boolean task3success = false;
	private volatile boolean task4success = false;
	private volatile boolean task5success = false;
	private volatile boolean task6success = false;
	private volatile boolean task7success = false;
	private volatile boolean taskmainsuccess = false;
	private int current = 0, total_link = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_scancamera);

		camera = new Camera();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Resources r = getResources();
		px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, r.getDisplayMetrics());
		width_height_image = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, r.getDisplayMetrics());
		line = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());

		progressbar_rotation = (ProgressBar) findViewById(R.id.progressbar_rotation);
		progressbar_horiz = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
		edt_url = (EditText) findViewById(R.id.edt_scan_url);
		edt_port = (EditText) findViewById(R.id.edt_scan_port);
		edt_username = (EditText) findViewById(R.id.edt_scan_username);
		edt_password = (EditText) findViewById(R.id.edt_scan_password);
		llayout = (LinearLayout) findViewById(R.id.layout_list_resultscan);

		spinner_porttype = (Spinner) findViewById(R.id.spinner_scan_porttype);
		ArrayAdapter<String> dataList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, porttype);
		dataList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_porttype.setAdapter(dataList);

		spinner_porttype.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					protocol = "http";
				} else
					protocol = "https";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		findViewById(R.id.btn_scancamera_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (scanning) {
					scanning = false;
				}
				finish();
			}
		});

		btn_scan = (Button) findViewById(R.id.btn_startscan);
		btn_scan.setOnClickListener(new OnClickListener() {

			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				current = 0;
				if (!scanning) {
					total_link = array_mjpeg.size();
					part = total_link / 8;
				}

				if (!scanning) {

					String hostname = edt_url.getText().toString().trim();
					if (!hostname.equals("")) {

						scanning = true;
						btn_scan.setText("Cancel");
						String temp = hostname.toLowerCase(Locale.getDefault());

						if (temp.indexOf("https://") < 0 && temp.indexOf("http://") < 0) {
							hostname = protocol + "://" + hostname;
						} else {
							if (temp.indexOf("https://") >= 0)
								hostname = protocol + hostname.substring(5);
							else if (temp.indexOf("http://") >= 0)
								hostname = protocol + hostname.substring(4);
						}

						final String port = edt_port.getText().toString().trim();
						final String username = edt_username.getText().toString().trim();
						final String password = edt_password.getText().toString();

						String setport = port;
						if (port.equals("")) {
							setport = "80";
							edt_port.setText("80");
						}

						camera.url = hostname;
						camera.port = Integer.parseInt(setport);
						camera.username = username;
						camera.password = password;

						listmodel_final = new ArrayList<Integer>();
						list_model = new ArrayList<Integer>();
						array_name_camera = new ArrayList<String>();
						add_camera = -1;
						progressbar_horiz.setMax(total_link);
						progressbar_horiz.setProgress(0);
						progressbar_rotation.setVisibility(View.VISIBLE);
						progressbar_horiz.setVisibility(View.VISIBLE);
						llayout.removeAllViews();

						new Scan_Task1().execute();
						new Scan_Task2().execute();
						new Scan_Task3().execute();
						new Scan_Task4().execute();
						new Scan_Task5().execute();
						new Scan_Task6().execute();
						new Scan_Task7().execute();
						if (scan_TaskMain != null) {
							scan_TaskMain.cancel(false);
						}
						scan_TaskMain = new Scan_TaskMain();
						scan_TaskMain.execute();
					} else {
						Toast.makeText(ScanCamera.this, getString(R.string.please_enter_url), Toast.LENGTH_LONG).show();
					}
				} else {
					scanning = false;
					btn_scan.setText(getString(R.string.stopping));
					btn_scan.setClickable(false);
				}
			}
		});
		array_mjpeg = Collections.synchronizedList(new ArrayList<String>());

		// load mjpeg paths
		final Runnable mRunnable_mjpeg = new Runnable() {
			public void run() {
				char[] array_kytu = "qwertyuiopasdfghjklzxcvbnm-?+".toCharArray();
				for (char cha : array_kytu) {
					Cursor cursor = Utils.dbHelper.get_mjpeg(cha);
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							array_mjpeg.add(cursor.getString(0));
							cursor.moveToNext();
						}
					}
					cursor.close();
				}
			}
		};
		Thread mThread_mjpeg = new Thread(mRunnable_mjpeg);
		mThread_mjpeg.start();

		// load jpeg paths
		final Runnable mRunnable_jpeg = new Runnable() {
			public void run() {
				char[] array_kytu = "qwertyuiopasdfghjklzxcvbnm-?+".toCharArray();
				for (char cha : array_kytu) {
					Cursor cursor = Utils.dbHelper.get_jpeg(cha);
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							array_mjpeg.add(cursor.getString(0));
							cursor.moveToNext();
						}
					}
					cursor.close();
				}
			}
		};
		Thread mThread_jpeg = new Thread(mRunnable_jpeg);
		mThread_jpeg.start();


	}

	/* Add camera into app */
	private void add_camera(final int i) {

		List_Layout.get(i).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				add_camera = i;
				if (add_camera != -1) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ScanCamera.this);

					alertDialogBuilder.setTitle("Select");
					alertDialogBuilder.setMessage("Are you sure you want to select model " + array_name_camera.get(add_camera) + "?");
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							camera.use_https = spinner_porttype.getSelectedItemPosition();
							camera.model_id = listmodel_final.get(add_camera);
							camera.name = array_name_camera.get(add_camera);
							camera.model_name = Utils.dbHelper.get_model_name(camera.model_id);
							Brand brand = Utils.dbHelper.get_brand(camera.model_id);
							camera.brand_id = brand.id;
							camera.brand_name = brand.name;
							camera.Channel = 0;

							Utils.dbHelperCameraList.insert_camera(camera);
							Camera_Id = Utils.dbHelperCameraList.get_last_id_camera_list();
							Toast.makeText(getApplicationContext(), "Added " + camera.name, Toast.LENGTH_SHORT).show();
							Utils.group = Utils.dbHelperCameraList.update_and_view_camera(Camera_Id);

							Intent intent = new Intent();
							intent.putExtra("returnKey", true);
							setResult(Activity.RESULT_OK, intent);
							dialog.dismiss();
							finish();
						}
					});

					alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			}
		});
	}

	private void get_camera_id(String hostname, int port, String user, String pass, String mjpeg_jpeg) {
		String mjpeg_jpeg_test = mjpeg_jpeg;
		if (mjpeg_jpeg_test.contains("{username}")) {
			mjpeg_jpeg_test = mjpeg_jpeg_test.replace("{username}", Uri.encode(user));
			mjpeg_jpeg_test = mjpeg_jpeg_test.replace("{password}", Uri.encode(pass));
		}
		String URL_FULL = hostname + ":" + port + "/" + mjpeg_jpeg_test;

		MjpegInputStream instream = MjpegInputStream.read(URL_FULL, user, pass);
		if (instream == null) {
			instream = MjpegInputStream.read(URL_FULL, user, pass);
		}

		if (instream != null) {

			try {
				if (instream.is_get()) {
					Cursor cur = Utils.dbHelper.get_id_camera2("mjpeg", mjpeg_jpeg);
					if (cur.getCount() > 0) {
						cur.moveToFirst();
						for (int i = 0; i < cur.getCount(); i++) {
							list_model.add(cur.getInt(0));
							cur.moveToNext();
						}
					}
					cur.close();

					Cursor cur1 = Utils.dbHelper.get_id_camera2("jpeg", mjpeg_jpeg);
					Utils.Log("mjpeg_jpeg", "" + mjpeg_jpeg);
					Utils.Log("cur1", "" + cur1.getCount());
					if (cur1.getCount() > 0) {
						cur1.moveToFirst();
						for (int i = 0; i < cur1.getCount(); i++) {
							list_model.add(cur1.getInt(0));
							cur1.moveToNext();
						}
					}
					cur1.close();

				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				instream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Task 1: first part of the path list
	 */

	private class Scan_Task1 extends AsyncTask<String, Integer, List<Integer>> {

		@Override
		protected void onPreExecute() {
			task1success = false;
		}

		@Override
		protected List<Integer> doInBackground(String... urls) {

			for (int i = 0; i < part; i++) {
				if (scanning) {
					get_camera_id(camera.url, camera.port, camera.username, camera.password, array_mjpeg.get(i));
					current++;
					publishProgress(current);
				} else
					break;
			}

			return list_model;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressbar_horiz.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(List<Integer> result) {
			task1success = true;

		}
	}

	/*
	 * Task 2: second part of the path list
	 */

	private class Scan_Task2 extends AsyncTask<String, Integer, List<Integer>> {

		@Override
		protected void onPreExecute() {
			task2success = false;
		}

		@Override
		protected List<Integer> doInBackground(String... urls) {

			for (int i = part; i < part * 2; i++) {
				if (scanning) {
					get_camera_id(camera.url, camera.port, camera.username, camera.password, array_mjpeg.get(i));
					current++;
					publishProgress(current);
				} else
					break;
			}

			return list_model;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressbar_horiz.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(List<Integer> result) {
			task2success = true;

		}
	}

	/*
	 * Task 3: third part of the path list
	 */

	private class Scan_Task3 extends AsyncTask<String, Integer, List<Integer>> {

		@Override
		protected void onPreExecute() {
			task3success = false;
		}

		@Override
		protected List<Integer> doInBackground(String... urls) {

			for (int i = part * 2; i < part * 3; i++) {
				if (scanning) {
					get_camera_id(camera.url, camera.port, camera.username, camera.password, array_mjpeg.get(i));
					current++;
					publishProgress(current);
				} else
					break;
			}

			return list_model;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressbar_horiz.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(List<Integer> result) {
			task3success = true;

		}
	}

	/*
	 * Task 4: fourth part of the path list
	 */

	private class Scan_Task4 extends AsyncTask<String, Integer, List<Integer>> {

		@Override
		protected void onPreExecute() {
			task4success = false;
		}

		@Override
		protected List<Integer> doInBackground(String... urls) {

			for (int i = part * 3; i < part * 4; i++) {
				if (scanning) {
					get_camera_id(camera.url, camera.port, camera.username, camera.password, array_mjpeg.get(i));
					current++;
					publishProgress(current);
				} else
					break;
			}

			return list_model;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressbar_horiz.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(List<Integer> result) {
			task4success = true;

		}
	}

	/*
	 * Task 5: fifth part of the path list
	 */

	private class Scan_Task5 extends AsyncTask<String, Integer, List<Integer>> {

		@Override
		protected void onPreExecute() {
			task5success = false;
		}

		@Override
		protected List<Integer> doInBackground(String... urls) {

			for (int i = part * 4; i < part * 5; i++) {
				if (scanning) {
					get_camera_id(camera.url, camera.port, camera.username, camera.password, array_mjpeg.get(i));
					current++;
					publishProgress(current);
				} else
					break;
			}

			return list_model;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressbar_horiz.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(List<Integer> result) {
			task5success = true;

		}
	}

	/*
	 * Task 6: sixth part of the path list
	 */

	private class Scan_Task6 extends AsyncTask<String, Integer, List<Integer>> {

		@Override
		protected void onPreExecute() {
			task6success = false;
		}

		@Override
		protected List<Integer> doInBackground(String... urls) {

			for (int i = part * 5; i < part * 6; i++) {
				if (scanning) {
					get_camera_id(camera.url, camera.port, camera.username, camera.password, array_mjpeg.get(i));
					current++;
					publishProgress(current);
				} else
					break;
			}

			return list_model;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressbar_horiz.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(List<Integer> result) {
			task6success = true;
		}
	}

	/*
	 * Task 7: seventh part of the path list
	 */

	private class Scan_Task7 extends AsyncTask<String, Integer, List<Integer>> {

		@Override
		protected void onPreExecute() {
			task7success = false;
		}

		@Override
		protected List<Integer> doInBackground(String... urls) {

			for (int i = part * 6; i < part * 7; i++) {
				if (scanning) {
					get_camera_id(camera.url, camera.port, camera.username, camera.password, array_mjpeg.get(i));
					current++;
					publishProgress(current);
				} else
					break;
			}

			return list_model;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressbar_horiz.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(List<Integer> result) {
			task7success = true;

		}
	}

	/*
	 * Task Main: scans the remaining paths and updates the UI
	 */

	private class Scan_TaskMain extends AsyncTask<String, Integer, List<Integer>> {

		@Override
		protected void onPreExecute() {
			taskmainsuccess = false;
		}

		@Override
		protected List<Integer> doInBackground(String... urls) {

			for (int i = part * 7; i < array_mjpeg.size(); i++) {
				if (scanning) {
					get_camera_id(camera.url, camera.port, camera.username, camera.password, array_mjpeg.get(i));
					current++;
					publishProgress(current);
				} else
					break;
			}
			taskmainsuccess = true;

			while (true) {
				if ((task1success && task2success && task3success && task4success && task5success && task6success && task7success && taskmainsuccess) || !scanning) {
					break;
				}
			}
			return list_model;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressbar_horiz.setProgress(progress[0]);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(List<Integer> result) {
			progressbar_rotation.setVisibility(View.INVISIBLE);
			progressbar_horiz.setVisibility(View.INVISIBLE);
			scanning = false;

			btn_scan.setText("Scan");
			btn_scan.setClickable(true);
			llayout.removeAllViews();
			for (int i = 0; i < list_model.size(); i++) {
				int model = list_model.get(i);
				boolean check_match = false;
				for (int j = 0; j < listmodel_final.size(); j++) {
					if (model == listmodel_final.get(j))
						check_match = true;
				}
				if (!check_match)
					listmodel_final.add(model);
			}

			if (listmodel_final.size() > 0) {
				for (int i = 0; i < listmodel_final.size(); i++) {
					array_name_camera.add(Utils.dbHelper.brand_model_result(listmodel_final.get(i)));
				}

				Collections.sort(array_name_camera, new Comparator<String>() {
					public int compare(String s1, String s2) {
						return s1.compareToIgnoreCase(s2);
					}
				});

				List_Layout = new ArrayList<RelativeLayout>();
				imgadd = new ArrayList<ImageView>();
				for (int i = 0; i < listmodel_final.size(); i++) {
					RelativeLayout mLayout = new RelativeLayout(ScanCamera.this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							(int) px);
					lp.setMargins(20, 0, 20, 0);
					mLayout.setLayoutParams(lp);

					ImageView image = new ImageView(ScanCamera.this);
					RelativeLayout.LayoutParams paramsimage = new RelativeLayout.LayoutParams(
							(int) width_height_image,
							(int) width_height_image);
					paramsimage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
							RelativeLayout.TRUE);
					paramsimage.addRule(RelativeLayout.CENTER_VERTICAL,
							RelativeLayout.TRUE);
					image.setLayoutParams(paramsimage);
					image.setId(1);

					TextView tv = new TextView(ScanCamera.this);
					RelativeLayout.LayoutParams paramstv = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					paramstv.addRule(RelativeLayout.LEFT_OF, image.getId());
					paramstv.addRule(RelativeLayout.CENTER_VERTICAL,
							RelativeLayout.TRUE);
					tv.setLayoutParams(paramstv);

					int index = array_name_camera.get(i).indexOf(" - ");
					String model_name = array_name_camera.get(i).substring(
							index + 3, array_name_camera.get(i).length());
					int MODEL_ID = Utils.dbHelper.find_model_id(model_name,
							array_name_camera.get(i).substring(0, index));
					listmodel_final.set(i, MODEL_ID);

					tv.setText(array_name_camera.get(i));
					tv.setTypeface(null, Typeface.BOLD);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f);
					tv.setEllipsize(TextUtils.TruncateAt.END);
					tv.setTextColor(Color.parseColor("#242424"));

					imgadd.add(image);
					mLayout.addView(image);
					mLayout.addView(tv);

					List_Layout.add(mLayout);
					llayout.addView(List_Layout.get(i));
					if (i < listmodel_final.size() - 1) {
						ImageView image2 = new ImageView(ScanCamera.this);
						image2.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								(int) line));
						image2.setBackgroundColor(Color.BLACK);
						llayout.addView(image2);
					}

					add_camera(i);
				}
			} else {
				TextView tv = new TextView(ScanCamera.this);
				tv.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				tv.setText("Not found");
				tv.setTypeface(null, Typeface.BOLD);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f);
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setTextColor(Color.parseColor("#242424"));

				llayout.addView(tv);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (scan_TaskMain != null) {
			scan_TaskMain.cancel(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (scanning) {
				scanning = false;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
