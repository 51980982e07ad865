// Stand-in for the host's reader of its update files (JCE-encoded structs).
package tmsdk.common.internal.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import tcs.JceHelper;
import tcs.SoftwareEntry;
import tcs.SoftwareList;
import tcs.gu;

public class JceFileUtil {

    /**
     * Reads files/dir/fileName into the template; null when it is missing or does not decode.
     */
    public static gu readJce(Context context, String dir, String fileName, gu template) {
        File file = new File(new File(context.getFilesDir(), dir), fileName);
        try {
            if (!file.exists()) {
                install(file, fileName);
            }
            return JceHelper.parse(Files.readAllBytes(file.toPath()), template, false);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The host ships its update files with the program. The one shipped here is the pay-app list
     * (40281.dat): the resource "/update/40281.txt", one package name a line, encoded as a
     * SoftwareList.
     */
    private static void install(File file, String fileName) throws IOException {
        InputStream in = JceFileUtil.class.getResourceAsStream("/update/" + fileName.replace(".dat", ".txt"));
        if (in == null) {
            return;
        }
        SoftwareList list = new SoftwareList();
        list.softwares = new ArrayList<SoftwareEntry>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    SoftwareEntry entry = new SoftwareEntry();
                    entry.packageName = line;
                    list.softwares.add(entry);
                }
            }
        }
        FileUtil.writeBytes(file.getPath(), JceHelper.toBytes(list));
    }
}
