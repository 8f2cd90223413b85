/*
 * Stores a frame rate as text: WriteToFile writes fps.txt under a folder, and ReadFile parses the
 * first line of a file back as an int.
 */
package talbevan.com.ipcam.ultil;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileTxt {
	public void CreateFile(String fileroot){
	}
	static public void WriteToFile(String fps,String path,Context context){
	 
		try {
			// FileWriter is opened without append, so each call replaces the earlier value; an IO
			// failure only prints a stack trace.
			FileWriter writer = new FileWriter(path +"/fps.txt");

			writer.append(fps);

			writer.close();

		} catch (IOException e) {

			e.printStackTrace();

		}
	}
	static public int ReadFile(String filename,Context context){
		 File file = new File(filename);
		 // a missing or empty file: 1, the rate CameraImageView.FPS gives when it measured none
		 String text = "1";
		 try {
		     BufferedReader br = new BufferedReader(new FileReader(file ) , 2048);
		     String line;
		     line = br.readLine();
		     if (line != null) {
		        text = line ;
		     }
		     br.close();
		 }
		 catch (IOException e) {
		 }
		 catch (Exception ex) {
		 }
		
		// A first line that is not an integer, such as "30.5", makes parseInt throw
		// NumberFormatException to the caller.
		return Integer.parseInt(text);
		
	}
}
