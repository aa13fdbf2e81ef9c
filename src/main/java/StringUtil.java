public class StringUtil {

    /** The last index of ch in str from from up to and including to; -1 when absent. */
    public static int lastIndexOfChar(String str, char ch, int from, int to) {
        for (int i = to; i >= from; i--) {
            if (str.charAt(i) == ch)
                return i;
        }
        return -1;
    }
}
