// Stand-in for the host's JCE helper: turns structs into bytes and back.
package tcs;

public class JceHelper {

    /**
     * Reads data into the template, or into template.newInit() when fresh is true. Null when
     * there is no data or it does not decode.
     */
    public static gu parse(byte[] data, gu template, boolean fresh) {
        if (data == null || template == null) {
            return null;
        }
        gu struct = fresh ? template.newInit() : template;
        try {
            struct.readFrom(new gs(data));
            return struct;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static byte[] toBytes(gu struct) {
        gt os = new gt();
        struct.writeTo(os);
        return os.toByteArray();
    }
}
