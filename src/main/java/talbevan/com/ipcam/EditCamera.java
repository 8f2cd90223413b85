/*
 * Runs the form that adds, clones or edits one camera record, keeping a single Camera object in
 * step with the widgets and saving it through the camera list database helper. onCreate reads the
 * Manage, Edit and Clone flags from the intent extras. A new camera starts from the app brand with
 * the first model chosen; edit and clone load a stored row and strip the scheme from its URL.
 * Widget listeners write their values into that shared camera, and Done copies the text fields in,
 * checks them, and then inserts or updates the row. Test connection starts a Scan_Task that
 * fetches one frame, either over a TCP DVR session with H.264 decoding or from an HTTP image URL,
 * and keeps it in bitmap_thumb so Done can save it as the thumbnail.
 */
package talbevan.com.ipcam;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import talbevan.com.camera_imageview.MjpegInputStream;
import talbevan.com.ipcam.DVRMobilePort.OwspPackage;
import talbevan.com.ipcam.DVRMobilePort.OwspPackage.TLV;
import talbevan.com.ipcam.DVRMobilePort.SocketException;
import talbevan.com.ipcam.DVRMobilePort.TCPSocketClient;
import talbevan.com.ipcam.Object.Camera;
import talbevan.com.ipcam.ultil.BitmapUtils;
import talbevan.com.ipcam.ultil.GetIdKeyUtil;
import talbevan.com.ipcam.ultil.Utils;
import talbevan.com.nativelibs.H264Decoder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import libs.ipcam.cameraapp.R;

import org.apache.http.client.CookieStore;

/**
 * Every listener, the background task and the save path share the camera field, so any value they
 * change shows up in the record written on Done.
 */
