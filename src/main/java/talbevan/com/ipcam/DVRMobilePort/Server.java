/*
 * Plain holder of a server's address, credentials and channel number; toString shows only ip and
 * port, leaving the credentials out.
 */
package talbevan.com.ipcam.DVRMobilePort;

public class Server {
    public String ip;
    public int port;
    public String username;
    public String password;
    public int channel;
    @Override
    public String toString() {
        return "ip = "+ip+" port = " + port;
    }
}
