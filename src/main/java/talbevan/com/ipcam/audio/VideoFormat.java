/*
 * Holds a video format description: four header values that setParams writes together, plus an
 * attached VideoFormatData whose fields setParamsForVideoFormatData fills in place.
 * set_videoformatdata must attach that object before the second setter is called.
 */
package talbevan.com.ipcam.audio;

public class VideoFormat {
	/**
	 * Stays null until set_videoformatdata runs.
	 */
	VideoFormatData videoFormatData;
	
	public double encodedImageWidth;
	public double encodedImageHeight;
	public int reservedFlags;
	public int formatDataSize;
	
	public void set_videoformatdata(VideoFormatData _videoFormatData) {
		this.videoFormatData = _videoFormatData;
	}

	public void setParams(double _encodedImageWidth,
			double _encodedImageHeight, int _reservedFlags, int _formatDataSize) {
		this.encodedImageWidth = _encodedImageWidth;
		this.encodedImageHeight = _encodedImageHeight;
		this.reservedFlags = _reservedFlags;
		this.formatDataSize = _formatDataSize;
	}

	/**
	 * Writes into the attached object itself, so every holder of that same VideoFormatData sees
	 * the new values. With nothing attached, the first assignment throws NullPointerException.
	 */
	public void setParamsForVideoFormatData(int _formatDataSize,
			long _imageWidth, long _imageHeight, int _reserved,
			int _bitsPerPixelCount, double _compressionID, double _imageSize,
			long _horizontalPixelsPerMeter, long _verticalPixelsPerMeter,
			double _colorsUsedCount, double _importantColorsCount) {
		this.videoFormatData.formatDataSize = _formatDataSize;
		this.videoFormatData.imageWidth = _imageWidth;
		this.videoFormatData.imageHeight = _imageHeight;
		this.videoFormatData.reserved = _reserved;
		this.videoFormatData.bitsPerPixelCount = _bitsPerPixelCount;
		this.videoFormatData.compressionID = _compressionID;
		this.videoFormatData.imageSize = _imageSize;
		this.videoFormatData.horizontalPixelsPerMeter = _horizontalPixelsPerMeter;
		this.videoFormatData.verticalPixelsPerMeter = _verticalPixelsPerMeter;
		this.videoFormatData.colorsUsedCount = _colorsUsedCount;
		this.videoFormatData.importantColorsCount = _importantColorsCount;
	}
}
