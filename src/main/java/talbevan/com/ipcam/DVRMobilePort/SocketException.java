/*
 * Checked exception used across the package; it extends Throwable directly, so callers must
 * declare or catch it.
 */
package talbevan.com.ipcam.DVRMobilePort;

public class SocketException extends Throwable {
    private static final long serialVersionUID = -6550979006891410512L;
    /**
     * Kept here and returned by getMessage in place of Throwable's own message.
     */
    private String message;

    public SocketException(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }
}
