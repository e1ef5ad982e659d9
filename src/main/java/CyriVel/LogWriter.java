/*
 * Declares the logging calls an implementation must provide: a message with a numeric level, a
 * calling method's name, or both.
 */
package CyriVel;

public interface LogWriter
{
    public void log(int level, String message);
    public void logWithSource(String method, String message, int level);
    public void logDetailed(String method, String message, int level);
    public void info(String method, String message);
    public void warn(String method, String message);
}
