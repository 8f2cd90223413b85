/*
 * Loads one camera's HTTP control commands from the local database and sends them to the camera on
 * request. The constructor reads a single command row, fills each command string with the camera's
 * URL-encoded credentials, builds the parallel lists behind the extra-controls menu, and always
 * ends by posting a what=4 message to the handler. Each action method picks a stored command,
 * swapping the opposite direction when the camera is set to invert pan or tilt, and passes it to
 * do_control. do_control sends the request on a new thread and reports the outcome to the same
 * handler as a what=1 message holding a text label.
 */
package talbevan.com.camera_control;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import talbevan.com.ipcam.ultil.Utils;
import talbevan.com.ipcam.ultil.base64Encoder;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import libs.ipcam.cameraapp.R;

public class CameraControl implements Serializable {
	/**
	 * Fixed serialization id, so saved instances stay readable as long as the field layout is
	 * kept.
	 */
	private static final long serialVersionUID = 3851126258153591876L;
	// shared variables
	public String UP = "", DOWN = "", LEFT = "", RIGHT = "", ZOOMIN = "",
			ZOOMOUT = "", PRESET1 = "", PRESET2 = "", PRESET3 = "",
			PRESET4 = "", PRESET5 = "", PRESET6 = "", PRESET7 = "",
			PRESET8 = "";
	/**
	 * Every command string starts as "" and stays "" when its database column is null, so an empty
	 * string means the camera has no such control.
	 */
	public String HOME = "", FOCUSAUTO = "", FOCUSMINUS = "", FOCUSPLUS = "";
	public String BRIGHTMINUS = "", BRIGHTPLUS = "", LIGHTON = "",
			LIGHTOFF = "";
	public String SCANHO = "", SCANVE = "";
	public String CUSTOM_1 = "", CUSTOM_2 = "", CUSTOM_3 = "", CUSTOM_4 = "",
			CUSTOM_5 = "", CUSTOM_6 = "", CUSTOM_7 = "", CUSTOM_8 = "",
			CUSTOM_9 = "", CUSTOM_10 = "";
	/**
	 * Display labels for the ten custom commands; they are shown to the user, never sent to the
	 * camera.
	 */
	public String CUSTOM_1NAME = "", CUSTOM_2NAME = "", CUSTOM_3NAME = "",
			CUSTOM_4NAME = "", CUSTOM_5NAME = "", CUSTOM_6NAME = "",
			CUSTOM_7NAME = "", CUSTOM_8NAME = "", CUSTOM_9NAME = "",
			CUSTOM_10NAME = "";
	public String PRIVACY_ON = "", PRIVACY_OFF = "", ALARM_ON = "",
			REBOOT_CAM = "";
	/**
	 * Parallel to list_more_control_command: entry i in both lists belongs to the same menu item,
	 * and DO_MORE relies on that pairing.
	 */
	public ArrayList<String> list_more_control_name;
	public ArrayList<String> list_more_control_command;
	/**
	 * Supplies the host, port, credentials and invert flags used on every request.
	 */
	private CameraInfo camera;
	/**
	 * Receives every status message from this class, including the load-complete message sent from
	 * the constructor.
	 */
	private Handler handler;

