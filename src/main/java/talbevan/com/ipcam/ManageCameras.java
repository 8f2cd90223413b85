/*
 * Shows the stored cameras from Utils.dbHelperCameraList in a list. The add button and a per-row
 * dialog can edit, view, clone or delete a camera. Add, edit and clone open EditCamera with flags
 * and close this screen. Viewing stores a result from the database in Utils.group and closes.
 * List_camera is loaded once and is what row positions index, so a delete updates both the
 * database and this list.
 */
package talbevan.com.ipcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import talbevan.com.adapter.Adapter_Item_Camera;
import talbevan.com.ipcam.Object.Item_Camera;
import talbevan.com.ipcam.ultil.Utils;

import java.util.ArrayList;

import libs.ipcam.cameraapp.R;

public class ManageCameras extends Activity {

	private ListView list_viewcamera;

	private Adapter_Item_Camera  Adapter;

	private static final String TAG = "Camera Manager";



	private ArrayList<Item_Camera> List_camera;

	private Button btn_camera_view,btn_add_camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_camera);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Loaded once in onCreate. Later database changes show here only through the delete
		// handler's own list edits.
		List_camera = Utils.dbHelperCameraList.get_list_camera_for_manage();

		btn_camera_view = (Button) findViewById(R.id.btt_camera_view);

		btn_add_camera = (Button) findViewById(R.id.btt_add_camera);

		btn_camera_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish_managecameras();
			}
		});

		btn_add_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				edit_camera(false, false, 1);
			}
		});

		list_viewcamera = (ListView)findViewById(R.id.list);

		Adapter = new Adapter_Item_Camera(this, torlerio.mobi.for_samsung.R.layout.item_listcamera, List_camera);
		list_viewcamera.setAdapter(Adapter);
		list_viewcamera.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				dialog_option(position);
			}
		});	
	}

	private void dialog_option(final int position){

		final Dialog dialog = new Dialog(this, R.style.ActivityDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_selectanaction);
		dialog.show();

		dialog.findViewById(R.id.btn_selectanaction_edit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {		
				dialog.dismiss();
				// Edit and clone pass the camera's id. Add passes a placeholder id that
				// edit_camera does not send.
				edit_camera(true, false,List_camera.get(position).mId);
			}
		});
		dialog.findViewById(R.id.btn_selectanaction_viewcamera).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The branch depends on whether the camera is already in the gallery. Both paths
				// store the database's result in Utils.group before closing this screen.
				if(List_camera.get(position).mInGallery){
					Utils.group = Utils.dbHelperCameraList.view_camera_frommanage(List_camera.get(position).mId);
					dialog.dismiss();
					finish_managecameras();
				}
				else{
					dialog.dismiss();
					Utils.group = Utils.dbHelperCameraList.update_and_view_camera(List_camera.get(position).mId);
					finish_managecameras();
				}
			}
		});
		dialog.findViewById(R.id.btn_selectanaction_clonecamera).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				edit_camera(false, true, List_camera.get(position).mId);
			}
		});
		dialog.findViewById(R.id.btn_selectanaction_delete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				AlertDialog.Builder  dialogdelete = new AlertDialog.Builder(ManageCameras.this);
				dialogdelete.setTitle("Are you sure you want to delete "+List_camera.get(position).mName+" ?");
				dialogdelete.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0,
							int arg1) {
						// Both database calls read the id through position, so they must run
						// before the entry is removed from List_camera.
						Utils.dbHelperCameraList.delete_camera(List_camera.get(position).mId);
						Utils.dbHelperCameraList.update_not_show_camera(List_camera.get(position).mId);
						// Removing the entry and notifying the adapter keeps the rows aligned with
						// List_camera without reloading from the database.
						List_camera.remove(position);
						Adapter.notifyDataSetChanged();
					}
				});
				dialogdelete.setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0,
							int arg1) {							
					}
				});
				dialogdelete.show();
			}
		});
		dialog.findViewById(R.id.btn_selectanaction_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Always sends "Manage" = true. Clone takes precedence and sends Edit false, Clone true and
	 * the id. Edit sends Clone false, Edit true and the id. Add sends both flags false and no
	 * "CameraID" extra. Every path then closes this screen.
	 */
	private void edit_camera(boolean edit,boolean clone,int CameraID) {
		Intent intent = new Intent(this,EditCamera.class);
		intent.putExtra("Manage", true);
		if(clone){
			intent.putExtra("Edit", false);
			intent.putExtra("Clone", clone);
			intent.putExtra("CameraID", CameraID);
		}
		else if(edit){
			intent.putExtra("Clone", clone);
			intent.putExtra("Edit", edit);
			intent.putExtra("CameraID", CameraID);
		}	
		else {
			intent.putExtra("Edit", edit);
			intent.putExtra("Clone", clone);
		}
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the screen but still passes the key to super rather than consuming it.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish_managecameras();
		}
		return super.onKeyDown(keyCode, event);	
	}

	private void finish_managecameras(){
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
