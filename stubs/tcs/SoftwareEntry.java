// Stand-in for the host's software entry struct, one app of an update file's software list.
package tcs;

public final class SoftwareEntry extends gu {

    public String packageName = "";

    public gu newInit() {
        return new SoftwareEntry();
    }

    public void writeTo(gt os) {
        os.c(packageName, 0);
    }

    public void readFrom(gs is) {
        packageName = is.a(0, true);
    }
}
