package talbevan.com.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import libs.ipcam.cameraapp.R;

// one row a recording: its first frame, its name and its date
public class Adapter_Video extends ArrayAdapter<String> {
	private File mFolder;
	private LayoutInflater mInflater;

	public Adapter_Video(Context context, String[] names, File folder) {
		super(context, R.layout.listrow, names);
		mFolder = folder;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.listrow, null);
		File record = new File(mFolder, getItem(position));
		((TextView) convertView.findViewById(R.id.title)).setText(getItem(position));
		((TextView) convertView.findViewById(R.id.datecreat)).setText(DateFormat.getDateTimeInstance().format(new Date(record.lastModified())));
		((ImageView) convertView.findViewById(R.id.list_image)).setImageBitmap(BitmapFactory.decodeFile(new File(record, "0.jpg").getAbsolutePath()));
		return convertView;
	}
}
