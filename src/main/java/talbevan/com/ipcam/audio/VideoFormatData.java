package talbevan.com.ipcam.audio;

/**
 * Plain value holder filled by VideoFormat.setParamsForVideoFormatData. No value is checked or
 * converted.
 */
public class VideoFormatData {
	public int formatDataSize;
	public long imageWidth; // šířka videa
	public long imageHeight; // výška videa
	public int reserved;
	public int bitsPerPixelCount;// hloubka v bitech
	public double compressionID;
	public double imageSize; // size of uncompressed bitmap
	public long horizontalPixelsPerMeter;
	public long verticalPixelsPerMeter;
	public double colorsUsedCount; // Number of palette colors in the bitmap.
	public double importantColorsCount; // Number of palette colors that are
										// required to display the bitmap.
}
