/*
 * Mutable record of one audio stream's parameters, filled in by setParams.
 */
package talbevan.com.ipcam.audio;

public class Audio_Format {
	public int codecID;
	public int numberOfChannels;
	public double samplePerSecond;
	public double averageNumberOfBytesPerSecond;
	public int blockAlignment;
	public int bitsPerSample;
	public int codecSpecificDataSize;
	byte[] codecSpecificData;

	public void setParams(int _codecID, int _numberOfChannels,
			double _samplePerSecond, double _averageNumberOfBytesPerSecond,
			int _blockAlignment, int _bitsPerSample,
			int _codecSpecificDataSize, byte[] _codecSpecificData) {
		this.codecID = _codecID;
		this.numberOfChannels = _numberOfChannels;
		this.samplePerSecond = _samplePerSecond;
		this.averageNumberOfBytesPerSecond = _averageNumberOfBytesPerSecond;
		this.blockAlignment = _blockAlignment;
		this.bitsPerSample = _bitsPerSample;
		this.codecSpecificDataSize = _codecSpecificDataSize;

		// Copies the first codecSpecificDataSize bytes into a new array; a size of 0 gives an
		// empty array. The source array must hold at least that many bytes.
		this.codecSpecificData = new byte[codecSpecificDataSize];
		for (int i = 0; i < codecSpecificDataSize; i++) {
			this.codecSpecificData[i] = _codecSpecificData[i];
		}
	}
}
