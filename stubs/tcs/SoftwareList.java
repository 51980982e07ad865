// Stand-in for the host's software list struct (update file 40281 holds the pay apps in one).
package tcs;

import java.util.ArrayList;

public final class SoftwareList extends gu {

    static ArrayList<SoftwareEntry> softwaresTemplate = new ArrayList<SoftwareEntry>();

    static {
        softwaresTemplate.add(new SoftwareEntry());
    }

    public ArrayList<SoftwareEntry> softwares = null;

    public gu newInit() {
        return new SoftwareList();
    }

    public void writeTo(gt os) {
        if (softwares != null) {
            os.a(softwares, 0);
        }
    }

    public void readFrom(gs is) {
        softwares = is.a(softwaresTemplate, 0, false);
    }
}
