/*
 * Loads the three native libraries when this class is initialized.
 */
package talbevan.com.ipcam.audio;

public class ClassLoadLibrary {
	static {
		System.loadLibrary("multipart");
		System.loadLibrary("iASF");
		System.loadLibrary("AudioDecoder");
	}
}
