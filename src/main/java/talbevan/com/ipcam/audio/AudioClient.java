/*
 * Plays camera audio through a static AudioTrack as 8000 Hz mono 16-bit PCM. setinfo stores the
 * connection settings and calls startAudio. For AudioCodecASF, startAudio hands fetching to an
 * ASFClient that points back to this object; otherwise it runs the inherited multipart reader,
 * whose data reaches the native G726 decoder through receivedData. Decoded PCM is written to the
 * track by didReceivePcmAudioBytes or didReceivedPcmData. stop tears down the track, the reader
 * and the G726 context.
 */
package talbevan.com.ipcam.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import org.apache.http.util.ByteArrayBuffer;

public class AudioClient extends MultiPartClient {
	/**
	 * Static, so it is shared by every instance; each startAudio replaces it.
	 */
	public static AudioTrack track;
	static int minAudioBufferSize = 16000;
	
	ASFClient asfClient;
	String Tag = "AudioClient";
	public int audioCodec = 0;
	static int AudioCodecG711_U = 0x0100;
	static int AudioCodecG711_A = 0x0101;
	static int AudioCodecG721 = 0x0200;
	static int AudioCodecG722 = 0x0300;
	static int AudioCodecG723_24 = 0x0400;
	static int AudioCodecG723_40 = 0x0401;
	static int AudioCodecG726_16 = 0x0500;
	static int AudioCodecG726_24 = 0x0501;
	static int AudioCodecG726_32 = 0x0502;
	static int AudioCodecG726_40 = 0x0503;
	static int AudioCodecAdpcmImaQt = 0x0600;
	static int AudioCodecAdpcmImaWav = 0x0601;
	static int AudioCodecAdpcmImaDk3 = 0x0602;
	static int AudioCodecAdpcmImaDk4 = 0x0603;
	static int AudioCodecAdpcmImaWs = 0x0604;
	static int AudioCodecAdpcmImaSmjpeg = 0x0605;
	static int AudioCodecAdpcmMs = 0x0606;
	static int AudioCodecAdpcm4xm = 0x0607;
	static int AudioCodecAdpcmXa = 0x0608;
	static int AudioCodecAdpcmAdx = 0x0609;
	static int AudioCodecAdpcmEa = 0x060a;
	static int AudioCodecAdpcmCt = 0x060b;
	static int AudioCodecAdpcmSwf = 0x060c;
	static int AudioCodecAdpcmYamaha = 0x060d;
	static int AudioCodecAdpcmSbpro4 = 0x060e;
	static int AudioCodecAdpcmSbpro3 = 0x060f;
	static int AudioCodecAdpcmSbpro2 = 0x0610;
	static int AudioCodecAdpcmThp = 0x0611;
	static int AudioCodecAdpcmImaAmv = 0x0612;
	static int AudioCodecAdpcmEaR1 = 0x0613;
	static int AudioCodecAdpcmEaR2 = 0x0614;
	static int AudioCodecAdpcmEaR3 = 0x0615;
	static int AudioCodecAdpcmImaEaSead = 0x0616;
	static int AudioCodecAdpcmImaEaEacs = 0x0617;
	static int AudioCodecAdpcmEaXas = 0x0618;
	static int AudioCodecAdpcmEaMaxisXa = 0x0619;
	static int AudioCodecAdpcmImaIss = 0x061a;
	static int AudioCodecLinearPCM = 0x0700;
	static int AudioCodecALawPCM = 0x0701;
	static int AudioCodecULawPCM = 0x0702;
	/**
	 * Selects the ASFClient path in startAudio and stop. The receivedData path has no check for
	 * this value.
	 */
	static int AudioCodecASF = 0x0FF00;
	
	public String username = "";
	public String password = "";
	public String url = "";
	public int port;
	public int idaudio = 0;
	ByteArrayBuffer audioData = new ByteArrayBuffer(MAX_BUFFER);
	/**
	 * Number of MAX_BUFFER-sized blocks that audioData was last sized to.
	 */
	public int numberOfNewBlock = 1;
	public boolean passedFirstG726Packet = false;
	/**
	 * Stays 0 until the first receivedData call, so the G726 context is created at most once per
	 * instance.
	 */
	public int initContext = 0;

	@Override
	public void receivedData(byte[] data, int data_length) {
		if(initContext == 0)
		{
			initContext = 1;
			// idaudio 1 uses type 2 and idaudio 2 uses type 0. Any other value creates no context,
			// but decodeG726 is still called.
			if(idaudio == 1)
			{
				initG726Context(2);		
			}
			else if(idaudio == 2)
			{
				initG726Context(0);
			}
		}
			
		decodeG726(data, data_length);
	}

