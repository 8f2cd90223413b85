/*
 * Adds brightness and contrast stepping for Foscam MJPEG cameras through camera_control.cgi. The
 * constructor builds the command prefixes with URI-encoded credentials, adds two Contrast entries
 * to the More list, and starts a thread that reads get_camera_params.cgi into m_Brightness and
 * m_Contrast. Until that read succeeds both stay -1 and the four DO_ step methods send nothing;
 * DO_MORE routes the Contrast entries to them and other entries to their stored command.
 */
package talbevan.com.camera_control;

import android.net.Uri;
import android.os.Handler;

import talbevan.com.ipcam.ultil.StringUtils;
import talbevan.com.ipcam.ultil.Utils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class FoscamMjpegControl extends CameraControl {

	private static final long serialVersionUID = 1L;
	/**
	 * -1 means unknown; brightness moves in steps of 16 within 16 to 240, contrast in steps of 1
	 * within 0 to 6.
	 */
	private int m_Brightness = -1;
	private int m_Contrast = -1;
	public String CONTRAST = "";

	public FoscamMjpegControl(final CameraInfo camera, Handler preset_thread_handler) {
		super(camera, preset_thread_handler);
		// Both brightness prefixes use param=1 and contrast param=2; the new absolute value is
		// appended after value=.
		BRIGHTMINUS = String
				.format("camera_control.cgi?user=%1$s&pwd=%2$s&param=1&value=",
						Uri.encode(camera.USER), Uri.encode(camera.PASS));
		BRIGHTPLUS = String
				.format("camera_control.cgi?user=%1$s&pwd=%2$s&param=1&value=",
						Uri.encode(camera.USER), Uri.encode(camera.PASS));
		CONTRAST = String
				.format("camera_control.cgi?user=%1$s&pwd=%2$s&param=2&value=",
						Uri.encode(camera.USER), Uri.encode(camera.PASS));
		
		list_more_control_name.add("Contrast +");
		list_more_control_name.add("Contrast -");
		final Object[]	object = new Object[]{Uri.encode(camera.USER), Uri.encode(camera.PASS)};
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = camera.URL + ":" + camera.PORT
						+ String.format("/get_camera_params.cgi?user=%1$s&pwd=%2$s", object);
				getState(url, camera.USER, camera.PASS);	
			}
		});
		t.start();
		
				
	}

	@Override
	public void DO_BRIGHT_MINUS() {
		if (m_Brightness != -1) {
			// Example: from 96 one step down gives 80 and sends value=80; at 16 the value stays 16
			// and is sent again.
			m_Brightness = Math.max(16, m_Brightness - 16);
			do_control(BRIGHTMINUS + m_Brightness, "Bright Minus");
		}
	}

	@Override
	public void DO_BRIGHT_PLUS() {
		if (m_Brightness != -1) {
			m_Brightness = Math.min(240, m_Brightness + 16);
			do_control(BRIGHTPLUS + m_Brightness, "Bright Plus");
		}

	}

	public void DO_CONTRAST_MINUS() {
		if (m_Contrast != -1) {
			m_Contrast = Math.max(0, m_Contrast - 1);
			do_control(CONTRAST + m_Contrast, "Contract Minus");
		}
	}

	public void DO_CONTRAST_PLUS() {
		if (m_Contrast != -1) {
			m_Contrast = Math.min(6, m_Contrast + 1);
			do_control(CONTRAST + m_Contrast, "Contract Plus");
		}
	}

	@Override
	public void DO_MORE(int which) {
		// Matched by name, so this relies on the two names added in the constructor; other entries
		// need the name and command lists to share indexes.
		if (list_more_control_name.get(which).contains("Contrast +")) {
			DO_CONTRAST_PLUS();
		} else if (list_more_control_name.get(which).contains("Contrast -")) {
			DO_CONTRAST_MINUS();
		} else {
			do_control(list_more_control_command.get(which),
					list_more_control_name.get(which));
		}
	}

	public void getState(String URL, String username, String pwd) {
		DefaultHttpClient httpclient = Utils.getNewHttpClient();
		try {
			HttpGet Httpget = new HttpGet(URL);
			if (username != null && pwd != null) {
				httpclient.getCredentialsProvider().setCredentials(
						new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
						new UsernamePasswordCredentials(username, pwd));

			}
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, 2000);
			HttpConnectionParams.setSoTimeout(http_params, 2000);
			HttpConnectionParams.setTcpNoDelay(http_params, true);
			httpclient.setParams(http_params);
			HttpResponse response = httpclient.execute(Httpget);
			String result = EntityUtils.toString(response.getEntity());
			// 96 and 3 are passed as parseInt's fallback values; a failed request skips both lines
			// and leaves -1.
			m_Brightness = StringUtils.parseInt(getConfigValue(result, "brightness"), 96);
			m_Contrast = StringUtils.parseInt(getConfigValue(result, "contrast"), 3);
			Utils.Log("contrast", "" + m_Contrast);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}
		httpclient.getConnectionManager().shutdown();
	}

	/**
	 * Returns the text between "tag=" and the next ';', e.g. "brightness=96;" gives "96", or null
	 * when the tag is not found past index 0; a missing ';' makes substring throw, which getState
	 * catches.
	 */
	public static String getConfigValue(String config, String tag) {
		tag += "=";
		int start = config.indexOf(tag);
		String value = null;
		if (start > 0) {
			start += tag.length();
			int end = config.indexOf(';', start);
			value = config.substring(start, end);
		}
		return value;
	}
}