	/**
	 * Must be given a non-null handler, because load_done is called on every path out of this
	 * constructor.
	 */
	public CameraControl(CameraInfo _camera, Handler handler) {
		camera = _camera;
		this.handler = handler;
		// get camera command from local database
		Cursor result = Utils.dbHelper.get_camera_control(camera.MODEL_ID);
		// The model id lookup comes first; only when it returns no rows is the query repeated by
		// brand id and model name, and the first cursor is closed before being replaced.
		if (result.getCount() == 0) {
			result.close();
			result = Utils.dbHelper.get_camera_control(camera.BRAND.id,
					camera.MODEL_NAME);
			Utils.Log("load control", "by brand and model name");
		}
		// No row from either query: all commands keep their "" defaults, the menu lists are left
		// empty so isHasControl returns false, and the load-complete message is still sent.
		if (!result.moveToFirst()) {
			result.close();
			list_more_control_name = new ArrayList<String>();
			list_more_control_command = new ArrayList<String>();
			load_done();
			return;
		}
		// Only the first row is read, and each column index maps to one fixed command, starting
		// with left at 0 and up at 1. When a template contains {username}, both placeholders are
		// replaced with Uri.encode of the stored credentials, so a user name such as "a b" is
		// inserted as "a%20b" and cannot break the URL. {password} is replaced only inside this
		// branch, so a template that has {password} but no {username} keeps the literal
		// placeholder.
		if (!result.isNull(0)) {
			LEFT = result.getString(0);
			if (LEFT.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				LEFT = LEFT.replace("{username}",
						Uri.encode(camera.USER));
				LEFT = LEFT.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(1)) {
			UP = result.getString(1);
			if (UP.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				UP = UP.replace("{username}",
						Uri.encode(camera.USER));
				UP = UP.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		// Column 2 is right and column 3 is down, so the four direction columns run left, up,
		// right, down, not the order in which the fields are declared.
		if (!result.isNull(2)) {
			RIGHT = result.getString(2);
			if (RIGHT.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				RIGHT = RIGHT.replace("{username}",
						Uri.encode(camera.USER));
				RIGHT = RIGHT.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(3)) {
			DOWN = result.getString(3);
			if (DOWN.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				DOWN = DOWN.replace("{username}",
						Uri.encode(camera.USER));
				DOWN = DOWN.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		// Columns 4 and 5 hold zoom in and zoom out.
		if (!result.isNull(4)) {
			ZOOMIN = result.getString(4);
			if (ZOOMIN.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				ZOOMIN = ZOOMIN.replace("{username}",
						Uri.encode(camera.USER));
				ZOOMIN = ZOOMIN.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(5)) {
			ZOOMOUT = result.getString(5);
			if (ZOOMOUT.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				ZOOMOUT = ZOOMOUT.replace("{username}",
						Uri.encode(camera.USER));
				ZOOMOUT = ZOOMOUT.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		// Columns 6 to 13 hold presets 1 to 8 in order.
		if (!result.isNull(6)) {
			PRESET1 = result.getString(6);
			if (PRESET1.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				PRESET1 = PRESET1.replace("{username}",
						Uri.encode(camera.USER));
				PRESET1 = PRESET1.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(7)) {
			PRESET2 = result.getString(7);
			if (PRESET2.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				PRESET2 = PRESET2.replace("{username}",
						Uri.encode(camera.USER));
				PRESET2 = PRESET2.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(8)) {
			PRESET3 = result.getString(8);
			if (PRESET3.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				PRESET3 = PRESET3.replace("{username}",
						Uri.encode(camera.USER));
				PRESET3 = PRESET3.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(9)) {
			PRESET4 = result.getString(9);
			if (PRESET4.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				PRESET4 = PRESET4.replace("{username}",
						Uri.encode(camera.USER));
				PRESET4 = PRESET4.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(10)) {
			PRESET5 = result.getString(10);
			if (PRESET5.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				PRESET5 = PRESET5.replace("{username}",
						Uri.encode(camera.USER));
				PRESET5 = PRESET5.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(11)) {
			PRESET6 = result.getString(11);
			if (PRESET6.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				PRESET6 = PRESET6.replace("{username}",
						Uri.encode(camera.USER));
				PRESET6 = PRESET6.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(12)) {
			PRESET7 = result.getString(12);
			if (PRESET7.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				PRESET7 = PRESET7.replace("{username}",
						Uri.encode(camera.USER));
				PRESET7 = PRESET7.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(13)) {
			PRESET8 = result.getString(13);
			if (PRESET8.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				PRESET8 = PRESET8.replace("{username}",
						Uri.encode(camera.USER));
				PRESET8 = PRESET8.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		// Columns 14 to 16 hold auto focus, focus minus and focus plus.
		if (!result.isNull(14)) {
			FOCUSAUTO = result.getString(14);
			if (FOCUSAUTO.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				FOCUSAUTO = FOCUSAUTO.replace("{username}",
						Uri.encode(camera.USER));
				FOCUSAUTO = FOCUSAUTO.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(15)) {
			FOCUSMINUS = result.getString(15);
			if (FOCUSMINUS.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				FOCUSMINUS = FOCUSMINUS.replace("{username}",
						Uri.encode(camera.USER));
				FOCUSMINUS = FOCUSMINUS.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(16)) {
			FOCUSPLUS = result.getString(16);
			if (FOCUSPLUS.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				FOCUSPLUS = FOCUSPLUS.replace("{username}",
						Uri.encode(camera.USER));
				FOCUSPLUS = FOCUSPLUS.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		// Column 17 is brightness plus and column 18 brightness minus, the reverse of the order in
		// which the fields are declared.
		if (!result.isNull(17)) {
			BRIGHTPLUS = result.getString(17);
			if (BRIGHTPLUS.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				BRIGHTPLUS = BRIGHTPLUS.replace("{username}",
						Uri.encode(camera.USER));
				BRIGHTPLUS = BRIGHTPLUS.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(18)) {
			BRIGHTMINUS = result.getString(18);
			if (BRIGHTMINUS.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				BRIGHTMINUS = BRIGHTMINUS.replace("{username}",
						Uri.encode(camera.USER));
				BRIGHTMINUS = BRIGHTMINUS.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		// Columns 19 to 23 hold light on, light off, horizontal scan, vertical scan and home.
		if (!result.isNull(19)) {
			LIGHTON = result.getString(19);
			if (LIGHTON.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				LIGHTON = LIGHTON.replace("{username}",
						Uri.encode(camera.USER));
				LIGHTON = LIGHTON.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(20)) {
			LIGHTOFF = result.getString(20);
			if (LIGHTOFF.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				LIGHTOFF = LIGHTOFF.replace("{username}",
						Uri.encode(camera.USER));
				LIGHTOFF = LIGHTOFF.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(21)) {
			SCANHO = result.getString(21);
			if (SCANHO.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				SCANHO = SCANHO.replace("{username}",
						Uri.encode(camera.USER));
				SCANHO = SCANHO.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(22)) {
			SCANVE = result.getString(22);
			if (SCANVE.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				SCANVE = SCANVE.replace("{username}",
						Uri.encode(camera.USER));
				SCANVE = SCANVE.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(23)) {
			HOME = result.getString(23);
			if (HOME.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				HOME = HOME.replace("{username}",
						Uri.encode(camera.USER));
				HOME = HOME.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		// Columns 24 to 33 hold the ten custom command templates, filled in the same way as the
		// built-in ones.
		if (!result.isNull(24)) {
			CUSTOM_1 = result.getString(24);
			if (CUSTOM_1.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				CUSTOM_1 = CUSTOM_1.replace("{username}",
						Uri.encode(camera.USER));
				CUSTOM_1 = CUSTOM_1.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(25)) {
			CUSTOM_2 = result.getString(25);
			if (CUSTOM_2.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				CUSTOM_2 = CUSTOM_2.replace("{username}",
						Uri.encode(camera.USER));
				CUSTOM_2 = CUSTOM_2.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(26)) {
			CUSTOM_3 = result.getString(26);
			if (CUSTOM_3.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				CUSTOM_3 = CUSTOM_3.replace("{username}",
						Uri.encode(camera.USER));
				CUSTOM_3 = CUSTOM_3.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(27)) {
			CUSTOM_4 = result.getString(27);
			if (CUSTOM_4.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				CUSTOM_4 = CUSTOM_4.replace("{username}",
						Uri.encode(camera.USER));
				CUSTOM_4 = CUSTOM_4.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(28)) {
			CUSTOM_5 = result.getString(28);
			if (CUSTOM_5.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				CUSTOM_5 = CUSTOM_5.replace("{username}",
						Uri.encode(camera.USER));
				CUSTOM_5 = CUSTOM_5.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(29)) {
			CUSTOM_6 = result.getString(29);
			if (CUSTOM_6.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				CUSTOM_6 = CUSTOM_6.replace("{username}",
						Uri.encode(camera.USER));
				CUSTOM_6 = CUSTOM_6.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(30)) {
			CUSTOM_7 = result.getString(30);
			if (CUSTOM_7.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				CUSTOM_7 = CUSTOM_7.replace("{username}",
						Uri.encode(camera.USER));
				CUSTOM_7 = CUSTOM_7.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(31)) {
			CUSTOM_8 = result.getString(31);
			if (CUSTOM_8.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				CUSTOM_8 = CUSTOM_8.replace("{username}",
						Uri.encode(camera.USER));
				CUSTOM_8 = CUSTOM_8.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(32)) {
			CUSTOM_9 = result.getString(32);
			if (CUSTOM_9.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				CUSTOM_9 = CUSTOM_9.replace("{username}",
						Uri.encode(camera.USER));
				CUSTOM_9 = CUSTOM_9.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(33)) {
			CUSTOM_10 = result.getString(33);
			if (CUSTOM_10.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				CUSTOM_10 = CUSTOM_10.replace("{username}",
						Uri.encode(camera.USER));
				CUSTOM_10 = CUSTOM_10.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		// Columns 34 to 43 hold the custom labels; they get no placeholder replacement, since they
		// are only text for the menu.
		if (!result.isNull(34)) {
			CUSTOM_1NAME = result.getString(34);
		}
		if (!result.isNull(35)) {
			CUSTOM_2NAME = result.getString(35);
		}
		if (!result.isNull(36)) {
			CUSTOM_3NAME = result.getString(36);
		}
		if (!result.isNull(37)) {
			CUSTOM_4NAME = result.getString(37);
		}
		if (!result.isNull(38)) {
			CUSTOM_5NAME = result.getString(38);
		}
		if (!result.isNull(39)) {
			CUSTOM_6NAME = result.getString(39);
		}
		if (!result.isNull(40)) {
			CUSTOM_7NAME = result.getString(40);
		}
		if (!result.isNull(41)) {
			CUSTOM_8NAME = result.getString(41);
		}
		if (!result.isNull(42)) {
			CUSTOM_9NAME = result.getString(42);
		}
		if (!result.isNull(43)) {
			CUSTOM_10NAME = result.getString(43);
		}
		// Columns 44 to 47 hold privacy on, privacy off, reboot and alarm; reboot is column 46 and
		// alarm 47, but the menu lists alarm before reboot.
		if (!result.isNull(44)) {
			PRIVACY_ON = result.getString(44);
			if (PRIVACY_ON.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				PRIVACY_ON = PRIVACY_ON.replace("{username}",
						Uri.encode(camera.USER));
				PRIVACY_ON = PRIVACY_ON.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(45)) {
			PRIVACY_OFF = result.getString(45);
			if (PRIVACY_OFF.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				PRIVACY_OFF = PRIVACY_OFF.replace("{username}",
						Uri.encode(camera.USER));
				PRIVACY_OFF = PRIVACY_OFF.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(46)) {
			REBOOT_CAM = result.getString(46);
			if (REBOOT_CAM.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				REBOOT_CAM = REBOOT_CAM.replace("{username}",
						Uri.encode(camera.USER));
				REBOOT_CAM = REBOOT_CAM.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}
		if (!result.isNull(47)) {
			ALARM_ON = result.getString(47);
			if (ALARM_ON.contains("{username}")
					&& camera.USER != "" && camera.USER != null) {
				ALARM_ON = ALARM_ON.replace("{username}",
						Uri.encode(camera.USER));
				ALARM_ON = ALARM_ON.replace("{password}",
						Uri.encode(camera.PASS));
			}
		}

		// The menu is built in a fixed order: privacy on, privacy off, alarm, reboot, then customs
		// 1 to 10, skipping any entry whose command is empty.
		list_more_control_name = new ArrayList<String>();
		list_more_control_command = new ArrayList<String>();
		if (!PRIVACY_ON.equals("")) {
			list_more_control_name.add("Privacy On");
			list_more_control_command.add(PRIVACY_ON);
		}
		if (!PRIVACY_OFF.equals("")) {
			list_more_control_name.add("Privacy Off");
			list_more_control_command.add(PRIVACY_OFF);
		}

		if (!ALARM_ON.equals("")) {
			list_more_control_name.add("Alarm On");
			list_more_control_command.add(ALARM_ON);
		}

		if (!REBOOT_CAM.equals("")) {
			list_more_control_name.add("ReBoot Cam");
			list_more_control_command.add(REBOOT_CAM);
		}
		// A custom entry is added only when both its command and its label are non-empty. If
		// CUSTOM_3 has a command but no label it is skipped, and CUSTOM_4 then sits at the index
		// CUSTOM_3 would have taken.
		if (!CUSTOM_1.equals("") && !CUSTOM_1NAME.equals("")) {
			list_more_control_name.add(CUSTOM_1NAME);
			list_more_control_command.add(CUSTOM_1);

		}
		if (!CUSTOM_2.equals("") && !CUSTOM_2NAME.equals("")) {
			list_more_control_name.add(CUSTOM_2NAME);
			list_more_control_command.add(CUSTOM_2);

		}
		if (!CUSTOM_3.equals("") && !CUSTOM_3NAME.equals("")) {
			list_more_control_name.add(CUSTOM_3NAME);
			list_more_control_command.add(CUSTOM_3);

		}
		if (!CUSTOM_4.equals("") && !CUSTOM_4NAME.equals("")) {
			list_more_control_name.add(CUSTOM_4NAME);
			list_more_control_command.add(CUSTOM_4);

		}
		if (!CUSTOM_5.equals("") && !CUSTOM_5NAME.equals("")) {
			list_more_control_name.add(CUSTOM_5NAME);
			list_more_control_command.add(CUSTOM_5);

		}
		if (!CUSTOM_6.equals("") && !CUSTOM_6NAME.equals("")) {
			list_more_control_name.add(CUSTOM_6NAME);
			list_more_control_command.add(CUSTOM_6);

		}
		if (!CUSTOM_7.equals("") && !CUSTOM_7NAME.equals("")) {
			list_more_control_name.add(CUSTOM_7NAME);
			list_more_control_command.add(CUSTOM_7);

		}
		if (!CUSTOM_8.equals("") && !CUSTOM_8NAME.equals("")) {
			list_more_control_name.add(CUSTOM_8NAME);
			list_more_control_command.add(CUSTOM_8);

		}
		if (!CUSTOM_9.equals("") && !CUSTOM_9NAME.equals("")) {
			list_more_control_name.add(CUSTOM_9NAME);
			list_more_control_command.add(CUSTOM_9);

		}
		if (!CUSTOM_10.equals("") && !CUSTOM_10NAME.equals("")) {
			list_more_control_name.add(CUSTOM_10NAME);
			list_more_control_command.add(CUSTOM_10);

		}
		// The cursor is closed before the load-complete message goes out, so nothing reached from
		// the handler can touch it.
		result.close();
		load_done();
	}

	/**
	 * Returns at once; the request and its result message happen later on a separate thread, so
	 * callers must not expect the command to have reached the camera yet. An empty control string
	 * still sends a request to the camera's base path.
	 */
	public void do_control(final String control, final String command_name) {
		// The target is the camera URL, a colon, the port, a slash, then the command; with port
		// 8080 and control "move" it becomes camera.URL + ":8080/move". The command must therefore
		// not begin with a slash, or the path gets a doubled one.
		final String url = camera.URL + ":" + camera.PORT + "/" + control;
		final Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// Network access runs here, off the caller's thread, as Android requires for
					// the main thread.
					HttpURLConnection con = sendCommand(url);
					int res;
					try {
						// Reading the response code blocks until the camera answers; the finally
						// block frees the connection even if this read throws, and that
						// IOException is then reported by the catch below.
						res = con.getResponseCode();
					} finally {
						con.disconnect();
					}
					String message = command_name;
					// Any status from 400 up counts as a failure, so a 401 for bad credentials
					// yields "Tilt Up failed", while 200 or a 3xx yields just "Tilt Up".
					if (res >= 400)
						message += " failed";

					// The result goes to the handler as what=1 with the text under the "message"
					// key; the handler's own thread decides how to show it.
					Message msgObj = handler.obtainMessage();
					msgObj.what = 1;

					Bundle b = new Bundle();
					b.putString("message", message);
					msgObj.setData(b);
					handler.sendMessage(msgObj);

				} catch (IOException e) {
					// A timeout, refused connection or malformed URL (MalformedURLException is an
					// IOException) lands here and is reported as "<label> failed".
					e.printStackTrace();
					Message msgObj = handler.obtainMessage();
					msgObj.what = 1;
					Bundle b = new Bundle();
					b.putString("message", command_name + " failed");
					msgObj.setData(b);
					handler.sendMessage(msgObj);
				} catch (IllegalArgumentException e) {

				} catch (Exception e) {

				}
			}
		};
		// Each call starts its own thread, so rapid repeated taps can send overlapping requests in
		// any order.
		thread.start();
	}

	/**
	 * Sets a 1000 ms connect timeout and attaches an Authorization header built from the stored
	 * credentials. Connects before returning, so the caller owns the open connection and must
	 * disconnect it, as do_control does.
	 */
	public HttpURLConnection sendCommand(String command) throws IOException {
		URL url;
		url = new URL(command);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(1000);
		con.setRequestProperty(
				"Authorization",
				base64Encoder.userNamePasswordBase64(camera.USER,
						camera.PASS));
		con.connect();
		return con;
	}

	/**
	 * When INVERT_TILT is 1 the down command is sent for an up press, for cameras mounted upside
	 * down; the label stays "Tilt Up" because it names what the user asked for. The button's
	 * background is changed right after dispatch, before the request has finished.
	 */
	public void PAN_UP(Button btn_up) {
		if (camera.INVERT_TILT == 1)
			do_control(DOWN, "Tilt Up");
		else
			do_control(UP, "Tilt Up");
		btn_up.setBackgroundResource(R.drawable.img_up1);
	}

	/**
	 * Same direction choice as the button version, for callers with no button to update.
	 */
	public void PAN_UP() {
		if (camera.INVERT_TILT == 1)
			do_control(DOWN, "Tilt Up");
		else
			do_control(UP, "Tilt Up");
	}

	/**
	 * Mirror of PAN_UP: with INVERT_TILT at 1 a down press sends the up command.
	 */
	public void PAN_DOWN(Button btn_down) {
		if (camera.INVERT_TILT == 1)
			do_control(UP, "Tilt Down");
		else
			do_control(DOWN, "Tilt Down");
		btn_down.setBackgroundResource(R.drawable.img_down1);
	}

	public void PAN_DOWN() {
		if (camera.INVERT_TILT == 1)
			do_control(UP, "Tilt Down");
		else
			do_control(DOWN, "Tilt Down");
	}

	/**
	 * Pan uses its own flag, INVERT_PAN, so horizontal and vertical inversion are set
	 * independently.
	 */
	public void PAN_LEFT(Button btn_left) {
		if (camera.INVERT_PAN == 1)
			do_control(RIGHT, "Pan Left");
		else
			do_control(LEFT, "Pan Left");
		btn_left.setBackgroundResource(R.drawable.img_left1);

	}

	public void PAN_LEFT() {
		if (camera.INVERT_PAN == 1)
			do_control(RIGHT, "Pan Left");
		else
			do_control(LEFT, "Pan Left");

	}

	/**
	 * With INVERT_PAN at 1 a right press sends the left command.
	 */
	public void PAN_RIGHT(Button btn_right) {
		if (camera.INVERT_PAN == 1)
			do_control(LEFT, "Pan Right");
		else
			do_control(RIGHT, "Pan Right");
		btn_right.setBackgroundResource(R.drawable.img_right1);

	}

	public void PAN_RIGHT() {
		if (camera.INVERT_PAN == 1)
			do_control(LEFT, "Pan Right");
		else
			do_control(RIGHT, "Pan Right");

	}

	/**
	 * Sends the home command, labelled "Home/Stop", then swaps the button image.
	 */
	public void GO_HOME(Button btn_home) {
		do_control(HOME, "Home/Stop");
		btn_home.setBackgroundResource(R.drawable.img_home1);

	}

	public void GO_HOME() {
		do_control(HOME, "Home/Stop");
	}

	public void DO_ZOON_IN() {
		do_control(ZOOMIN, "Zoom In");
	}

	public void DO_ZOON_OUT() {
		do_control(ZOOMOUT, "Zoom Out");
	}

	public void DO_AUTO_FOCUS() {
		do_control(FOCUSAUTO, "Auto Focus");
	}

	public void DO_FOCUS_PLUS() {
		do_control(FOCUSPLUS, "Focus Plus");
	}

	public void DO_FOCUS_MINUS() {
		do_control(FOCUSMINUS, "Focus Minus");
	}

	public void DO_BRIGHT_MINUS() {
		do_control(BRIGHTMINUS, "Bright Minus");
	}

	public void DO_BRIGHT_PLUS() {
		do_control(BRIGHTPLUS, "Bright Plus");
	}

	public void TURN_LIGHT_ON() {
		do_control(LIGHTON, "Light On");
	}

	public void TURN_LIGHT_OFF() {
		do_control(LIGHTOFF, "Light Off");
	}

	public void DO_SCAN_HORZ() {
		do_control(SCANHO, "Scan Horizontal");
	}

	public void DO_SCAN_VERT() {
		do_control(SCANVE, "Scan Vertical");
	}

	public void GO_PRESET_1() {
		do_control(PRESET1, "Preset 1");
	}

	public void GO_PRESET_2() {
		do_control(PRESET2, "Preset 2");
	}

	public void GO_PRESET_3() {
		do_control(PRESET3, "Preset 3");
	}

	public void GO_PRESET_4() {
		do_control(PRESET4, "Preset 4");
	}

	public void GO_PRESET_5() {
		do_control(PRESET5, "Preset 5");
	}

	public void GO_PRESET_6() {
		do_control(PRESET6, "Preset 6");
	}

	public void GO_PRESET_7() {
		do_control(PRESET7, "Preset 7");
	}

	public void GO_PRESET_8() {
		do_control(PRESET8, "Preset 8");
	}

	/**
	 * which must be a valid index into the menu lists built by the constructor; an out-of-range
	 * value throws IndexOutOfBoundsException on the caller's thread, before any request is made.
	 */
	public void DO_MORE(int which) {
		do_control(list_more_control_command.get(which),
				list_more_control_name.get(which));
	}

	/**
	 * Returns true if any command string is non-empty, checked before any request is sent. Custom
	 * commands count even without a label, so this can be true while the extra menu stays empty.
	 */
	public boolean isHasControl() {

		if (!UP.equals("") || !DOWN.equals("") || !LEFT.equals("")
				|| !RIGHT.equals("") || !HOME.equals("") || !PRESET1.equals("")
				|| !FOCUSAUTO.equals("") || !FOCUSMINUS.equals("")
				|| !FOCUSPLUS.equals("") || !BRIGHTMINUS.equals("")
				|| !BRIGHTPLUS.equals("") || !PRESET8.equals("")
				|| !LIGHTON.equals("") || !LIGHTOFF.equals("")
				|| !SCANHO.equals("") || !SCANVE.equals("")
				|| !ZOOMIN.equals("") || !ZOOMOUT.equals("")
				|| !PRESET2.equals("") || !PRESET3.equals("")
				|| !PRESET4.equals("") || !PRESET5.equals("")
				|| !PRESET6.equals("") || !PRESET7.equals("")
				|| !PRIVACY_ON.equals("") || !PRIVACY_OFF.equals("")
				|| !ALARM_ON.equals("") || !REBOOT_CAM.equals("")
				|| !CUSTOM_1.equals("") || !CUSTOM_2.equals("")
				|| !CUSTOM_3.equals("") || !CUSTOM_4.equals("")
				|| !CUSTOM_5.equals("") || !CUSTOM_6.equals("")
				|| !CUSTOM_7.equals("") || !CUSTOM_8.equals("")
				|| !CUSTOM_9.equals("") || !CUSTOM_10.equals(""))
			return true;
		else
			return false;

	}

	/**
	 * Sends what=4 with no data to mark the end of loading; it is called from both exits of the
	 * constructor, so the handler receives it once per instance.
	 */
	public void load_done() {
		Message msgObj = handler.obtainMessage();
		msgObj.what = 4;
		handler.sendMessage(msgObj);
		Utils.Log("Loaddone", "Loaddone");
	}
}
