/*
 * Logs in to network cameras over HTTP and pulls a session token out of the reply text. GetKey
 * takes a URL template, picks the vendor by the placeholder it contains, calls one of the login
 * methods with "URL:PORT", and then swaps the token into the template. Each login method gets a
 * client from Utils.getNewHttpClient, sends the credentials, and finds the token between a fixed
 * prefix and a closing delimiter with indexOf and substring. Each returns null on failure rather
 * than throwing. getCookieDropcam instead returns the cookie store that its login reply filled.
 */
package talbevan.com.ipcam.ultil;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class GetIdKeyUtil {
	
	public static String GetKey(String Key,String URL,int PORT,String USER,String PASS){
		String KeyRet=null;
		String keyValue=Key;
		// Key must be non-null, since contains is called on it directly.
		if(keyValue.contains("GeovisionKey")){
			KeyRet=GetIdKeyGeoVision(URL+":"+PORT, USER, PASS);
			// A failed login leaves the template unchanged, placeholder included, so callers still
			// get a string back.
			if(KeyRet!=null){
				keyValue=keyValue.replace("{GeovisionKey}", KeyRet);
			}
		}else if(keyValue.contains("NuvicoKey")){
			KeyRet=GetSessionIdNuvico(URL+":"+PORT, USER, PASS);
			if(KeyRet!=null){
				keyValue=keyValue.replace("{NuvicoKey}", KeyRet);
			}
		}else if(keyValue.contains("PanasonicKey1")){
			KeyRet=GetUIDPanasonic1(URL+":"+PORT, USER, PASS);
			if(KeyRet!=null){
				keyValue=keyValue.replace("{PanasonicKey1}", KeyRet);
			}
		}
		
		return keyValue;
	}
	public static String GetIdKeyGeoVision(String URL, String id,
			String pwd) {
		String IDKey = null;
		DefaultHttpClient httpclient = Utils.getNewHttpClient();
		HttpPost httppost = new HttpPost(URL + "/webcam_login");
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("id", id));
			nameValuePairs.add(new BasicNameValuePair("pwd", pwd));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			final HttpParams http_params = new BasicHttpParams();
			// 2000 ms connect and read timeouts with Nagle disabled; the same settings recur in
			// the other login methods except GetIdKeyGeoVision2.
			HttpConnectionParams.setConnectionTimeout(http_params, 2000);
			HttpConnectionParams.setSoTimeout(http_params, 2000);
			HttpConnectionParams.setTcpNoDelay(http_params, true);
			httpclient.setParams(http_params);
			HttpResponse response = httpclient.execute(httppost);
			String resultStr = EntityUtils.toString(response.getEntity());

			int index = -1;
			String lookFor1 = "\"IDKey\" name=\"IDKey\" value=\"";
			// index points just past the prefix. Example: a reply holding value="abc" after the
			// IDKey prefix puts index at the a and index2 at the next quote, giving IDKey "abc".
			index = resultStr.indexOf(lookFor1) < 0 ? -1 : resultStr.indexOf(lookFor1) + lookFor1.length();

			if (index < 0) {
				IDKey = null;
			} else {
				int index2 = resultStr.indexOf("\"", index);
				// With no closing quote, index2 is -1 and IDKey stays null.
				if (index2 > 0) {
					try {
						IDKey = resultStr.substring(index, index2);
					} catch (Exception ex) {
						IDKey = null;
					}
				}

			}
		} catch (ClientProtocolException e) {
			IDKey = null;
		} catch (IOException e) {
			IDKey = null;
		} catch (Exception ex) {
			IDKey = null;
		}
		return IDKey;
	}

	/**
	 * 
	 * @param URL
	 *            URL like: http://xxx.xxx.xxx.xxx:x/
	 * @param id
	 * @param pwd
	 * @return session id
	 */
	public static String GetSessionIdNuvico(String URL, String id,
			String pwd) {
		String sessionId = null;
		DefaultHttpClient httpclient = Utils.getNewHttpClient();
		try {
			// Both credentials go through base64Encoder.base64Encode before being placed in the
			// query string of a GET.
			String username = base64Encoder.base64Encode(id);
			String password = base64Encoder.base64Encode(pwd);
			String getUserInfo = "username=" + username + "&password=" + "="
					+ password;

			HttpGet dogetuserinfo = new HttpGet(URL + "/login.cgi?"
					+ getUserInfo);

			final HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, 2000);
			HttpConnectionParams.setSoTimeout(http_params, 2000);
			HttpConnectionParams.setTcpNoDelay(http_params, true);
			httpclient.setParams(http_params);

			HttpResponse response = httpclient.execute(dogetuserinfo);
			String resultStr = EntityUtils.toString(response.getEntity());

			int index = -1;
			String lookFor = "GRANT&";
			// Example: a reply "GRANT&s123&..." puts index just after "GRANT&" and yields the
			// session id "s123" up to the next "&"; a reply without "GRANT&" yields null.
			index = resultStr.indexOf(lookFor) < 0 ? -1 : resultStr.indexOf(lookFor) + lookFor.length();

			if (index < 0) {
				sessionId = null;
			} else {
				int index2 = resultStr.indexOf("&", index);
				if (index2 > 0) {
					try {
						sessionId = resultStr.substring(index, index2);
					} catch (Exception ex) {
						sessionId = null;
					}
				}

			}

		} catch (ClientProtocolException e) {

			sessionId = null;
		} catch (IOException e) {

			sessionId = null;
		} catch (Exception ex) {

			sessionId = null;
		}

		return sessionId;
	}

	/**
	 * 
	 * @param URL
	 *            URL like: http://xxx.xxx.xxx.xxx:x/
	 * @param id
	 * @param pwd
	 * @return UID
	 */
	public static String GetUIDPanasonic1(String URL, String id, String pwd) {

		String UID = null;
		DefaultHttpClient httpclient = Utils.getNewHttpClient();
		final HttpParams http_params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(http_params, 2000);
		HttpConnectionParams.setSoTimeout(http_params, 2000);
		HttpConnectionParams.setTcpNoDelay(http_params, true);
		httpclient.setParams(http_params);

		try {

			// A random TEMP from 0 to 9999 makes each start URL differ.
			int tmp = new Random().nextInt(10000);
			HttpGet dogetuserinfo = new HttpGet(URL
					+ "/cgi-bin/start.cgi?UID=-1&TEMP=" + tmp);
			HttpResponse response = httpclient.execute(dogetuserinfo);

			int index = -1;
			String lookFor = "strKey = \"";
			String resultStr = EntityUtils.toString(response.getEntity());
			index = resultStr.indexOf(lookFor) < 0 ? -1 : resultStr.indexOf(lookFor) + lookFor.length();

			// The login runs as two requests on the same client: the first reply supplies strKey,
			// which both encodes the credentials and is sent back as KEY.
			if (index == -1) {
				UID = null;
			} else {
				int index2 = resultStr.indexOf("\"", index);
				String strKey = null;
				if (index2 > 0) {
					try {
						strKey = resultStr.substring(index, index2);
					} catch (Exception ex) {
						return null;
					}
				} else {
					// Without a closing quote after the prefix, the method returns null at once
					// and skips the second request.
					return null;
				}

				// Each credential is encoded by Utils.encodePanasonicWjNd with strKey and the
				// number 32 before it is put into the URL.
				String USER = Utils.encodePanasonicWjNd(id, strKey, 32);
				String PASS = Utils.encodePanasonicWjNd(pwd, strKey, 32);

				String query = String.format(
						"/cgi-bin/ulogin.cgi?USER=%1$s&PASS=%2$s&KEY=%3$s",
						USER, PASS, strKey);

				query = URL + query;

				HttpGet doGetuserInfo = new HttpGet(query);
				HttpResponse response2 = httpclient.execute(doGetuserInfo);

				int index1 = -1;
				String lookFor1 = "?UID=";
				String resultStr1 = EntityUtils.toString(response2.getEntity());
				index1 = resultStr1.indexOf(lookFor1) < 0 ? -1 : resultStr1.indexOf(lookFor1) + lookFor1.length();

				if (index1 == -1) {
					UID = null;
				} else {
					// If no "&" follows the UID, index3 is -1, substring throws, and the catch
					// sets UID to null.
					int index3 = resultStr1.indexOf("&", index1);
					try {
						UID = resultStr1.substring(index1, index3);
					} catch (Exception ex) {
						UID = null;
					}
				}
			}
		} catch (ClientProtocolException e) {

			UID = null;
		} catch (IOException e) {

			UID = null;
		} catch (Exception ex) {

			UID = null;
		}

		return UID;
	}

	/**
	 * Works like GetIdKeyGeoVision but posts to /phoneinfo and reads the key between "?IDKey=" and
	 * the next "&". It sets no timeouts, so it keeps whatever the client from
	 * Utils.getNewHttpClient carries.
	 */
	public static String GetIdKeyGeoVision2(String URL, String id,
			String pwd) {
		String IDKey = null;
		DefaultHttpClient httpclient = Utils.getNewHttpClient();
		HttpPost httppost = new HttpPost(URL + "/phoneinfo");

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("id", id));
			nameValuePairs.add(new BasicNameValuePair("pwd", pwd));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			String resultStr = EntityUtils.toString(response.getEntity());
			int index = -1;
			String lookFor1 = "?IDKey=";
			index = resultStr.indexOf(lookFor1) < 0 ? -1 : resultStr.indexOf(lookFor1) + lookFor1.length();

			if (index == -1) {
				IDKey = null;

			} else {
				int index2 = resultStr.indexOf("&", index);
				try {
					// A missing "&" makes index2 -1, so substring throws and IDKey becomes null.
					IDKey = resultStr.substring(index, index2);

				} catch (Exception ex) {
					IDKey = null;

				}

			}
		} catch (ClientProtocolException e) {

			IDKey = null;
		} catch (IOException e) {

			IDKey = null;
		} catch (Exception ex) {

			IDKey = null;
		}
		return IDKey;
	}

	public static CookieStore getCookieDropcam(String user_name, String password) {
		CookieStore mCookieStore = null;
		DefaultHttpClient httpclient = Utils.getNewHttpClient();
		HttpPost httppost = new HttpPost("https://www.dropcam.com/login/submit");

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("username", user_name));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			// The form sends an empty "submit" field beside the credentials.
			nameValuePairs.add(new BasicNameValuePair("submit", ""));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			final HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, 2000);
			HttpConnectionParams.setSoTimeout(http_params, 2000);
			HttpConnectionParams.setTcpNoDelay(http_params, true);
			httpclient.setParams(http_params);
			HttpResponse response = httpclient.execute(httppost);

			// The client keeps the cookies set by the login reply, so its store is returned as the
			// session; the store is taken before the body is read and logged.
			mCookieStore = httpclient.getCookieStore();

			final String result = EntityUtils.toString(response.getEntity());
			Log.i("result", result);

			List<Cookie> cookies = mCookieStore.getCookies();
			Log.i("cookies size", "" + cookies.size());
			for (int i = 0; i < cookies.size(); i++) {
				final Cookie cookie = cookies.get(i);
				// only the name is logged, the value is a session secret
				Log.i("cookies", cookie.getName());
			}

		} catch (ClientProtocolException e) {
			mCookieStore = null;
		} catch (IOException e) {
			mCookieStore = null;
		} catch (Exception ex) {
			// Any failure, including an unreachable server, returns null instead of a store.
			mCookieStore = null;
		}
		return mCookieStore;
	}

}
