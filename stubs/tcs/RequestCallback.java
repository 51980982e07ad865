// Stand-in for the host's network request callback.
package tcs;

public interface RequestCallback {
    void onFinish(int actionId, int statusCode, int msgId, int param2, DataStruct content);
}