@SuppressLint("NewApi")
public class EditCamera extends Activity{
	private static final String TAG = "EditCamera";
	private EditText edt_name,edt_hostname,edt_port,edt_username,edt_password,edt_channel;
	private Button btn_testconnection,btn_more_option,btn_done,btn_back;
	private Spinner spinner_model;
	private ToggleButton toggle_https;
	private Intent mIntent;
	private ProgressDialog progressDialog;
	private Bundle bundle;
	/**
	 * Edit updates the loaded row in place, while Clone loads a stored row but is saved as a new
	 * insert; with both false the form starts a new camera.
	 */
	private boolean edit = false,clone = false,Manage = false;
	/**
	 * Scheme put in front of the host by get_infor_camera_from_user; the https toggle sets it, and
	 * put_infor_camera_to_view sets it from the stored record.
	 */
	private String protocol = "http";
	/**
	 * The test connection task now running, or null when none is; onPostExecute sets it back to
	 * null.
	 */
	private Scan_Task scan_task = null;
	private ImageView img_test_connect;
	/**
	 * Camera list slot that a newly inserted camera should fill; -1 means no slot, so no show row
	 * is written.
	 */
	private int position = -1;
	private Camera camera;
	/**
	 * Parallel lists filled by get_model_by_brand: spinner index i stands for model
	 * Model_ID.get(i) named Model_name.get(i).
	 */
	private ArrayList<Integer> Model_ID = new ArrayList<>();
	private ArrayList<String> Model_name= new ArrayList<>();
	/**
	 * Frame from the last successful test connection; it is cleared when each test starts and
	 * saved as the thumbnail on Done.
	 */
	private Bitmap bitmap_thumb = null;
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insert_camera);		
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);       
		} else 
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		edt_name = (EditText)findViewById(R.id.edt_name);
		edt_hostname = (EditText)findViewById(R.id.edt_host_name);
		edt_port = (EditText)findViewById(R.id.edt_port_number);
		edt_username = (EditText)findViewById(R.id.edt_username);
		edt_password = (EditText)findViewById(R.id.edt_password);
		edt_channel = (EditText)findViewById(R.id.edt_channel);

		btn_testconnection = (Button)findViewById(R.id.btn_testconnect);
		img_test_connect = (ImageView)findViewById(R.id.img_result_test);
		spinner_model = (Spinner)findViewById(R.id.s_model);
		btn_more_option = (Button)findViewById(R.id.btn_more_option);
		toggle_https = (ToggleButton)findViewById(R.id.protocol);
		btn_done = (Button)findViewById(R.id.btndone);
		btn_back = (Button)findViewById(R.id.btncancel);
		mIntent = getIntent();
		bundle = mIntent.getExtras();
		// The launching intent must carry extras; flags it does not set read as false.
		Manage = bundle.getBoolean("Manage");
		edit = bundle.getBoolean("Edit");
		clone = bundle.getBoolean("Clone");
		// For a new camera, selecting entry 0 fires onItemSelected, which fills model_id,
		// model_name and camera_type from the first model.
		if(!edit&&!clone){
			camera = new Camera(Utils.App_Brand);
			position = bundle.getInt("position", -1);
			// Set Model ID, Model Name to spinner
			get_model_by_brand(spinner_model,camera.brand_id);
			spinner_model.setSelection(0);
		}
		else{			
			if(edit)
				((TextView)findViewById(R.id.tille_add_camera)).setText(getString(R.string.editcamera));
			else
				((TextView)findViewById(R.id.tille_add_camera)).setText(getString(R.string.addcamera));
			put_infor_camera_to_view();
		}

		toggle_https.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The port is replaced only when it is blank or still the other scheme's default,
				// so a custom port survives: 80 becomes 443 when https is turned on, but 8080
				// stays 8080.
				if(isChecked){
					if(edt_port.getText().toString().equals("80")||edt_port.getText().toString().equals(""))
						edt_port.setText("443");
					camera.use_https = 1;
					protocol = "https";
				}					
				else {
					if(edt_port.getText().toString().equals("443")||edt_port.getText().toString().equals(""))
						edt_port.setText("80");
					camera.use_https = 0;
					protocol = "http";
				}	
			}
		});		
		edt_port.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}			
			@Override
			public void afterTextChanged(Editable s) {		
				// A blank field falls back to the scheme default. Text that will not parse, such
				// as "abc" with https, becomes 443 and is written back; that setText runs this
				// watcher again, which then parses the valid number and stops.
				if(edt_port.getText().toString().trim().equals(""))
					camera.port = camera.use_https == 0 ? 80 : 443;
				else
				{
					try {
						camera.port = Integer.parseInt(edt_port.getText().toString().trim());
					} catch (Exception e) {
						camera.port = camera.use_https == 0 ? 80 : 443;
						edt_port.setText(String.valueOf(camera.port));
					}
				}
			} 
		});
		spinner_model.setOnItemSelectedListener(new OnItemSelectedListener() {			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The type is looked up before check_type_to_display because that method reads
				// camera.camera_type; position indexes the parallel model lists.
				camera.camera_type = Utils.dbHelper.get_model_type(Model_ID.get(position));
				check_type_to_display();
				camera.model_id = Model_ID.get(position);
				camera.model_name = Model_name.get(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		btn_more_option.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The stored 0/1 flags become the initial ticks, in the same order as the
				// more_option_edit_camera items 0 to 3.
				final boolean[] checked_item = new boolean[] {camera.InvertPan == 1,camera.InvertTilt == 1,camera.InvertImage == 1,camera.Mirror == 1};
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EditCamera.this);
				alertDialogBuilder.setTitle(getString(R.string.more_options));
				alertDialogBuilder
				.setMultiChoiceItems(R.array.more_option_edit_camera, checked_item, new DialogInterface.OnMultiChoiceClickListener() {			
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Each tick is written straight into camera; OK only closes the dialog,
						// and the flags reach the database only when Done saves.
						if(isChecked)
							switch(which){
							case 0:
								camera.InvertPan = 1;
								break;
							case 1:
								camera.InvertTilt = 1;
								break;
							case 2:
								camera.InvertImage = 1;
								break;
							case 3:
								camera.Mirror = 1;
								break;
							}
						else 
							switch(which){
							case 0:
								camera.InvertPan = 0;
								break;
							case 1:
								camera.InvertTilt = 0;
								break;
							case 2:
								camera.InvertImage = 0;
								break;
							case 3:
								camera.Mirror = 0;
								break;
							}
					}
				}).setPositiveButton("OK", new DialogInterface.OnClickListener() {								
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});					 
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();				 
				// show it
				alertDialog.show();				
			}
		});
		btn_done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The form is read first so the checks below see the current text; model_id -1
				// means no model was chosen.
				get_infor_camera_from_user();
				if(camera.model_id == -1)
					Toast.makeText(EditCamera.this, getString(R.string.please_select_model), Toast.LENGTH_SHORT).show();
				else if(camera.name.equals("") || camera.name.equals(null))
					Toast.makeText(EditCamera.this, getString(R.string.please_enter_a_name), Toast.LENGTH_SHORT).show();
				else if(camera.url.equals("") || camera.url.equals(null))
					Toast.makeText(EditCamera.this, getString(R.string.please_enter_url), Toast.LENGTH_SHORT).show();
				else {
					Utils.Log(TAG, camera.model_id+"");
					// Only a frame from a successful test replaces the thumbnail; otherwise
					// camera.thumb keeps its current value.
					if (bitmap_thumb != null)
						camera.thumb = BitmapUtils.save_camera_thumb(bitmap_thumb);
					// Only Edit updates in place; a clone and a new camera both insert a fresh
					// row.
					if(edit)
						// update camera
						Utils.dbHelperCameraList.update_camera(camera);						
					else {
						// insert new camera
						Utils.dbHelperCameraList.insert_camera(camera);
						// update shows in camera list
						if (position != -1) {
							// The newest row id is taken as the id of the camera just inserted,
							// and is_have_feeds decides whether the slot row is updated or
							// created.
							int id = Utils.dbHelperCameraList.get_last_id_camera_list();
							Utils.Log(TAG, id+"");
							if (Utils.dbHelperCameraList.is_have_feeds(position))
								Utils.dbHelperCameraList.update_show_camera(position, id);
							else
								Utils.dbHelperCameraList.insert_show_camera(position, id);
						}
					}
					back_intent();
				}
			}
		});
		
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back_intent();
			}
		});
		
		btn_testconnection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike Done, the test needs a model and a URL but not a name.
				get_infor_camera_from_user();
				if(camera.model_id == -1) // No model selected
					Toast.makeText(EditCamera.this, R.string.please_select_model, Toast.LENGTH_SHORT).show();				
				else if(camera.url.equals("") || camera.url.equals(null))
					Toast.makeText(EditCamera.this, R.string.please_enter_url, Toast.LENGTH_SHORT).show();
				else{
					// Any earlier task is cancelled without interrupting before the new one
					// starts, so the newer task owns scan_task.
					if (scan_task != null)
						scan_task.cancel(false);
					scan_task = new Scan_Task();
					scan_task.execute();
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen cancels a running test with interruption; onCancelled then closes the
		// progress dialog.
		if (scan_task != null && !scan_task.isCancelled())
			scan_task.cancel(true);
	}	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// back_intent finishes the activity, and the super call still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
			back_intent();
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns its argument unchanged; the name, credentials and URL all pass through it.
	 */
	private String format_data(String str){
		return str;
	}
	private void back_intent()
	{
		// When the form was opened from camera management, that screen is started again before
		// this one finishes.
		if (Manage){
			Intent intent = new Intent(this, ManageCameras.class);
			startActivity(intent);
		}
		finish();
	}
	/**
	 * The database helper fills Model_ID and Model_name, and the adapter is built on Model_name,
	 * so spinner order matches the ID list.
	 */
	private void get_model_by_brand(Spinner spinner, int brand_id){
		Utils.dbHelper.get_model_by_brand(brand_id, Model_ID, Model_name);
		ArrayAdapter<String> dataList = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, Model_name);
		dataList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataList);
	}
	/**
	 * Copies the form into camera. A port that will not parse becomes 80 or 443 according to the
	 * toggle, and a bad channel becomes 0; both are written back to their fields.
	 */
	private void get_infor_camera_from_user(){
		camera.name = format_data(edt_name.getText().toString().trim());
		camera.url = edt_hostname.getText().toString().trim();
		camera.use_https = toggle_https.isChecked() ? 1 : 0;
		
		try {
			camera.port = Integer.parseInt(edt_port.getText().toString().trim());
		} catch (Exception e) {
			camera.port = camera.use_https == 0 ? 80 : 443;
			edt_port.setText(String.valueOf(camera.port));
		}
		try {
			camera.Channel = Integer.parseInt(edt_channel.getText().toString().trim());
		} catch (Exception e) {
			camera.Channel = 0;
			edt_channel.setText(String.valueOf(camera.Channel));
		}
		camera.username = format_data(edt_username.getText().toString().trim());
		camera.password = format_data(edt_password.getText().toString().trim());
		// The type is looked up again from model_id, so the URL rule below uses the selected
		// model.
		camera.camera_type = Utils.dbHelper.get_model_type(camera.model_id);
		if(camera.camera_type != 11 && !camera.url.equals("") && !camera.url.equals(null)){
			camera.url = format_data(camera.url);
			String temp = camera.url.toLowerCase(Locale.getDefault());
			if (temp.indexOf("https://") < 0 && temp.indexOf("http://") < 0)
				camera.url = new StringBuilder().append(protocol).append("://").append(camera.url).toString();
			else if (temp.indexOf("https://") >= 0)
				camera.url = new StringBuilder().append(protocol).append(camera.url.substring(5)).toString();
			else if (temp.indexOf("http://") >= 0)
				camera.url = new StringBuilder().append(protocol).append(camera.url.substring(4)).toString();
		}
	}
	private void put_infor_camera_to_view(){		
		camera = Utils.dbHelperCameraList.get_one_camera(bundle.getInt("CameraID"));
		camera.url = camera.url.toLowerCase(Locale.getDefault());
		if(camera.use_https==1){			
			if(camera.camera_type!=11)
				camera.url = camera.url.substring(8);
			protocol ="https";
		}	
		else{			
			if(camera.camera_type!=11)
				camera.url = camera.url.substring(7);
			protocol ="http";
		}			
		edt_name.setText(camera.name);
		edt_hostname.setText(camera.url);
		edt_port.setText(String.valueOf(camera.port));
		edt_username.setText(camera.username);
		edt_password.setText(camera.password);
		edt_channel.setText(String.valueOf(camera.Channel));
		get_model_by_brand(spinner_model, camera.brand_id);
		// Selecting the stored model's index fires onItemSelected, which sets the model fields and
		// type again from the list.
		spinner_model.setSelection(Model_ID.indexOf(camera.model_id));
		check_type_to_display();
	}
	/**
	 * Returns null when the payload is missing or tlv_len is outside 0..value.length. Otherwise it
	 * builds one Annex B unit: a 4-byte start code followed by tlv_len payload bytes, in a direct
	 * buffer of 2048 bytes or tlv_len+4 if that is larger (a 5000-byte payload needs 5004). Each
	 * call uses a fresh decoder, so a frame comes out only if this single unit is enough; if not,
	 * the current bitmap_thumb is returned.
	 */
	private Bitmap decode_frame(OwspPackage.TLV tlv) {
		Bitmap bitmap = null;
		if (tlv.value == null || tlv.header.tlv_len < 0 || tlv.header.tlv_len > tlv.value.length)
			return bitmap;
		H264Decoder decoder = new H264Decoder(H264Decoder.COLOR_FORMAT_ARGB_8888);
		ByteBuffer inBuff = ByteBuffer.allocateDirect(2048);
		byte NALU_Delim[] = new byte[] { 0x00, 0x00, 0x00, 0x01 };

		// Make sure that inBuff is at least as big as the frame
		if (inBuff.capacity() < (tlv.header.tlv_len + NALU_Delim.length))
			inBuff = ByteBuffer.allocateDirect(tlv.header.tlv_len + NALU_Delim.length);

		inBuff.rewind();
		inBuff.put(NALU_Delim);	// NAL unit start code
		inBuff.put(tlv.value, 0, tlv.header.tlv_len);
		try {
			decoder._consumeNalUnitsFromDirectBuffer(inBuff, tlv.header.tlv_len + NALU_Delim.length, 0L);
		} catch (SocketException e) {
			e.printStackTrace();
			return bitmap;
		}
		// If a frame is ready, output it
		if (decoder.isFrameReady()) {
			// The output buffer is sized by the decoder, and its ARGB_8888 pixels are copied into
			// a bitmap of the decoder's width and height.
			ByteBuffer outBuff = ByteBuffer.allocateDirect(decoder.getOutputByteSize());
			outBuff.rewind();
			try {
				decoder._decodeFrameToDirectBuffer(outBuff);
			} catch (SocketException e) {
				e.printStackTrace();
				return bitmap;
			}			
			bitmap = Bitmap.createBitmap(decoder.getWidth(),decoder.getHeight(), Config.ARGB_8888);
			bitmap.copyPixelsFromBuffer(outBuff);
		} else {
			// frame not ready yet, keep the current thumbnail
			bitmap = bitmap_thumb;
		}
		return bitmap;
	}
	/**
	 * Type 10 shows the channel field, type 11 relabels the host field as a UUID, and every other
	 * type shows a hostname. A new camera gets a forced https setting (on only for type 11), while
	 * edit and clone restore the stored flag. setChecked fires the toggle listener, which can
	 * rewrite the port and protocol.
	 */
	private void check_type_to_display(){
		if(camera.camera_type==10){
			findViewById(R.id.txt_channel).setVisibility(View.VISIBLE);
			edt_channel.setVisibility(View.VISIBLE);
			if(!edit&&!clone)
				toggle_https.setChecked(false);
			else 
				toggle_https.setChecked(camera.use_https == 1);
		}else if (camera.camera_type == 11){
			((TextView)findViewById(R.id.txt_url)).setText("UUID");
			edt_hostname.setHint("camera's UUID");
			findViewById(R.id.txt_channel).setVisibility(View.INVISIBLE);
			edt_channel.setVisibility(View.INVISIBLE);
			
			if(!edit&&!clone)
				toggle_https.setChecked(true);
			else 
				toggle_https.setChecked(camera.use_https == 1);
		}else {			
			((TextView)findViewById(R.id.txt_url)).setText(getString(R.string.hostname));
			edt_hostname.setHint(getString(R.string.cameraaddress));
			findViewById(R.id.txt_channel).setVisibility(View.INVISIBLE);
			edt_channel.setVisibility(View.INVISIBLE);
			if(!edit&&!clone)
				toggle_https.setChecked(false);
			else 
				toggle_https.setChecked(camera.use_https == 1);
		}
	}
	/**
	 * One-shot task: onPreExecute prepares the request on the UI thread, doInBackground fetches a
	 * single frame, and onPostExecute shows it or reports failure.
	 */
	private class Scan_Task extends AsyncTask<String, Void, Bitmap> 
	{
		/**
		 * Path templates for this model from the model table; credential placeholders are filled
		 * in onPreExecute.
		 */
		private String mjpeg = "", jpeg = "";
		/**
		 * Ends the DVR read loop; set on a connect or login failure, or once a usable frame is
		 * found.
		 */
		boolean stop_loop_dvr = false;
		MjpegInputStream instream;
		TCPSocketClient client ;
		InputStream inputStream;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(EditCamera.this);
			progressDialog.setTitle("Test Connection");
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			// Because the dialog cannot be cancelled with back, its Cancel button is the only way
			// to stop the test, and it cancels with interruption.
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					scan_task.cancel(true);
				}
			});
			progressDialog.show();
			bitmap_thumb = null;
			img_test_connect.setImageBitmap(null);
			// The DVR type only needs a socket client. The other types fill both placeholders with
			// URI-encoded credentials, but only when the template contains {username}.
			if(camera.camera_type != 10){
				mjpeg = Utils.dbHelper.test_connect_mjpeg(camera.model_id);
				jpeg = Utils.dbHelper.test_connect_jpeg(camera.model_id);

				if(mjpeg.contains("{username}")){
					mjpeg = mjpeg.replace("{username}", Uri.encode(camera.username));
					mjpeg = mjpeg.replace("{password}", Uri.encode(camera.password));
				}
				if(jpeg.contains("{username}")){
					jpeg = jpeg.replace("{username}", Uri.encode(camera.username));
					jpeg = jpeg.replace("{password}", Uri.encode(camera.password));
				}
			}else{
				client = new TCPSocketClient();
			}
		}
		@Override
		protected Bitmap doInBackground(String... arg0) {
			Bitmap result = null;
			int i=0;
			// Connect, log in with the channel cast to a byte, then take the receive stream; any
			// failure or a null stream sets the stop flag, so the loop is skipped and the result
			// stays null.
			if (camera.camera_type == 10) {
				try {
					// Connect to Host.
					client.connect(camera.url, camera.port);
					// Login dvr.
					byte[] loginRequest = new OwspPackage().composeLoginPackage(camera.username, camera.password,(byte)camera.Channel, "123456", "Android");
					client.send(loginRequest);
					// Receive frame.
					inputStream = client.receive();
					if (inputStream == null)
						stop_loop_dvr = true;
				} catch (IOException e1) {
					e1.printStackTrace();
					stop_loop_dvr = true;
				} catch (SocketException e) {
					e.printStackTrace();
					stop_loop_dvr = true;
				} catch (Exception e) {
					e.printStackTrace();
					stop_loop_dvr = true;
				}
				// Packages are parsed until stopped. A type 100 entry is decoded and always ends
				// the loop; a type 102 entry ends it only when decoding gave a bitmap. Other types
				// are skipped, and read errors or running out of memory end the loop.
				while (!stop_loop_dvr) {
					if (isCancelled()) break;
					OwspPackage owspPackage = new OwspPackage();
					List<TLV> frameList = null;
					try {
						frameList = owspPackage.parseOwspPackage(inputStream);
						if (frameList == null || frameList.size() < 0)
							break;
						for (int temp = 0; temp < frameList.size(); temp++) {
							if (isCancelled()) break;
							switch (frameList.get(temp).header.tlv_type) {
							case 100:
								result = decode_frame(frameList.get(temp));
								stop_loop_dvr = true;
								break;
							case 102:
								result = decode_frame(frameList.get(temp));
								stop_loop_dvr = result != null;
								break;
							default:
								break;
							}//End switch
						}//End for
					} catch (OutOfMemoryError e2){
						e2.printStackTrace();
						break;
					}catch (IOException e) {
						e.printStackTrace();
						break;
					} catch (SocketException e) {
						e.printStackTrace();
						break;
					}
				}//End while
			}
			else {
				// Two attempts at most (i = 0 and 1), each closing the previous stream first.
				// Types other than 0 and 11 open no stream, so both attempts fail and the result
				// is null.
				while(result == null && i < 2){
					if (isCancelled()) break;
					if (instream != null) {
						try {
							instream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					instream = null;
					String URL_FULL;
					if(camera.camera_type == 0){
						if(!mjpeg.equals("")){
							URL_FULL = new StringBuilder(camera.url).append(":").append(camera.port).append("/").append(mjpeg).toString();

							URL_FULL = GetIdKeyUtil.GetKey(URL_FULL,
									camera.url, camera.port, camera.username, camera.password);

							instream = MjpegInputStream.read(URL_FULL,camera.username, camera.password);

						}else if(!jpeg.equals("")){
							URL_FULL = new StringBuilder(camera.url).append(":").append(camera.port).append("/").append(jpeg).toString();	

							URL_FULL = GetIdKeyUtil.GetKey(URL_FULL, camera.url,
									camera.port, camera.username, camera.password);

							instream = MjpegInputStream.read(URL_FULL,camera.username, camera.password);
						}
					}
					else if (camera.camera_type == 11) 
					{
						// The UUID is read from the host field; when a username is given, a login
						// cookie is fetched first and sent with the request.
						URL_FULL = "https://nexusapi.dropcam.com/get_image?width=320&uuid="
								+ edt_hostname.getText().toString().trim();
						if(!camera.username.equals("") && !camera.username.equals(null))
						{
							CookieStore cookie = GetIdKeyUtil.getCookieDropcam(camera.username, camera.password);
							instream = MjpegInputStream.read(URL_FULL,camera.username, camera.password, cookie);
						}
						else
						{
							instream = MjpegInputStream.read(URL_FULL,camera.username, camera.password);
						}
					}
					if (instream != null){
						if (isCancelled()) break;
						try {
							// Asks the stream for one frame at 320 by 240; an IOException leaves
							// result null, which counts as a failed attempt.
							result = instream.readMjpegFrame(320,240);	
						} catch (IOException e) {
							e.printStackTrace();
						}
					}		
					if (result == null){
						i++;
						if(!isCancelled())
							continue;
						else
							break;
					}
				}
			}		

			// Cleanup follows the same split as the fetch: the DVR socket is closed, or else any
			// open image stream.
			if (camera.camera_type == 10) {
				try {
					client.close();
				} catch (SocketException e) {
					e.printStackTrace();
				}
			}
			else if (instream != null){
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}					
			}
			return result;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			// A non-null frame is shown and kept for Done to save as the thumbnail; null brings up
			// the connection alert and the placeholder image.
			progressDialog.dismiss();			
			bitmap_thumb = result;
			btn_testconnection.setText(getString(R.string.testconnection));
			if (bitmap_thumb != null)
				img_test_connect.setImageBitmap(bitmap_thumb);
			else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(EditCamera.this);
				dialog.setTitle("Unable to connect");
				dialog.setMessage("Unable to connect. Please verify your ip, username, password and port number.");
				dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {							
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				dialog.show();
				img_test_connect.setImageResource(torlerio.mobi.for_samsung.R.drawable.cameralist_nopic);
			}
			scan_task = null;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressDialog.dismiss();
		}
	}
}
