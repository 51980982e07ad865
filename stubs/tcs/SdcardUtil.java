// Stand-in for the host's external storage helper.
package tcs;

import android.os.Environment;

import java.io.File;

public class SdcardUtil {

    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }
}
