package talbevan.com.ipcam;

import android.app.Activity;
import android.os.Bundle;

import libs.ipcam.cameraapp.R;

public class ViewRecord extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_record);
	}
}