	@Override
	public void receivedResponse() {
		
		audioData.clear();
		audioData.setLength(0);
		super.receivedResponse();
	}
	
	public void didReceiveAudioBytes(byte[] data_public, int data_length) {
		processAudioBuffer(data_public, data_length);
	}
	
	public void setASFAudioCodec(int blockAlign, int sampleRate, int numberOfChannels, int _codecID, int _realCodecID) {
		// Only real codec 0x0011 is remapped, to AudioCodecAdpcmImaWav. Other IDs pass through,
		// and _codecID stays AudioCodecASF as ASFClient passes it.
		if (_realCodecID == 0x0011) {
			_realCodecID = 69633;
			_codecID = AudioCodecAdpcmImaWav;
			
		}
		
		SetAudioDecoderParams(blockAlign, sampleRate, numberOfChannels, _codecID, _realCodecID);
	}
	
	public void didReceivePcmAudioBytes(byte[] data_public, int data_length) {
		// In streaming mode AudioTrack.write blocks until the data is queued.
		track.write(data_public, 0, data_length);
	}
	
	private native void processAudioBuffer(byte[] data, int data_length);
	public native void makePcmHeaderWithDataLength(byte[] header, int dataSize);
	private native void SetAudioDecoderParams(int blockAlign, int sampleRate, int numberOfChannels, int canDecodeCodecID, int realCodecID);
	private native void AudioDecoderReset();
	
	public void startAudio() {
		AudioDecoderReset();
		// The rate is fixed at 8000 Hz whatever the stream reports. 16000 bytes at 2 bytes per
		// sample and 8000 samples per second buffers 1 s of audio.
		track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minAudioBufferSize, AudioTrack.MODE_STREAM);
		track.play();
		if (audioCodec == AudioCodecASF) {
			asfClient = new ASFClient();
			asfClient.init_Variables(url, username, password, port);
			// start must be true before getdata, because the read loop exits as soon as it sees
			// false.
			asfClient.start = true;
			asfClient.audioClient = this;
			asfClient.getdata();
		}
		else
		{
			start();
		}
	}
	
	public void setinfo(String _user, String _pass, String _url, int _port, int _audioCodec, int id) {
		username = _user;
		password = _pass;
		url = _url;
		port = _port;
		audioCodec = _audioCodec;
		idaudio = id;
		this.startAudio();		
	}
	
	public void reset(){
		if(audioData != null)
			audioData = null;
	}
	/**
	 * Copies the settings into the inherited fields and starts the multipart reader thread.
	 */
	public void start() {
		initVariables(username, password, url, port);
		start = true;
		this.playing();
	}
	
	/**
	 * Needs startAudio to have run, because track is used without a null check. The reader's flag
	 * is cleared first so its loop exits.
	 */
	public void stop() {
		if (audioCodec == AudioCodecASF) {
			asfClient.start = false;
		}
		start = false;
		track.pause();
		track.flush();
		track.stop();
		track.release();
		
		(audioCodec == AudioCodecASF ? asfClient : this).release();
		
		this.releaseG726Context();
	}
	
	public void increaseBufferMemoryBlock(int total_Bytes) {
		// Example: 1300 bytes with MAX_BUFFER 512 gives 1300/512 = 2, plus 1, so 3 blocks, a
		// capacity of 1536. The existing bytes are copied into the new buffer.
		numberOfNewBlock = (total_Bytes / MAX_BUFFER) + 1;
		// store data again
		ByteArrayBuffer tempBuffer = new ByteArrayBuffer(audioData.length());
		tempBuffer.append(audioData.toByteArray(), 0, audioData.length());

		audioData = null;
		audioData = new ByteArrayBuffer(numberOfNewBlock * MAX_BUFFER);

		audioData.append(tempBuffer.toByteArray(), 0, tempBuffer.length());

		Log.v("numberOfNewBlock", String.valueOf(numberOfNewBlock));

	}
	
	public int frameFromBytes(int bytes) {
        // Mono 16-bit audio has 2 bytes per frame, e.g. 512 bytes make 256 frames.
        return (bytes / 2);
    }


    public int bytesFromFrames(int frames) {
    	return frames * 2;
    }
	private native void decodeG726(byte[] data, int size);
	private native int initG726Context(int type);
	private native void releaseG726Context();
	
	public void didReceivedPcmData(byte[] pcmData, int pcmLength)
	{
		if(pcmLength == 0)
			return;
		// The first non-empty decoded packet is dropped. The flag is never reset here, so this
		// happens once per instance.
		if(!passedFirstG726Packet)
		{
			passedFirstG726Packet = true;
			return;
		}
		else
		{
			track.write(pcmData, 0, pcmLength);
		}
	}
}
