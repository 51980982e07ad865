// Stand-in for the host's generic result callback.
package tcs;

public interface ResultCallback<T> {
    void onResult(Object result);
}
