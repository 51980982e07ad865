package pay.safety.ui;

/**
 * Collection of small callback interfaces.
 */
public interface Callbacks {

    /**
     * Callback invoked when an action is triggered.
     */
    public interface ActionCallback {
        void onAction();
    }

    /**
     * Callback that takes an integer value and returns a boolean result.
     */
    public interface BoolIntCallback {
        /**
         * The meaning of the value and of the result is up to the implementer.
         */
        boolean onCheck(int value);
    }
}
