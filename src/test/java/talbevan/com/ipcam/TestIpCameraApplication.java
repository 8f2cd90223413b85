package talbevan.com.ipcam;

import talbevan.com.ipcam.ultil.Utils;

// The app as each test starts it: Utils' static settings live on in the test JVM from one test
// to the next, so each fresh application reads them again from its (fresh) preferences.
public class TestIpCameraApplication extends IpCameraApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		Utils.getSettings(this);
		// group is reset because it is static and would keep an earlier test's value.
		Utils.group = 0;
	}
}
