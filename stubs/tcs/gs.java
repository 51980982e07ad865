// Stand-in for the host's JCE input stream: reads the tagged fields that gt writes, in tag order.
package tcs;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class gs {

    private final ByteBuffer in;

    public gs(byte[] data) {
        in = ByteBuffer.wrap(data);
    }

    /**
     * Moves to the field with the given tag and returns its type, skipping fields with smaller
     * tags. Stops before a larger tag or the end of the struct and returns -1 (a required field
     * throws instead).
     */
    private int seek(int tag, boolean required) {
        while (in.hasRemaining()) {
            int start = in.position();
            int head = in.get() & 0xFF;
            int type = head & 0x0F;
            int fieldTag = head >>> 4;
            if (fieldTag == 15) {
                fieldTag = in.get() & 0xFF;
            }
            if (type == gt.STRUCT_END || fieldTag > tag) {
                in.position(start);
                break;
            }
            if (fieldTag == tag) {
                return type;
            }
            skip(type);
        }
        if (required) {
            throw new IllegalStateException("required field " + tag + " is missing");
        }
        return -1;
    }

    private void skip(int type) {
        switch (type) {
            case gt.INT:
            case gt.FLOAT:
                in.getInt();
                break;
            case gt.STRING:
                in.position(in.position() + in.getInt());
                break;
            case gt.STRUCT_BEGIN:
                skipToStructEnd();
                break;
            case gt.LIST:
                int count = in.getInt();
                for (int i = 0; i < count; i++) {
                    in.get();
                    skipToStructEnd();
                }
                break;
            default:
                throw new IllegalStateException("unknown field type " + type);
        }
    }

    private void skipToStructEnd() {
        while (true) {
            int head = in.get() & 0xFF;
            if ((head >>> 4) == 15) {
                in.get();
            }
            if ((head & 0x0F) == gt.STRUCT_END) {
                return;
            }
            skip(head & 0x0F);
        }
    }

    private static void check(int type, int expected) {
        if (type != expected) {
            throw new IllegalStateException("field type " + type + ", expected " + expected);
        }
    }

    public int a(int def, int tag, boolean required) {
        int type = seek(tag, required);
        if (type < 0) {
            return def;
        }
        check(type, gt.INT);
        return in.getInt();
    }

    public float a(float def, int tag, boolean required) {
        int type = seek(tag, required);
        if (type < 0) {
            return def;
        }
        check(type, gt.FLOAT);
        return Float.intBitsToFloat(in.getInt());
    }

    public String a(int tag, boolean required) {
        int type = seek(tag, required);
        if (type < 0) {
            return null;
        }
        check(type, gt.STRING);
        byte[] bytes = new byte[in.getInt()];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Reads the struct into a new instance from template.newInit(); null when it is missing.
     */
    public gu b(gu template, int tag, boolean required) {
        int type = seek(tag, required);
        if (type < 0) {
            return null;
        }
        check(type, gt.STRUCT_BEGIN);
        gu struct = template.newInit();
        struct.readFrom(this);
        skipToStructEnd();
        return struct;
    }

    /**
     * The template list holds one struct that gives the type of the elements.
     */
    public <T extends gu> ArrayList<T> a(ArrayList<T> template, int tag, boolean required) {
        int type = seek(tag, required);
        if (type < 0) {
            return null;
        }
        check(type, gt.LIST);
        int count = in.getInt();
        ArrayList<T> list = new ArrayList<T>(count);
        for (int i = 0; i < count; i++) {
            list.add((T) b(template.get(0), 0, true));
        }
        return list;
    }
}
