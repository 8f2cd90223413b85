/*
 * Plain holder that pairs an audio format with a video format.
 */
package talbevan.com.ipcam.audio;

public class ASFHeader {
	public Audio_Format audioformat;
	public VideoFormat videoformat;
}
