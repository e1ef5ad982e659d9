package CyriVel;

/**
 * Callback receiving status codes with messages, and progress values measured against a maximum.
 */
public interface StatusListener2 {

  public void onStatus(int status, String message);
  public void onProgress(long progress, int max);

}
