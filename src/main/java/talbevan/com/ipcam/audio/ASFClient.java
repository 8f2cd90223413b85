/*
 * Streams ASF audio from an IP camera. getdata starts a background thread that substitutes
 * credentials into the URL, opens an authenticated HTTP GET, creates a native ASF parser context
 * and feeds the response body to it in MAX_BUFFER (512-byte) chunks until the stream ends or start
 * is cleared. didDetectAudioStreamWithInfomations and didReceiveObjectBytes pass the audio format
 * and stream-type-0 bytes on to the owning audioClient, so audioClient and start must be set
 * before getdata is called; AudioClient.startAudio does this. When the loop ends, the thread
 * releases the native context and shuts down the HTTP connection manager.
 */
package talbevan.com.ipcam.audio;

import android.graphics.Bitmap;
import android.net.Uri;

import talbevan.com.camera_imageview.MjpegInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Inherits httpclient and MAX_BUFFER from MultiPartClient through AudioClient. The start field
 * declared below hides the inherited one, so stopping this reader means clearing start through an
 * ASFClient reference.
 */
public class ASFClient extends AudioClient {
    private native int ASFContextInit();

    private native void processBuffer(int contextPointer, byte[] buffer, int bufferSize);

    private native void ASFContextRelease(int contextPointer);
    // ASF properties
    int aport;

    public String aurl;
    public String ausername;
    public String apassword;
    private String buffer;

    /**
     * Handle returned by ASFContextInit and passed to processBuffer and ASFContextRelease; it is
     * reset to 0 once released.
     */
    private int asfContextPointer;

    private BufferedInputStream stream;

    /**
     * Set by get_inputstream and read by the loop in getdata. If the request fails it stays null,
     * the first read throws, the catch in getdata absorbs it, and release still runs.
     */
    InputStream instream_asf = null;

    Bitmap bitmap;
    String TAG = "ASFClient";
    Audio_Format audioFormat = null;
    VideoFormat videoFormat = null;

    /**
     * Dereferenced by the format and object-bytes methods, so it must be assigned before parsing
     * starts.
     */
    public AudioClient audioClient = null;

    public int curIndex = 0;
    /**
     * The read loop tests this after each read returns, so clearing it stops the loop only after
     * the current read finishes.
     */
    public boolean start = false;

    /**
     * The parameter order is url, user, password, port, which differs from
     * MultiPartClient.initVariables.
     */
    public void init_Variables(String m_url, String user, String m_password, int m_port) {
        ausername = user;
        apassword = m_password;
        aurl = m_url;
        aport = m_port;
    }

    @Override
    public void receivedData(byte[] data, int data_length) {
    }

    @Override
    public void receivedResponse() {
    }

    @Override
    public InputStream get_inputstream(String m_url, String user, String m_password, int m_port) {
        httpclient = MjpegInputStream.getNewHttpClient();
        httpclient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), new UsernamePasswordCredentials(user, m_password));
        HttpParams http_params = new BasicHttpParams();
        // The value is in milliseconds, so 90 s. setParams below replaces the client's parameter
        // set with this one.
        int timeoutConnection = 90000;
        HttpConnectionParams.setConnectionTimeout(http_params, timeoutConnection);
        httpclient.setParams(http_params);
        HttpGet httpGet = new HttpGet(m_url);
        HttpResponse res = null;
        InputStream instream = null;
        try {
            res = httpclient.execute(httpGet);
        } catch (Exception e) {
            return instream;
        }

        try {
            if (res != null) {
                instream = res.getEntity().getContent();
                instream_asf = instream;
                return instream;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Keeps every field in audioFormat, but sends only block alignment, sample rate, channel count
     * and codec ID to the decoder, with AudioCodecASF as the selector.
     */
    public void didDetectAudioStreamWithInfomations(int codecID, int numberOfChannels, int samplePerSecond, int averageNumberOfBytesPerSecond, int blockAlignment, int bitsPerSample, int codecSpecificDataSize, byte[] codecSpecificData) {
        audioFormat = new Audio_Format();
        audioFormat.setParams(codecID, numberOfChannels, samplePerSecond, averageNumberOfBytesPerSecond, blockAlignment, bitsPerSample, codecSpecificDataSize, codecSpecificData);
        audioClient.setASFAudioCodec(blockAlignment, samplePerSecond, numberOfChannels, AudioCodecASF, codecID);
    }

    /**
     * Stores the video parameters in videoFormat; nothing in this class reads them again.
     */
    public void didDetectVideoStreamWithInfomations(int encodedImageWidth, int encodedImageHeight, int reservedFlags, int formatDataSize, int imageWidth, int imageHeight, int reserved, int bitsPerPixelCount, int compressionID, int imageSize, int horizontalPixelsPerMeter, int verticalPixelsPerMeter, int colorsUsedCount, int importantColorsCount) {
        videoFormat = new VideoFormat();
        VideoFormatData videoFormatData = new VideoFormatData();
        videoFormat.set_videoformatdata(videoFormatData);
        videoFormat.setParams(encodedImageWidth, encodedImageHeight, reservedFlags, formatDataSize);
        videoFormat.setParamsForVideoFormatData(formatDataSize, imageWidth, imageHeight, reserved, bitsPerPixelCount, compressionID, imageSize, horizontalPixelsPerMeter, verticalPixelsPerMeter, colorsUsedCount, importantColorsCount);
    }

    @Override
    public void didReceiveHeaderString(byte[] keyData, int keyLen, byte[] valData, int valLen) {
    }

    @Override
    public void didReceiveResponse(byte[] data, int data_length, boolean isFullPart) {
        // receivedData and receivedResponse are empty in this class, so this relay has no effect
        // here.
        receivedData(data, data_length);
        if (isFullPart) {
            receivedResponse();
        }
    }

    public void showimage(ByteArrayBuffer imageData) {
    }


    // the play thread feeds the parser under the same lock, and a released handle is not used again
    @Override
    public synchronized void release() {
        this.ASFContextRelease(asfContextPointer);
        asfContextPointer = 0;
    }

    public void didErrorWithDescription(byte[] description, int description_length, int errorCode) {
    }

    public void didReceiveASFHeader() {
    }

    public void didReceiveTopLevelDataObject() {
    }

    public void didReceiveObjectBytes(byte[] data_public, int length, int streamType) {

        // stream type 0 carries audio frames
        if (streamType == 0) {
            audioClient.didReceiveAudioBytes(data_public, length);
        }
    }

    /**
     * Steps run in this order: URL substitution, stream open, context creation, read loop,
     * release, connection shutdown.
     */
    public void getdata() {
        Thread playthread = new Thread(new Runnable() {

            @Override
            public void run() {
                // {password} is replaced only when {username} is present. Both values are
                // URI-encoded, e.g. user "a b" becomes "a%20b".
                if (aurl.contains("{username}")) {
                    aurl = aurl.replace("{username}", Uri.encode(ausername));
                    aurl = aurl.replace("{password}", Uri.encode(apassword));
                }
                get_inputstream(aurl, ausername, apassword, aport);
                // The context is created even if get_inputstream failed, so release always has a
                // handle to free.
                asfContextPointer = ASFContextInit();
                try {
                    byte[] buf = new byte[MAX_BUFFER];
                    int len = 0;
                    while ((len = instream_asf.read(buf, 0, MAX_BUFFER)) != -1 && start) {
                        if (len > 0)
                            synchronized (ASFClient.this) {
                                processBuffer(asfContextPointer, buf, len);
                            }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                release();
                if (httpclient != null)
                    httpclient.getConnectionManager().shutdown();
            }
        });
        playthread.start();
    }

}
