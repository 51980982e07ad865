// Stand-in for the host's JCE output stream: each field is a head (tag and type) and its value.
package tcs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

public class gt {

    static final int INT = 0;
    static final int FLOAT = 1;
    static final int STRING = 2;
    static final int STRUCT_BEGIN = 3;
    static final int STRUCT_END = 4;
    static final int LIST = 5;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * A tag below 15 shares the head byte with the type; a larger tag follows in its own byte.
     */
    void head(int type, int tag) {
        if (tag < 15) {
            out.write((tag << 4) | type);
        } else {
            out.write(0xF0 | type);
            out.write(tag);
        }
    }

    private void writeInt(int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    public void a(int v, int tag) {
        head(INT, tag);
        writeInt(v);
    }

    public void a(float v, int tag) {
        head(FLOAT, tag);
        writeInt(Float.floatToIntBits(v));
    }

    public void c(String v, int tag) {
        byte[] bytes = v.getBytes(StandardCharsets.UTF_8);
        head(STRING, tag);
        writeInt(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    public void a(gu v, int tag) {
        head(STRUCT_BEGIN, tag);
        v.writeTo(this);
        head(STRUCT_END, 0);
    }

    /**
     * Each element is written as a struct under tag 0.
     */
    public void a(Collection<? extends gu> v, int tag) {
        head(LIST, tag);
        writeInt(v.size());
        for (gu item : v) {
            a(item, 0);
        }
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
