/*
 * Receives a signal that some work has finished; it carries no result.
 */
package pay.safety.ui;

public interface DoneCallback {
    void onDone();
}
