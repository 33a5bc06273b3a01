package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One protocol packet: a type and numbered fields. On the wire: the type (short), the number
 * of fields (short), then each field's id (short), length (int) and bytes.
 */
public class ChatRoom {

    public short type;
    private Vector fields = new Vector();

    public ChatRoom(short type) {
        this.type = type;
    }

    public void addField(ProfileField field) {
        fields.addElement(field);
    }

    public ProfileField find(short id) {
        for (int i = 0; i < fields.size(); i++) {
            ProfileField f = (ProfileField) fields.elementAt(i);
            if (f.id == id)
                return f;
        }
        return null;
    }

    /** The field's text, or null when the packet lacks it. */
    public String getField(short id) {
        ProfileField f = find(id);
        return f == null ? null : f.getText();
    }

    /** The field's number, or -1 when the packet lacks it. */
    public int getValue(short id) {
        ProfileField f = find(id);
        return f == null ? -1 : f.getValue();
    }

    /** Every field with this id, in order, as text. */
    public Vector getFields(short id) {
        Vector v = new Vector();
        for (int i = 0; i < fields.size(); i++) {
            ProfileField f = (ProfileField) fields.elementAt(i);
            if (f.id == id)
                v.addElement(f.getText());
        }
        return v;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeShort(type);
        out.writeShort(fields.size());
        for (int i = 0; i < fields.size(); i++) {
            ProfileField f = (ProfileField) fields.elementAt(i);
            out.writeShort(f.id);
            out.writeInt(f.data.length);
            out.write(f.data);
        }
    }

    public static ChatRoom read(DataInputStream in) throws IOException {
        ChatRoom p = new ChatRoom(in.readShort());
        int n = in.readUnsignedShort();
        for (int i = 0; i < n; i++) {
            short id = in.readShort();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            p.addField(new ProfileField(id, data));
        }
        return p;
    }
}
