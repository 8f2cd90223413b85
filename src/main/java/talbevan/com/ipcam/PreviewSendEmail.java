package talbevan.com.ipcam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import talbevan.com.ipcam.ultil.FileUtils;

import libs.ipcam.cameraapp.R;

/* Shows the screenshot the main view saved and sends it by e-mail */
public class PreviewSendEmail extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_preview);

		final String path = FileUtils.getFolderSave() + "/" + "ScreenShot" + ".jpg";
		ImageView image = (ImageView) findViewById(R.id.imagescreenshot);
		image.setImageBitmap(BitmapFactory.decodeFile(path));

		findViewById(R.id.btn_preview_email).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("image/*");
				send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subjectemail));
				send.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:" + path));
				send.putExtra(Intent.EXTRA_TEXT, getString(R.string.textemail));
				startActivity(Intent.createChooser(send, "Send file"));
			}
		});
		findViewById(R.id.btn_preview_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
