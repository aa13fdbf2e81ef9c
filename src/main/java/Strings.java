import java.io.DataInputStream;
import java.util.Vector;

/** One language's string table: UTF-8 texts, each ended by a zero byte, in id order. */
public class Strings {
    private String[] texts;

    public Strings(DataInputStream in, int size) {
        byte[] data = new byte[size];
        Vector list = new Vector();
        try {
            in.readFully(data);
            int start = 0;
            for (int i = 0; i < size; i++) {
                if (data[i] == 0) {
                    list.addElement(new String(data, start, i - start, "UTF-8"));
                    start = i + 1;
                }
            }
        } catch (Exception e) {
        }
        texts = new String[list.size()];
        list.copyInto(texts);
    }

    public String getString(int id) {
        return texts[id];
    }
}
