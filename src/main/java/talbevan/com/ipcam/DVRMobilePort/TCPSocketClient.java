/*
 * Wraps one TCP socket: a connect method opens it, receive hands out its input stream with a read
 * timeout, send writes bytes and close shuts it. Each connect builds a new Socket in the shared
 * field, so send and receive use whichever connect ran last. IO and setup errors come back as the
 * package's SocketException, with "100" for a missing address or socket.
 */
package talbevan.com.ipcam.DVRMobilePort;

import talbevan.com.camera_control.CameraInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;

public class TCPSocketClient {
    private Socket socket;
    /**
     * Connect timeout in milliseconds, used by every connect method.
     */
    private int timeout;
    /**
     * Read timeout in milliseconds, set on the socket when receive is called.
     */
    private int getInputStremTimeout;
    private SocketAddress socketAddress;

    public TCPSocketClient() {
        this.getInputStremTimeout = 20000;
        this.timeout = 10000;
    }

    public void close() throws SocketException {
        try {
            if (this.socket != null)
                this.socket.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new SocketException("Video stop failure");
        }
    }

    /**
     * Only the host part of URL is used; the port always comes from PORT, and a PORT of 0 is
     * refused.
     */
    public void connect(CameraInfo cameraInfoView) throws SocketException, IOException {
        if ((cameraInfoView.URL == null) || (cameraInfoView.PORT == 0))
            throw new SocketException("100");
        URI uri = null;
        try {
            uri = new URI(cameraInfoView.URL);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            throw new SocketException(e.getMessage());
        }

        this.socketAddress = new InetSocketAddress(uri.getHost(), cameraInfoView.PORT);
        this.socket = new Socket();
        this.socket.connect(this.socketAddress, this.timeout);
        this.socket.setKeepAlive(true);
    }

    public void connect2(CameraInfo cameraInfoView) throws SocketException, IOException {
        if ((cameraInfoView.URL == null) || (cameraInfoView.PORT == 0))
            throw new SocketException("100");
        URI uri = null;
        try {
            uri = new URI(cameraInfoView.URL);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            throw new SocketException(e.getMessage());
        }

        // Same as connect but ignores PORT and always dials 6050.
        this.socketAddress = new InetSocketAddress(uri.getHost(), 6050);
        this.socket = new Socket();
        this.socket.connect(this.socketAddress, this.timeout);
        this.socket.setKeepAlive(true);
    }

    public void connect(String url, int port) throws SocketException, IOException {
        if (url == null || port == 0)
            throw new SocketException("100");
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            throw new SocketException(e.getMessage());
        }

        this.socketAddress = new InetSocketAddress(uri.getHost(), port);
        this.socket = new Socket();
        this.socket.connect(this.socketAddress, this.timeout);
        this.socket.setKeepAlive(true);
    }

    /**
     * Socket.isConnected stays true after close, so this reports whether a connection was ever
     * made.
     */
    public boolean isConnected() {
        if (this.socket != null) {
            return this.socket.isConnected();
        }
        return false;
    }

    /**
     * After this, a read that waits longer than 20 seconds throws a timeout instead of blocking.
     */
    public InputStream receive() throws SocketException {
        try {
            InputStream inputStream = this.socket.getInputStream();
            this.socket.setSoTimeout(this.getInputStremTimeout);
            return inputStream;
        } catch (java.net.SocketException e) {
            e.printStackTrace();

            throw new SocketException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new SocketException(e.getMessage());
        }
    }

    public void send(byte[] pByte) throws SocketException {
        try {
            if (this.socket == null)
                throw new SocketException("100");
            OutputStream outputStream = this.socket.getOutputStream();
            outputStream.write(pByte);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw new SocketException("Program exception");
        }
    }

    /**
     * Writes only the first pLenght bytes of pByte.
     */
    public void send(byte[] pByte, int pLenght) throws SocketException {
        try {
            if (this.socket == null)
                throw new SocketException("100");
            OutputStream outputStream = this.socket.getOutputStream();
            outputStream.write(pByte,0,pLenght);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            throw new SocketException("Program exception");
        }
    }
}
