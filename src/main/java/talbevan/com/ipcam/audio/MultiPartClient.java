/*
 * Fetches an HTTP stream with username/password credentials on a background thread and reads it in
 * MAX_BUFFER chunks. If a response header names a multipart type with a boundary, the chunks go to
 * a native multipart parser identified by mpContextPointer; otherwise the raw chunks go straight
 * to receivedData. Subclasses override receivedData and receivedResponse, and didReceiveResponse
 * relays parsed part data to them. initVariables and start = true must come before playing;
 * release and connection shutdown run when the loop ends.
 */
package talbevan.com.ipcam.audio;

import talbevan.com.camera_imageview.MjpegInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class MultiPartClient {

	InputStream instream = null;
	/**
	 * Null unless a multipart header was found; when found it always starts with "--".
	 */
	String myboundary;
	private String headerEncoding;

	/*
	 * The size of the buffer that is read from the stream's InputStream.
	 */
	protected final static int MAX_BUFFER = 512;

	private String buffer;

	private ByteArrayBuffer baf;

	private BufferedInputStream stream;

	private String string_mp_subtype = "";

	/**
	 * Native parser handle; 0 before init and after release.
	 */
	private int mpContextPointer;

	DefaultHttpClient httpclient;

	String content_type;
	String header_line;
	String TAG = "MultiPartClient";
	public String username, password, url;
	public int port, curIndex = 0;

	/**
	 * The read loops test this after each read returns.
	 */
	public boolean start = false;

	public MultiPartClient() {
	}

	public void initVariables(String m_user, String m_password, String m_url, int m_port) {
		username = m_user;
		password = m_password;
		url = m_url;
		port = m_port;
	}

	public void receivedData(byte[] data, int data_length) {
	}

	public void receivedResponse() {
	}

	/**
	 * Formats each header as "name = value" and stops at the first one containing "multipart".
	 * Returns null if the request throws or the body cannot be opened.
	 */
	public InputStream get_inputstream(String m_url, String user, String m_password, int m_port) {
		httpclient = MjpegInputStream.getNewHttpClient();
		httpclient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), new UsernamePasswordCredentials(user, m_password));

		HttpParams http_params = new BasicHttpParams();

		int timeoutConnection = 90000;
		HttpConnectionParams.setConnectionTimeout(http_params, timeoutConnection);

		httpclient.setParams(http_params);

		HttpGet httpGet = new HttpGet(m_url);

		HttpResponse res = null;
		try {
			res = httpclient.execute(httpGet);
		} catch (Exception e) {
			return null;
		}
		try {
			if (res != null) {
				instream = res.getEntity().getContent();
				Header[] headers = res.getAllHeaders();
				for (Header h : headers) {
					this.header_line = String.format("%s = %s", h.getName(), h.getValue());
					int multipart_index = this.header_line.toLowerCase(Locale.getDefault()).indexOf("multipart");
					// Example: "Content-Type = multipart/x-mixed-replace; boundary=myb" has
					// "multipart" at index 15. Adding 10 skips "multipart/", so the subtype is
					// "x-mixed-replace" up to the ';', and the boundary is "myb". The code expects
					// a ';' after the subtype.
					if (multipart_index > 0) {
						int semicolon_index = header_line.toLowerCase(Locale.getDefault()).indexOf(";");

						this.string_mp_subtype = this.header_line.substring(multipart_index + 10, semicolon_index);

						int boundary_index = header_line.toLowerCase(Locale.getDefault()).indexOf("boundary=");

						myboundary = header_line.substring(boundary_index + 9);

						break;
					}
				}
				if (myboundary != null) {
					// "--" is prepended only if it appears nowhere in the string, so "myb" becomes
					// "--myb".
					if (myboundary.indexOf("--") < 0) {
						myboundary = "--" + myboundary;
					}
				}
				return instream;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;

	}

	public void setHeaderEncoding(String encoding) {
		this.headerEncoding = encoding;
	}

	public String getHeaderEncoding() {
		return this.headerEncoding;
	}

	/**
	 * query for myboundary
	 */
	public byte[] get_myboundary() {
		// Uses the platform default charset and needs myboundary to be non-null.
		return this.myboundary.getBytes();
	}

	/**
	 * The delegate method is called when MultipartParser reads a header
	 * key/value pair.
	 */
	public void didReceiveHeaderString(byte[] keyData, int key_length, byte[] valData, int val_length) {
	}

	/**
	 * Delivers the part data first, then signals the end of the response when the flag is set.
	 */
	public void didReceiveResponse(byte[] data, int data_length, boolean isDidReceiveHeader) {
		receivedData(data, data_length);
		if (isDidReceiveHeader) {

			receivedResponse();
		}
	}

	// the play thread feeds the parser under the same lock, and a released handle is not used again
	public synchronized void release() {
		releaseMultipartParser(mpContextPointer);
		mpContextPointer = 0;
	}

	private native void releaseMultipartParser(int contextPointer);

	private native int initMultipartparser(int subType, byte[] myboundary, int boundaryLength);

	private native void processBuffer(int mpContextPointer, byte[] buf, int len);

	private native int getPart(int actualI, byte[] data);

	public void playing() {
		Thread playthread = new Thread(new Runnable() {

			@Override
			public void run() {
				get_inputstream(url, username, password, port);
				// Chooses between the parser path and the raw path depending on whether
				// get_inputstream found a boundary.
				if (myboundary != null) {
					MultiPartSubType mPSubType = new MultiPartSubType();
					// An unrecognized subtype is passed to the parser as -1.
					mpContextPointer = initMultipartparser(mPSubType.MP_SubType(string_mp_subtype), myboundary.getBytes(), myboundary.length());
					try {
						byte[] buf = new byte[MAX_BUFFER];

						int len = 0;

						while ((len = instream.read(buf, 0, MAX_BUFFER)) != -1 && start) {
							if (len > 0)
								synchronized (MultiPartClient.this) {
									processBuffer(mpContextPointer, buf, len);
								}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						byte[] buf = new byte[MAX_BUFFER];
						int len = 0;
						// With no parser, each raw chunk reaches receivedData directly; for
						// AudioClient that means the G726 decoder.
						while ((len = instream.read(buf, 0, MAX_BUFFER)) != -1 && start) {
							if (len > 0)
								receivedData(buf, len);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs on both paths, including after an exception in the read loop.
				release();
				if (httpclient != null)
					httpclient.getConnectionManager().shutdown();
			}
		});
		playthread.start();
	}

}
