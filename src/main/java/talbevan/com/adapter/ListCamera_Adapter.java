/*
 * Feeds a simple camera list whose last row is an "Add New Camera" entry. The constructor appends
 * that entry to the passed list, so getCount includes it and getView treats the final position as
 * that entry. Other rows are coloured by whether Utils.dbHelperCameraList reports their camera id
 * as already added. Rows are recycled through the ViewHolder stored in each view's tag.
 */
package talbevan.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import talbevan.com.ipcam.Object.Camera_for_list;
import talbevan.com.ipcam.ultil.Utils;

import java.util.ArrayList;

import libs.ipcam.cameraapp.R;

public class ListCamera_Adapter extends BaseAdapter {

    private ArrayList<Camera_for_list> Item;
    private LayoutInflater mInflater;

    public ListCamera_Adapter(ArrayList<Camera_for_list> item, Context c) {

        Item = item;
        // append the "Add New Camera" entry at the end of the list
        Item.add(new Camera_for_list(0, "Add New Camera"));
        this.mInflater = LayoutInflater.from(c);

    }

    @Override
    public int getCount() {
        return Item.size();
    }

    @Override
    public Object getItem(int position) {
        return Item.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_listcamera_simple,
                    null);
            holder = new ViewHolder();
            holder.rowtext = (TextView) convertView.findViewById(R.id.rowtext);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        holder.rowtext.setText(Item.get(position).Cameraname);
        // set style for add new camera item
        if (position == getCount() - 1) {
            holder.rowtext.setTextColor(Color.parseColor("#FFFFFF"));
            holder.rowtext.setBackgroundColor(Color.parseColor("#0099CC"));
            holder.rowtext.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER_VERTICAL);
        } else {
            // Already-added cameras get grey text (#cfcfcf), others dark text (#242424).
            if (Utils.dbHelperCameraList.is_added(Item.get(position).IdCamera)) {
                holder.rowtext.setTextColor(Color.parseColor("#cfcfcf"));
                holder.rowtext.setBackgroundColor(Color.parseColor("#FFFFFF"));
                holder.rowtext.setGravity(Gravity.LEFT);

            } else {
                holder.rowtext.setTextColor(Color.parseColor("#242424"));
                holder.rowtext.setBackgroundColor(Color.parseColor("#FFFFFF"));
                holder.rowtext.setGravity(Gravity.LEFT
                        | Gravity.CENTER_HORIZONTAL);
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView rowtext;

    }

}
