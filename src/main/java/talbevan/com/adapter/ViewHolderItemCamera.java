package talbevan.com.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import libs.ipcam.cameraapp.R;

public class ViewHolderItemCamera {
	private View mRow;
	private TextView mName = null;
	private TextView mModel = null;
	private ImageView mThumb = null;
	private ImageView mGallery = null;

	public ViewHolderItemCamera(View row) {
		mRow = row;
	}

	public TextView get_TextName() {
		if (mName == null)
			mName = (TextView) mRow.findViewById(R.id.cameralist_txtnamecamera);
		return mName;
	}

	public TextView get_TextModel() {
		if (mModel == null)
			mModel = (TextView) mRow.findViewById(R.id.cameralist_txtmodel);
		return mModel;
	}

	public ImageView get_imgthumb() {
		if (mThumb == null)
			mThumb = (ImageView) mRow.findViewById(R.id.cameralist_img_thumbnail);
		return mThumb;
	}

	public ImageView get_imggallery() {
		if (mGallery == null)
			mGallery = (ImageView) mRow.findViewById(R.id.cameralist_img_ingallery);
		return mGallery;
	}
}
