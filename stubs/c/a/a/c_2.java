/*
 * Stand-in for the ACS BLE reader SDK (not available): the reader base with its listener
 * interfaces, one method each.
 */
package c.a.a;

public abstract class c_2 {

    /** ATR available. */
    public interface a {
        void a(byte[] atr, int errorCode);
    }

    /** Authentication complete. */
    public interface b_2 {
        void d(int result);
    }

    /** Card power-off complete. */
    public interface c_3 {
        void a(int errorCode);
    }

    /** Card status available. */
    public interface d_2 {
        void b(int cardStatus, int errorCode);
    }

    /** Card status changed: 1 absent, 2 present, 3 powered, 255 power saving. */
    public interface e_2 {
        void b(int cardStatus);
    }

    /** Device information available. */
    public interface f_2 {
        void a(int property, Object data, int gattStatus);
    }

    /** Notifications enabled. */
    public interface g_2 {
        void c(int gattStatus);
    }

    /** Escape response available. */
    public interface h_2 {
        void b(byte[] response, int errorCode);
    }

    /** Response APDU available. */
    public interface i_2 {
        void c(byte[] response, int errorCode);
    }

    a atr;
    b_2 authentication;
    c_3 powerOff;
    d_2 status;
    e_2 statusChange;
    f_2 deviceInfo;
    g_2 notifications;
    h_2 escape;
    i_2 response;

    public void a(a listener) {
        atr = listener;
    }

    public void a(b_2 listener) {
        authentication = listener;
    }

    public void a(c_3 listener) {
        powerOff = listener;
    }

    public void a(d_2 listener) {
        status = listener;
    }

    public void a(e_2 listener) {
        statusChange = listener;
    }

    public void a(f_2 listener) {
        deviceInfo = listener;
    }

    public void a(g_2 listener) {
        notifications = listener;
    }

    public void a(h_2 listener) {
        escape = listener;
    }

    public void a(i_2 listener) {
        response = listener;
    }
}
