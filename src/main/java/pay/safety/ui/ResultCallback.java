package pay.safety.ui;

/**
 * Reports whether an operation succeeded, with a type code for the result.
 */
public interface ResultCallback {
    void onResult(boolean success, int type);
}
