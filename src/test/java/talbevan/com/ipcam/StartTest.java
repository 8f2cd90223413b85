package talbevan.com.ipcam;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import talbevan.com.ipcam.database.DataSharePreference;
import talbevan.com.ipcam.ultil.Utils;

import libs.ipcam.cameraapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The application opens the databases, the hint shows once, then the main view of the saved mode
@RunWith(HostRunner.class)
public class StartTest {

	private Intent next(ActivityController<?> c) {
		return shadowOf(c.get()).getNextStartedActivity();
	}

	@Test
	public void hintThenMainViewOfTheSavedMode() {
		// Both the brand and the app name come from the build's brand.
		assertEquals("Samsung", Utils.App_Brand.name);
		assertEquals("Samsung", Utils.AppName);

		ActivityController<Hint_at_Start> hint = Robolectric.buildActivity(Hint_at_Start.class).setup();
		WebView web = hint.get().findViewById(R.id.webviewhint);
		// The hint's page comes from the app's assets.
		assertEquals("file:///android_asset/help.htm", shadowOf(web).getLastLoadedUrl());
		hint.get().findViewById(R.id.bt_close_hint).performClick();
		Intent main = next(hint);
		assertEquals(MainActivityMode4.class.getName(), main.getComponent().getClassName());
		// Close finishes the hint, so Back never returns to it.
		assertTrue(hint.get().isFinishing());

		// Opened with the hint's intent, as Android would start it.
		MainActivityMode4 grid = Robolectric.buildActivity(MainActivityMode4.class, main).setup().get();
		Host.idle();
		assertEquals(View.VISIBLE, grid.findViewById(R.id.addviewcamera1).getVisibility());

		// shown again until "Don't show again" is checked
		hint = Robolectric.buildActivity(Hint_at_Start.class).setup();
		((CheckBox) hint.get().findViewById(R.id.cb_dont_show_again)).setChecked(true);
		// Checking the box does not stop this run. It takes effect from the next start.
		assertEquals(MainActivityMode4.class.getName(), next(hint).getComponent().getClassName());

		hint = Robolectric.buildActivity(Hint_at_Start.class).setup();
		// Once it is not to be shown, the hint finishes without laying out its page.
		assertNull(hint.get().findViewById(R.id.webviewhint));
		assertTrue(hint.get().isFinishing());
		assertEquals(MainActivityMode4.class.getName(), next(hint).getComponent().getClassName());

		RuntimeEnvironment.getApplication().getSharedPreferences(DataSharePreference.MY_DB, Context.MODE_PRIVATE)
				.edit().putInt(DataSharePreference.TAG_MODE_VIEW, 2).commit();
		hint = Robolectric.buildActivity(Hint_at_Start.class).setup();
		assertEquals(MainActivityMode2.class.getName(), next(hint).getComponent().getClassName());
		// The hint also sets Utils.MODE from the saved mode.
		assertEquals(2, Utils.MODE);

		// the hint's Close opens the saved mode too
		RuntimeEnvironment.getApplication().getSharedPreferences(DataSharePreference.MY_DB, Context.MODE_PRIVATE)
				.edit().putBoolean("show_hint", true).commit();
		hint = Robolectric.buildActivity(Hint_at_Start.class).setup();
		hint.get().findViewById(R.id.bt_close_hint).performClick();
		assertEquals(MainActivityMode2.class.getName(), next(hint).getComponent().getClassName());
	}
}
