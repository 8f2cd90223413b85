/*
 * Two helpers for camera settings. One posts id and pwd as a form to /webcam_login and returns the
 * whole reply body. The other pulls one value out of a "name=value;" text such as that body.
 */
package talbevan.com.ipcam.ultil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class GetInforControl{

	
	public static String get_camera_params_Foscam(String URL ,String id,String pwd)
	{
		String resultStr= null;
	    DefaultHttpClient httpclient = Utils.getNewHttpClient();
		HttpPost httppost = new HttpPost(URL+"/webcam_login");
		try {
			
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("id", id));
			nameValuePairs.add(new BasicNameValuePair("pwd", pwd));
			 
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    final HttpParams http_params = new BasicHttpParams(); 
		    HttpConnectionParams.setConnectionTimeout(http_params, 2000); 
		    HttpConnectionParams.setSoTimeout(http_params, 2000); 
		    HttpConnectionParams.setTcpNoDelay(http_params, true); 
			httpclient.setParams(http_params);
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			resultStr = EntityUtils.toString(response.getEntity());
		} catch (ClientProtocolException e) {
			resultStr=null;
		} catch (IOException e) {
			resultStr=null;
		} finally {
			// The connection manager is shut down after every call, success or not, so the client
			// cannot serve later requests. Exceptions other than the two caught still propagate,
			// after the shutdown.
			httpclient.getConnectionManager().shutdown();
		}
		return resultStr;
	}
	public static String getConfigValue(String ini, String configItem) {
		String key = configItem + "=";
		int index, endIndex;
		
		if ((index = ini.indexOf(key)) >= 0) {
			int subIndex = index + key.length();
			endIndex = ini.indexOf(';', subIndex);
			// Example: ini "a=1;b=2;" with configItem "b" finds "b=" at 4, so subIndex is 6, the
			// next ';' is at 7, and the value is "2". The value must end with ';': without one,
			// endIndex is -1 and substring throws StringIndexOutOfBoundsException.
			return ini.substring(subIndex, endIndex);
		}
		return null;
	}
}
