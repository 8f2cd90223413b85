package talbevan.com.camera_imageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import talbevan.com.ipcam.ultil.Utils;
import talbevan.com.ipcam.ultil.base64Encoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

// The answer of a camera: a multipart stream of JPEG frames, or one JPEG
public class MjpegInputStream extends DataInputStream {
	private static final int FRAME_MAX_LENGTH = 400000;
	private final DefaultHttpClient httpclient;
	private int skip = 1;

	public MjpegInputStream(InputStream in, DefaultHttpClient client) {
		super(new BufferedInputStream(in, FRAME_MAX_LENGTH));
		httpclient = client;
	}

	public static DefaultHttpClient getNewHttpClient() {
		return Utils.getNewHttpClient();
	}

	public static MjpegInputStream read(String url, String user, String pass) {
		return read(url, user, pass, null);
	}

	// a GET with Basic credentials (and the cookies); null when it fails or is refused
	public static MjpegInputStream read(String url, String user, String pass, CookieStore cookieStore) {
		DefaultHttpClient client = getNewHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
		if (cookieStore != null)
			client.setCookieStore(cookieStore);
		try {
			HttpGet get = new HttpGet(url);
			if (user != null && !user.equals("")) {
				client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, pass));
				get.addHeader("Authorization", base64Encoder.userNamePasswordBase64(user, pass));
			}
			HttpResponse res = client.execute(get);
			if (res.getStatusLine().getStatusCode() == 200 && res.getEntity() != null)
				return new MjpegInputStream(res.getEntity().getContent(), client);
			Utils.Log("MjpegInputStream", "refused: " + res.getStatusLine().getStatusCode());
		} catch (Exception e) {
			Utils.Log("MjpegInputStream", e.toString());
		}
		client.getConnectionManager().shutdown();
		return null;
	}

	public void setSkip(int s) {
		skip = s;
	}

	// whether the answer holds a picture
	public boolean is_get() throws IOException {
		mark(FRAME_MAX_LENGTH);
		int prev = 0, c;
		for (int i = 0; i < FRAME_MAX_LENGTH && (c = read()) != -1; i++) {
			if (prev == 0xFF && c == 0xD8) {
				reset();
				return true;
			}
			prev = c;
		}
		return false;
	}

	// the bytes from the next start of image to its end of image
	private byte[] nextJpeg() throws IOException {
		int prev = 0, c;
		while ((c = readUnsignedByte()) != 0xD8 || prev != 0xFF)
			prev = c;
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(0xFF);
		do {
			frame.write(c);
			prev = c;
		} while ((c = readUnsignedByte()) != 0xD9 || prev != 0xFF);
		frame.write(c);
		return frame.toByteArray();
	}

	private static Bitmap decode(byte[] data, int width, int height) {
		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bm == null || (bm.getWidth() == width && bm.getHeight() == height))
			return bm;
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}

	// the next JPEG of a multipart stream (or a lone JPEG), scaled to width x height
	public Bitmap readMjpegFrame(int width, int height) throws IOException {
		byte[] frame = nextJpeg();
		for (int i = 1; i < skip; i++)
			frame = nextJpeg();
		return decode(frame, width, height);
	}

	// the whole answer as one JPEG
	public Bitmap readJpegFrame(int width, int height) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = read(buffer)) != -1)
			body.write(buffer, 0, n);
		return decode(body.toByteArray(), width, height);
	}

	@Override
	public void close() throws IOException {
		// a stream never ends: drop the connection rather than read it to its end
		httpclient.getConnectionManager().shutdown();
		super.close();
	}
}
