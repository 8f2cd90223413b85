package talbevan.com.ipcam;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import talbevan.com.ipcam.ultil.FileTxt;

import java.io.File;

import libs.ipcam.cameraapp.R;

// plays a recording: its frames 0.jpg, 1.jpg, ... at the rate in its fps.txt
public class ViewRecord extends Activity {

	private File folder_record;
	private ImageView image_view_record;
	private SeekBar progressVideo;
	private int fps, num_frame = 0, current_frame = 0, speed = 1;
	private final Handler handler_play = new Handler();

	private final Runnable runnable_play = new Runnable() {
		@Override
		public void run() {
			image_view_record.setImageBitmap(BitmapFactory.decodeFile(folder_record.getAbsolutePath() + "/" + current_frame + ".jpg"));
			progressVideo.setProgress(current_frame);
			if (++current_frame < num_frame) {
				handler_play.postDelayed(this, 1000 / (fps * speed));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_record);
		folder_record = new File(getIntent().getStringExtra("file_name"));
		((TextView) findViewById(R.id.title_view_record)).setText(folder_record.getName());
		fps = FileTxt.ReadFile(folder_record.getAbsolutePath() + "/fps.txt", this);
		for (String name : folder_record.list()) {
			if (name.endsWith(".jpg")) num_frame++;
		}
		image_view_record = (ImageView) findViewById(R.id.image_view_record);
		progressVideo = (SeekBar) findViewById(R.id.progressVideo);
		progressVideo.setMax(Math.max(num_frame - 1, 0));

		findViewById(R.id.btt_stop_video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler_play.removeCallbacks(runnable_play);
			}
		});
		findViewById(R.id.btt_double_speed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				speed = 2;
				play();
			}
		});
		findViewById(R.id.bt_back_to_list_video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		play();
	}

	private void play() {
		handler_play.removeCallbacks(runnable_play);
		if (current_frame >= num_frame) current_frame = 0;
		if (num_frame > 0) handler_play.post(runnable_play);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler_play.removeCallbacks(runnable_play);
	}
}
