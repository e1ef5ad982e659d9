/*
 * Callback interface receiving integer status codes with messages and optional details.
 */
package CyriVel;

public interface StatusListener {
    public void notify(int status, String message);
    public void warn(int status, String message);
    public void notifyDetail(int status, String message, String detail);
}
