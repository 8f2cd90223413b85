/*
 * Lists the entries of the recordings folder and lets the user sort them and play, rename or
 * delete one. listfile holds the names in their displayed order, and the adapter and the item
 * dialog both index into it. MODE_SORT and SORT record the chosen key and direction. Every refresh
 * re-reads the folder, sorts it ascending by that key, reverses it when descending, and installs a
 * new Adapter_Video. The four view flags record which button of each toggle pair is selected, so
 * tapping the already-selected button does nothing.
 */
package talbevan.com.ipcam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.ListView;

import talbevan.com.adapter.Adapter_Video;
import talbevan.com.ipcam.ultil.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import libs.ipcam.cameraapp.R;

public class ListVideo extends Activity {

	/**
	 * Resolved once, when the activity is constructed. Every listing, lookup and rename below is
	 * relative to this folder.
	 */
	private final File folder_record = new File(FileUtils.getFolderRootRecord().getAbsolutePath());

	private ListView list_video = null;

	/**
	 * Entry names in display order. A list position maps to listfile[position], so this array must
	 * always match the adapter that is showing.
	 */
	private String[] listfile;

	private String name_rename ;

	private final int SORT_BY_NAME = 100,SORT_BY_DATE = 200,SORT_ASC=300,SORT_DES=400;

	/**
	 * Starts as name, ascending. This matches the first listing in onCreate and the initial view
	 * flags.
	 */
	private int MODE_SORT = SORT_BY_NAME ,SORT = SORT_ASC ;

	private Button bt_sort_by_name ,bt_sort_by_date ,bt_sort_acsending ,bt_sort_descending;

	private Button bt_back;

