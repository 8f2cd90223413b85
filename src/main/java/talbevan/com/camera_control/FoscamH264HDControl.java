/*
 * Controls Foscam HD models through the CGIProxy.fcgi interface. The constructor blanks the eight
 * inherited preset commands, adds a Home entry sending ptzReset, fills the command templates with
 * URI-encoded credentials, and starts a thread that fetches the preset list and then calls
 * load_done. getListPreset turns the reply into preset names and commands, and each GO_PRESET_n
 * sends its command only after the reply has filled it.
 */
package talbevan.com.camera_control;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;

import talbevan.com.ipcam.ultil.StringUtils;
import talbevan.com.ipcam.ultil.Utils;

import java.io.IOException;

import libs.ipcam.cameraapp.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class FoscamH264HDControl extends CameraControl {

	private static final long serialVersionUID = -1376670376679192304L;
	/**
	 * %1$s takes the user and %2$s the password, formatted once in the constructor; the goto
	 * template ends in name= so a preset name can be appended.
	 */
	private String COMMAND_GET_PRESET_LIST = "cgi-bin/CGIProxy.fcgi?cmd=getPTZPresetPointList&usr=%1$s&pwd=%2$s";
	private String COMMAND_GOTO_PRESET = "cgi-bin/CGIProxy.fcgi?usr=%1$s&pwd=%2$s&cmd=ptzGotoPresetPoint&name=";
	private String[] Preset;

	public FoscamH264HDControl(final CameraInfo camera,
			Handler preset_thread_handler) {

		super(camera, preset_thread_handler);
		// Blank presets make every GO_PRESET_n do nothing until the background fetch sets them.
		PRESET1 = "";
		PRESET2 = "";
		PRESET3 = "";
		PRESET4 = "";
		PRESET5 = "";
		PRESET6 = "";
		PRESET7 = "";
		PRESET8 = "";
		list_more_control_name.add("Home");
		list_more_control_command.add(String.format(
				"cgi-bin/CGIProxy.fcgi?usr=%1$s&pwd=%2$s&cmd=ptzReset",
				Uri.encode(camera.USER), Uri.encode(camera.PASS)));

		COMMAND_GOTO_PRESET = String.format(COMMAND_GOTO_PRESET,
				Uri.encode(camera.USER), Uri.encode(camera.PASS));
		COMMAND_GET_PRESET_LIST = String.format(COMMAND_GET_PRESET_LIST,
				Uri.encode(camera.USER), Uri.encode(camera.PASS));
		final String url = camera.URL + ":" + camera.PORT + "/"
				+ COMMAND_GET_PRESET_LIST;
		// the request URL carries credentials, so only the address is logged
		Utils.Log("url", camera.URL + ":" + camera.PORT);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				getListPreset(url, camera.USER, camera.PASS);
				load_done();
			}
		});
		t.start();

	}

	@Override
	public void GO_HOME(Button btn_home) {
		// HOME comes from CameraControl; here it is sent labelled "Stop" and the button image is
		// swapped.
		do_control(HOME, "Stop");
		btn_home.setBackgroundResource(R.drawable.img_home1);
	}

	@Override
	public void GO_PRESET_1() {
		// A non-empty PRESETn means the reply listed at least n points, so Preset[n-1] exists; the
		// same holds in every GO_PRESET method.
		if (!PRESET1.equals(""))
			do_control(PRESET1, Preset[0]);
	}

	@Override
	public void GO_PRESET_2() {
		if (!PRESET2.equals(""))
			do_control(PRESET2, Preset[1]);
	}

	@Override
	public void GO_PRESET_3() {
		if (!PRESET3.equals(""))
			do_control(PRESET3, Preset[2]);
	}

	@Override
	public void GO_PRESET_4() {
		if (!PRESET4.equals(""))
			do_control(PRESET4, Preset[3]);
	}

	@Override
	public void GO_PRESET_5() {
		if (!PRESET5.equals(""))
			do_control(PRESET5, Preset[4]);
	}

	@Override
	public void GO_PRESET_6() {
		if (!PRESET6.equals(""))
			do_control(PRESET6, Preset[5]);
	}

	@Override
	public void GO_PRESET_7() {
		if (!PRESET7.equals(""))
			do_control(PRESET7, Preset[6]);
	}

	@Override
	public void GO_PRESET_8() {
		if (!PRESET8.equals(""))
			do_control(PRESET8, Preset[7]);
	}

	public void getListPreset(String URL, String username, String password) {
		DefaultHttpClient httpclient = Utils.getNewHttpClient();
		try {
			HttpGet httpGet = new HttpGet(URL);
			HttpParams http_params = new BasicHttpParams();
			// Connect and read timeouts are both 2000 ms.
			HttpConnectionParams.setConnectionTimeout(http_params, 2000);
			HttpConnectionParams.setSoTimeout(http_params, 2000);
			HttpConnectionParams.setTcpNoDelay(http_params, true);
			httpclient.setParams(http_params);
			HttpResponse response = httpclient.execute(httpGet);
			String result = EntityUtils.toString(response.getEntity());
			Utils.Log("result", result);
			// -1 is passed as parseInt's fallback, and the loop runs only when the count differs
			// from -1.
			int cnt = StringUtils.parseInt(getPresetName(result, "<cnt>",
					"</cnt>"), -1);
			if (cnt != -1) {
				Preset = new String[cnt];
				for (int i = 0; i < cnt; i++) {
					// Point i is read between <pointi> and </pointi>, e.g. i = 2 uses <point2> and
					// </point2>; only points 0 to 7 become PRESET1 to PRESET8, later names stay in
					// Preset without a command.
					Preset[i] = getPresetName(result,
							String.format("<point%1$d>", i),
							String.format("</point%1$d>", i));
					Log.i("Preset[i]", ""+Preset[i]);
					switch (i) {
					case 0:
						PRESET1 = COMMAND_GOTO_PRESET + Preset[0];

						break;
					case 1:
						PRESET2 = COMMAND_GOTO_PRESET + Preset[1];
						break;
					case 2:
						PRESET3 = COMMAND_GOTO_PRESET + Preset[2];
						break;
					case 3:
						PRESET4 = COMMAND_GOTO_PRESET + Preset[3];
						break;
					case 4:
						PRESET5 = COMMAND_GOTO_PRESET + Preset[4];
						break;
					case 5:
						PRESET6 = COMMAND_GOTO_PRESET + Preset[5];
						break;
					case 6:
						PRESET7 = COMMAND_GOTO_PRESET + Preset[6];
						break;
					case 7:
						PRESET8 = COMMAND_GOTO_PRESET + Preset[7];
						break;
					default:
						break;
					}
				}
			}
		} catch (ClientProtocolException e) {

		} catch (IOException e) {
		} catch (Exception e) {
		}
		// Every exception is caught above, so the connection manager is shut down here even after
		// a failed request.
		httpclient.getConnectionManager().shutdown();
	}

	/**
	 * Returns the text between the first startTag and the first endTag, e.g. "<cnt>3</cnt>" gives
	 * "3"; when the end index precedes the start, substring throws and "" is returned.
	 */
	public static String getPresetName(String text, String startTag,
			String endTag) {
		try {
			return text.substring(text.indexOf(startTag) + startTag.length(),
					text.indexOf(endTag));
		} catch (IndexOutOfBoundsException e) {
			return "";
		}
	}
}
