/*
 * Shows each camera as a list row with its name, model, a thumbnail and a gallery marker. getView
 * reuses recycled rows through a ViewHolderItemCamera kept in the row's tag, so inflating and view
 * lookup happen once per row view; each call then overwrites every shown field from the item at
 * that position.
 */
package talbevan.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import talbevan.com.ipcam.Object.Item_Camera;
import talbevan.com.ipcam.ultil.FileUtils;

import java.util.ArrayList;

import libs.ipcam.cameraapp.R;

public class Adapter_Item_Camera extends ArrayAdapter<Item_Camera> {

    private int img_gallery = R.drawable.ingallery;
    private int img_nopic = R.drawable.cameralist_nopic;
    /**
     * Built from the constructor's context and used only to inflate new rows.
     */
    private LayoutInflater mInflater;

    public Adapter_Item_Camera(Context context, int resource,
                               ArrayList<Item_Camera> objects) {

        super(context, resource, objects);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item_Camera rowData = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_listcamera, null);
            ViewHolderItemCamera holder = new ViewHolderItemCamera(convertView);
            convertView.setTag(holder);
        }
        ViewHolderItemCamera holder = (ViewHolderItemCamera) convertView.getTag();
        TextView name = holder.get_TextName();
        TextView model = holder.get_TextModel();
        ImageView thumb = holder.get_imgthumb();
        ImageView ingallery = holder.get_imggallery();
        name.setText(rowData.mName);
        model.setText(rowData.mModel);
        // The thumbnail is read from disk on every bind, as <thumb folder>/<mThumb>.jpg; an empty
        // mThumb or a file BitmapFactory cannot decode (null result) both fall back to the
        // no-picture drawable.
        if (!rowData.mThumb.equals("")) {
            String path = FileUtils.get_thumb_folder() + "/" + rowData.mThumb + ".jpg";
            Bitmap bm = BitmapFactory.decodeFile(path);
            if (bm != null) {
                thumb.setImageBitmap(bm);
            } else {
                thumb.setImageResource(img_nopic);
            }
        } else {
            thumb.setImageResource(img_nopic);
        }
        // Set gallery indicator ------------------------------------------
        if (rowData.mInGallery) {
            ingallery.setImageResource(img_gallery);
        } else {
            // Clearing the image matters because rows are recycled: without it a row could keep
            // the marker of a camera shown there earlier.
            ingallery.setImageBitmap(null);
        }
        return convertView;
    }

}
