/*
 * Shows a help page on launch and then hands off to one of two main screens. onCreate reads the
 * "show_hint" flag from the shared preferences named by DataSharePreference.MY_DB, which defaults
 * to true. When the flag is set, it shows a WebView with help.htm from the app assets. Closing the
 * page or ticking the box opens MainActivityMode4 when Utils.MODE is 4, otherwise
 * MainActivityMode2. When the flag is false, the same choice is made at once, without showing any
 * layout.
 */
package talbevan.com.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import talbevan.com.ipcam.database.DataSharePreference;
import talbevan.com.ipcam.ultil.Utils;

import libs.ipcam.cameraapp.R;

public class Hint_at_Start extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.getSettings(this.getApplicationContext());
		final SharedPreferences sp = getSharedPreferences(DataSharePreference.MY_DB, 0);
		if(sp.getBoolean("show_hint", true)){
			setContentView(R.layout.hint_at_start);

			WebView  myWebView = (WebView) findViewById(R.id.webviewhint);
			myWebView.loadUrl("file:///android_asset/help.htm");
			
			
			findViewById(R.id.bt_close_hint).setOnClickListener(new View.OnClickListener() {
				
				
				@Override
				public void onClick(View arg0) {
		    		   // Every exit path calls finish(), so pressing Back on the main screen does
		    		   // not return to this hint.
		    		   Intent intent  = new Intent(Hint_at_Start.this,Utils.MODE==4 ? MainActivityMode4.class : MainActivityMode2.class);
		    		   startActivity(intent);
		    		   finish();
				}
			});
			CheckBox cb = (CheckBox) findViewById(R.id.cb_dont_show_again);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unticking does nothing. Only a tick stores the flag and leaves. commit()
					// writes the flag synchronously, so it is saved before the next screen starts.
					if(isChecked){
						SharedPreferences.Editor e= sp.edit();
						e.putBoolean("show_hint", false);
						e.commit();
						Intent intent  = new Intent(Hint_at_Start.this,Utils.MODE==4 ? MainActivityMode4.class : MainActivityMode2.class);
			    		   startActivity(intent);
			    		   finish();
					}
				}
			});
		}
		else{
			if(Utils.MODE==4){
				Intent intent  = new Intent(this, MainActivityMode4.class);
				startActivity(intent);
			} else{
				Intent intent  = new Intent(this, MainActivityMode2.class);
				startActivity(intent);
			}
			finish();
		}
		
		
	
	}
}
