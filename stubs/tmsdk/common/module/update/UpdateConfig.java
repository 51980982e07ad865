// Stand-in for the host's update configuration: where its update files live and their names.
package tmsdk.common.module.update;

public class UpdateConfig {

    /**
     * Relative to the host's files directory.
     */
    public static final String UPDATE_FILE_DIR = "update";

    public static String getFileName(int fileId) {
        return fileId + ".dat";
    }
}
