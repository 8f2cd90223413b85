/*
 * Builds the app's storage folders and copies or moves files. The record and save folders sit
 * under the external storage root at Utils.AppName/Record and Utils.AppName/SaveImages, and the
 * getters return null unless isSDMounted reports a mounted card. The thumb folder lives in
 * internal storage reached through Utils.context, which must be set first. The copy methods stream
 * in 1 KB chunks and report success as a boolean instead of throwing, and moveFile builds on the
 * File copy.
 */
package talbevan.com.ipcam.ultil;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
	
	public static File getFolderRootRecord() {
		String folder_record = Environment.getExternalStorageDirectory()
				.getPath() + "/" + Utils.AppName+"/Record";
		File folder_root_record = null; 
		if (isSDMounted()) {
			folder_root_record = new File(folder_record); 
			if (!folder_root_record.exists()) {
				// The mkdirs result is ignored, so the returned File can name a folder that does
				// not exist.
				if (folder_root_record.mkdirs()) { 
				}
			}
		}

		return folder_root_record;
	}

	public static String getFolderSave() {
		String folder_save = Environment.getExternalStorageDirectory()
				.getPath() + "/" + Utils.AppName+"/SaveImages";
		String path = null;
		if (isSDMounted()) {
			File folder_root_save = new File(folder_save); 
			if (!folder_root_save.exists()) { 
				if (folder_root_save.mkdirs()) { 
				}
			}
			path = folder_root_save.getAbsolutePath();
		}

		return path;
	}
	
	

	public static String get_thumb_folder() {

		String thumbFolder = Utils.context.getFilesDir()
				.getAbsolutePath() + "/"+"thumb";
		File folder = new File(thumbFolder);
			if (!folder.exists()) {
			// mkdir creates only the last level, and its result is not checked.
			folder.mkdir();
		}
		
		return thumbFolder;
	}
	
	public static boolean copyFile(File sourceFile, File targetFile) {
		 boolean finalResult = false;
	        BufferedInputStream inputStream = null;
	        BufferedOutputStream outputStream = null;
	 
	        try {
	            inputStream = new BufferedInputStream(new FileInputStream(sourceFile));
	            // Passing false truncates and overwrites the target instead of appending to it.
	            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile, false));
	 
	            byte[] buffer = new byte[1024];
	            int readBytes = inputStream.read(buffer);
	 
	            while (readBytes != -1) {
	                outputStream.write(buffer, 0, readBytes);
	                readBytes = inputStream.read(buffer);
	            }
	            // Reached only once read returns -1 at end of stream; an IOException from open,
	            // read or write leaves the result false.
	            finalResult = true;
	        } catch (IOException ex) {
	           
	        } finally {
	            try {
	                if(inputStream != null)
	                    inputStream.close();
	 
	                if(outputStream != null)
	                    outputStream.close();
	            } catch (IOException e) {
	                // A failing close returns false even when every byte was copied.
	                return false;
	            }
	        }
	 
	        return finalResult;
	}
	
	public static boolean copyFile(InputStream is, File targetFile) {
		 boolean finalResult = false;
		
	        BufferedOutputStream outputStream = null;
	 
	        try {
	          
	            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile, false));
	 
	            byte[] buffer = new byte[1024];
	            int readBytes = is.read(buffer);
	 
	            while (readBytes != -1) {
	                outputStream.write(buffer, 0, readBytes);
	                readBytes = is.read(buffer);
	            }
	            finalResult = true;
	        } catch (IOException ex) {
	           
	        } finally {
	            try {
	                // The caller's stream is closed here as well, so it cannot be reused after the
	                // copy.
	                if(is != null)
	                    is.close();
	 
	                if(outputStream != null)
	                    outputStream.close();
	            } catch (IOException e) {
	                return false;
	            }
	        }
	 
	        return finalResult;
	}
	
	public static boolean moveFile(File sourceFile, File targetFile) {
		 boolean finalResult = false;
	        if (copyFile(sourceFile, targetFile)) {
	            // The source is deleted only after a full copy; if the delete fails the result is
	            // false while both files exist.
	            finalResult = sourceFile.delete();
	        }
	        return finalResult;
	}
	
	 public static boolean isSDMounted(){
         String state = Environment.getExternalStorageState();

           // MEDIA_MOUNTED excludes read-only mounts, so a read-only card counts as not mounted.
           return state.equals(Environment.MEDIA_MOUNTED);
  }
	 
	 public void createFolder(String path){
			String sanitizedPath = sanitizePath(path);
			File dataFolder = new File(sanitizedPath);
			dataFolder.mkdirs();
		}

		private String sanitizePath(String path) {
			if (!path.startsWith("/")) {
				// Example: "Cam/Rec" becomes "/Cam/Rec", then the external storage root is
				// prepended, giving "<root>/Cam/Rec".
				path = "/" + path;
			}
			return Environment.getExternalStorageDirectory().getAbsolutePath() + path;
		}
}
