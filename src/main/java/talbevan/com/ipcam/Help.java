package talbevan.com.ipcam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import libs.ipcam.cameraapp.R;

public class Help extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		WebView myWebView = (WebView) findViewById(R.id.webView1);
		myWebView.loadUrl("file:///android_asset/help.htm");

		findViewById(R.id.btt_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
