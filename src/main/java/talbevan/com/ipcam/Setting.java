package talbevan.com.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import talbevan.com.ipcam.RSS.RSSItem;
import talbevan.com.ipcam.RSS.RSSParser;
import talbevan.com.ipcam.database.DataSharePreference;
import talbevan.com.ipcam.ultil.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import libs.ipcam.cameraapp.R;

/* The settings (kept in the "dbIpcam" preferences, read by Utils.getSettings), Scan and Check for update */
public class Setting extends Activity {
	private final int SCAN_CAMERA_CODE = 1;
	private final int[] bg_color_ids = { R.id.bg_color1, R.id.bg_color2, R.id.bg_color3, R.id.bg_color4, R.id.bg_color5 };
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// Mode 0 is MODE_PRIVATE.
		sp = getSharedPreferences(DataSharePreference.MY_DB, 0);

		((ToggleButton) findViewById(R.id.toggle_label)).setChecked(Utils.show_label);
		((ToggleButton) findViewById(R.id.toggle_fullmode)).setChecked(Utils.auto_full_mode);
		((ToggleButton) findViewById(R.id.toggle_screenlock)).setChecked(Utils.keep_screen);
		((RadioButton) findViewById(R.id.radio_mode2)).setChecked(Utils.MODE == 2);
		((RadioButton) findViewById(R.id.radio_mode4)).setChecked(Utils.MODE == 4);

		// One listener serves the three toggles and both mode radios; each case sets the Utils
		// value and its preference together, so the two stay in step.
		CompoundButton.OnCheckedChangeListener changed = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				SharedPreferences.Editor e = sp.edit();
				switch (button.getId()) {
				case R.id.toggle_label:
					Utils.show_label = checked;
					e.putBoolean(DataSharePreference.TAG_SHOW_LABLE, checked);
					break;
				case R.id.toggle_fullmode:
					Utils.auto_full_mode = checked;
					e.putBoolean(DataSharePreference.TAG_START_FULL_MODE, checked);
					break;
				case R.id.toggle_screenlock:
					Utils.keep_screen = checked;
					e.putBoolean(DataSharePreference.TAG_KEEP_SCREEN, checked);
					break;
				default:
					// A radio turning off also reports here; returning keeps it from writing MODE.
					if (!checked)
						return;
					// Any id but radio_mode2 gives 4, so only the two radios may reach this
					// branch.
					Utils.MODE = button.getId() == R.id.radio_mode2 ? 2 : 4;
					e.putInt(DataSharePreference.TAG_MODE_VIEW, Utils.MODE);
				}
				// commit() writes synchronously, before the handler returns.
				e.commit();
			}
		};
		// The listeners are attached after the setChecked calls above, so restoring the saved
		// state writes nothing.
		for (int id : new int[] { R.id.toggle_label, R.id.toggle_fullmode, R.id.toggle_screenlock, R.id.radio_mode2, R.id.radio_mode4 })
			((CompoundButton) findViewById(id)).setOnCheckedChangeListener(changed);

		for (int i = 0; i < bg_color_ids.length; i++) {
			// The stored colour is the swatch's index, 0 to 4, not a colour value.
			final int color = i;
			findViewById(bg_color_ids[i]).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.bgr_color = color;
					sp.edit().putInt(DataSharePreference.TAG_BACKGROUND_COLOR, color).commit();
				}
			});
		}

		findViewById(R.id.btn_setting_scancamera).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Setting.this, ScanCamera.class), SCAN_CAMERA_CODE);
			}
		});
		findViewById(R.id.btn_checkforupdate).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The feed is fetched and applied on the AsyncTask's worker thread, not the UI
				// thread.
				new CheckUpdate_Task().execute(getString(R.string.update_url));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a camera was added and put in view: back to the main view
		if (requestCode == SCAN_CAMERA_CODE && resultCode == RESULT_OK)
			finish();
	}

	/* Reads the model feed and adds or updates brands, models and audio entries */
	private class CheckUpdate_Task extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			int added = 0, updated = 0;
			try {
				ArrayList<RSSItem> items = new ArrayList<RSSItem>();
				// The stream is closed in the finally even when parsing throws.
				InputStream in = new URL(urls[0]).openStream();
				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					factory.setNamespaceAware(true);
					factory.newSAXParser().parse(in, new RSSParser(items));
				} finally {
					in.close();
				}

				for (RSSItem item : items) {
					int id_brand = Utils.dbHelper.find_id_brand(item.Brand);
					// 0 means the brand is not in the database, so it gets the next id from
					// get_id_brand.
					if (id_brand == 0) {
						id_brand = Utils.dbHelper.get_id_brand();
						Utils.dbHelper.insert_brand(id_brand, item.Brand);
					}
					int id_model = Utils.dbHelper.get_model_id(item.Name, id_brand);
					// A new model is always added. An existing one is overwritten only when its
					// ForceUpdate is "1".
					if (id_model == 0) {
						Utils.dbHelper.insert_model(Utils.dbHelper.get_id_model(), id_brand, item);
						added++;
					} else if ("1".equals(item.ForceUpdate)) {
						Utils.dbHelper.update_model(id_model, item);
						updated++;
					}
					// A missing or non-numeric AudioID or AudioCodec throws and ends the run in
					// the catch, and items handled before it stay written. Audio id 0 adds no
					// audio row.
					int id_audio = Integer.parseInt(item.AudioID);
					if (id_audio != 0 && !Utils.dbHelper.find_Audio_id(id_audio))
						Utils.dbHelper.insert_audio(id_audio, item.AudioURL, Integer.parseInt(item.AudioCodec));
				}
			} catch (Exception e) {
				Utils.Log("Check for update", e.toString());
				return "Cannot check for update: " + e.getMessage();
			}
			return "Models: " + added + " added, " + updated + " updated";
		}

		@Override
		protected void onPostExecute(String result) {
			// The toast uses the application context, as the activity may have closed while the
			// task ran.
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
		}
	}
}