	/**
	 * In each pair exactly one flag is true, mirroring the highlighted button: name/date and
	 * ascending/descending.
	 */
	private boolean viewname = true ,viewdate = false , viewacs = true, viewdes = false;
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listvideo);
		// From API level 9, landscape follows the sensor, so either landscape side works. Older
		// versions are locked to a single landscape orientation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

        // The first listing is name ascending, which agrees with MODE_SORT, SORT and the flags
        // above.
        listfile = getDirectoryList_sort_by_name_ascending(folder_record);

        list_video = (ListView) findViewById(R.id.list_video);
        
        list_video.setAdapter(new Adapter_Video(this, listfile, folder_record));
        
        bt_sort_by_name = (Button) findViewById(R.id.bt_sort_by_name);
        bt_sort_by_date = (Button) findViewById(R.id.bt_sort_by_date);
        bt_sort_acsending = (Button) findViewById(R.id.bt_sort_ascending);
        bt_sort_descending =  (Button) findViewById(R.id.bt_sort_by_descending);
        bt_sort_by_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!viewname){
					MODE_SORT = SORT_BY_NAME;
					listfile = getDirectoryList_sort_by_name_ascending(folder_record);
					// The direction survives a change of key. For example, switching from
					// date-descending to name gives the name-ascending list reversed.
					if(SORT == SORT_DES)listfile = reverseOrder(listfile);
					list_video.setAdapter(new Adapter_Video(ListVideo.this, listfile, folder_record));
					bt_sort_by_date.setBackgroundResource(R.drawable.bgrright_normal);
					bt_sort_by_name.setBackgroundResource(R.drawable.bgrleft_select);
					viewdate = false;
					viewname = true;
				}
			}
		});
        bt_sort_by_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!viewdate){
					MODE_SORT = SORT_BY_DATE;
					// The folder is re-read rather than the current array re-sorted, so files
					// added or removed since the last listing show up.
					listfile = getDirectoryList_sort_by_date_ascending(folder_record);
					if(SORT == SORT_DES)listfile = reverseOrder(listfile);
					list_video.setAdapter(new Adapter_Video(ListVideo.this, listfile, folder_record));
					bt_sort_by_date.setBackgroundResource(R.drawable.bgrright_select);
					bt_sort_by_name.setBackgroundResource(R.drawable.bgrleft_normal);
					viewdate = true;
					viewname = false;
				}
			}
		});
        
        bt_sort_acsending.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!viewacs){
					SORT = SORT_ASC;
					// Ascending rebuilds from the folder using the current key instead of
					// reversing the current array.
					if(MODE_SORT == SORT_BY_NAME ){
						listfile = getDirectoryList_sort_by_name_ascending(folder_record);
					}
					else{
						listfile = getDirectoryList_sort_by_date_ascending(folder_record);
					}
					list_video.setAdapter(new Adapter_Video(ListVideo.this, listfile, folder_record));
					bt_sort_acsending.setBackgroundResource(R.drawable.bgrleft_select);
					bt_sort_descending.setBackgroundResource(R.drawable.bgrright_normal);
					viewacs = true;
					viewdes = false;
				}
			}
		});
        bt_sort_descending.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!viewdes){
					SORT = SORT_DES;
					// Reversing the current array is enough here. This handler only runs when
					// ascending was selected, and every path that sets ascending leaves listfile
					// in ascending order.
					listfile = reverseOrder(listfile);
					list_video.setAdapter(new Adapter_Video(ListVideo.this, listfile, folder_record));
					bt_sort_acsending.setBackgroundResource(R.drawable.bgrleft_normal);
					bt_sort_descending.setBackgroundResource(R.drawable.bgrright_select);
					viewacs = false;
					viewdes = true;
				}
			}
		});
        list_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent,
        			View view, int position, long id) {
        		dialogselect(position);
        	}
        });
        bt_back = (Button) findViewById(R.id.bt_back_from_list_video);
		bt_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	private void dialogselect(final int pos){

		final Dialog dialog = new Dialog(ListVideo.this, R.style.ActivityDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_selectanaction_video);
		dialog.show();
		// Resolves the tapped row through listfile, so it depends on listfile matching the list
		// that was tapped.
		final File file_selected = new File(folder_record.getAbsolutePath()+"/"+listfile[pos]);
		dialog.findViewById(R.id.btnvideo_play).setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				play_video(file_selected.getAbsolutePath());
			}
		});
		dialog.findViewById(R.id.btnvideo_rename).setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				rename(file_selected);
			}
		});
		dialog.findViewById(R.id.btnvideo_delete).setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View arg0) {
				// The deletion and the re-listing run on a new thread. The progress dialog is
				// visible while they run.
				final ProgressDialog progressDialog = ProgressDialog.show(ListVideo.this, "", "Deleting. Please wait...", true);
				new Thread(new Runnable() {
					public void run() {
						deleteDirectory(file_selected);
						progressDialog.dismiss();
						String[] files;
						// After the delete, the folder is re-listed with the current key and
						// direction, so the view keeps its order.
						if(MODE_SORT == SORT_BY_NAME ){
							files = getDirectoryList_sort_by_name_ascending(folder_record);
						}
						else{
							files = getDirectoryList_sort_by_date_ascending(folder_record);
						}
						if(SORT == SORT_DES)files = reverseOrder(files);
						final String[] list = files;
						// If the folder is now empty, the screen closes instead of showing an
						// empty list.
						if(list.length > 0){
							// the list and the rows it names change together, on the UI thread
							list_video.post(new Runnable() {
								public void run() {
									listfile = list;
									list_video.setAdapter(new Adapter_Video(ListVideo.this, listfile, folder_record));
								}
							});
						}
						else finish();
					} 
				}).start();			
				// The action dialog closes right after the worker starts, without waiting for the
				// deletion to finish.
				dialog.dismiss(); 
			}
		});
		dialog.findViewById(R.id.btnvideo_cancel).setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the screen and consumes the key event.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		else return super.onKeyDown(keyCode, event);	
	}

	/**
	 * Expects folder to be a readable directory, because File.list() returns null otherwise.
	 * Strings sort case-sensitively, so "B.mp4" comes before "a.mp4".
	 */
	public String[] getDirectoryList_sort_by_name_ascending(final File folder) {

		String[] dirListing = folder.list();
		Arrays.sort(dirListing, 0, dirListing.length);
		return dirListing;
	} 
	/**
	 * Orders entries oldest first by last-modified time. Each comparison builds two File objects
	 * and reads both timestamps. For example, a file modified at 2000 ms sorts before one modified
	 * at 5000 ms. Arrays.sort on objects is stable, so entries with equal times keep their order
	 * from File.list().
	 */
	public String[] getDirectoryList_sort_by_date_ascending(final File folder) {

		String[] files = folder.list();
		Arrays.sort(files, new Comparator<String>()
		{
		    public int compare(String f1, String f2)
		    {
		        return Long.valueOf(new File(folder.getAbsolutePath()+ "/"+f1).lastModified())
		               .compareTo(new File(folder.getAbsolutePath()+ "/"+f2).lastModified());
		    }
		});
		return files;
	}
	/**
	 * Returns a new array and leaves the input untouched. For example, {a, b, c} becomes {c, b,
	 * a}, and an empty array gives an empty array.
	 */
	public String[] reverseOrder(String[] list){
		String[] reverse_list = new String[list.length];
		int j = 0;
		for (int i = list.length - 1; i >= 0; i--,j++) {
			reverse_list[j] = list[i];
		}
		return reverse_list;
	}
	/**
	 * Removes a directory tree depth-first: it recurses into subdirectories, deletes plain
	 * children, and finally deletes path itself. Only that last delete decides the return value,
	 * and failures on children are ignored.
	 */
	private boolean deleteDirectory(File path){
		if( path.exists() ) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for(int i=0; i<files.length; i++) {
				if(files[i].isDirectory()) {
					deleteDirectory(files[i]);
				}
				else {
					files[i].delete(); 
				}
			}
		}
		return( path.delete() );
	}
	/**
	 * Opens a dialog prefilled with the current name. The work happens in its callbacks, and the
	 * method always returns null. If the chosen name already exists, a notice is shown, and its OK
	 * button reopens this dialog for the same file.
	 */
	private String rename(final File file) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Rename");
		final EditText input = new EditText(this);
		input.setText(file.getName());
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				name_rename = input.getText().toString();
				// The new name is resolved inside the recordings folder, so a name containing "/"
				// points into a subfolder of it.
				File new_file = new File(folder_record.getAbsoluteFile() + "/" + name_rename);
				if (new_file.exists()) {
					AlertDialog.Builder alert_exist = new AlertDialog.Builder(ListVideo.this);
					alert_exist.setTitle("File Exist");
					alert_exist.setMessage("Please choose another name!");
					alert_exist.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							rename(file);
						}
					});
					alert_exist.show();
				} else {
					file.renameTo(new_file);
				}
				// The list is rebuilt even when the name was taken, using the current key and
				// direction.
				if(MODE_SORT == SORT_BY_NAME ){
					listfile = getDirectoryList_sort_by_name_ascending(folder_record);
				}
				else{
					listfile = getDirectoryList_sort_by_date_ascending(folder_record);
				}
				if(SORT == SORT_DES)listfile = reverseOrder(listfile);
				list_video.setAdapter(new Adapter_Video(ListVideo.this, listfile, folder_record));
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		alert.show();
		return null;
    }
    /**
     * Hands the absolute path to ViewRecord under the extra key "file_name".
     */
    private void  play_video(String file_name){
		Intent intent = new Intent(this,ViewRecord.class);
		intent.putExtra("file_name", file_name);
		startActivity(intent);
	}
}
