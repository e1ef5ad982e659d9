/*
 * Checked exception whose string form puts "Replication busy: " before the message.
 */
package CyriVel;

public class ReplicationBusyException extends Exception {

  public ReplicationBusyException(String message) {
    super(message);
  }

  public String toString() {
    return "Replication busy: " + this.getMessage();
  }
}
