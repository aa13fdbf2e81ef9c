/** A bucket entry of IntHashMap. */
public class HashNode {
    public int key;
    public Object value;
    public HashNode next;
}
