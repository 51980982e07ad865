// Stand-in for the host's download state of the component the SMS page offers to download.
package tcs;

public class DownloadState {

    public static boolean pending = false;

    public static boolean needsDownload() {
        return pending;
    }
}
