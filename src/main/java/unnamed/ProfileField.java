package unnamed;

/**
 * One numbered field of a packet. Text travels as UTF-8, a byte as one byte, a number as four.
 */
public class ProfileField {

    public short id;
    public byte[] data;

    public ProfileField(short id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    public ProfileField(short id, String text) {
        this(id, toUtf8(text));
    }

    public ProfileField(short id, byte value) {
        this(id, new byte[] { value });
    }

    public ProfileField(short id, int value) {
        this(id, new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value });
    }

    public String getText() {
        try {
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return new String(data);
        }
    }

    /** A one-byte field is a byte, a two-byte one a short, a four-byte one an int. */
    public int getValue() {
        int v = 0;
        for (int i = 0; i < data.length; i++)
            v = (v << 8) | (data[i] & 0xff);
        if (data.length == 1)
            return (byte) v;
        if (data.length == 2)
            return (short) v;
        return v;
    }

    private static byte[] toUtf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (Exception e) {
            return text.getBytes();
        }
    }
}
