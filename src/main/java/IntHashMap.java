/**
 * Chained int-keyed lookup; masking the sign bit keeps negative keys in range, and a miss returns
 * null.
 */
public class IntHashMap
{
    private HashNode[] buckets = new HashNode[16];

    public Object get(int key) {
        HashNode[] tab = this.buckets;
        for (HashNode node = tab[(key & 0x7FFFFFFF) % tab.length]; node != null; node = node.next) {
            if (node.key == key)
                return node.value;
        }
        return null;
    }
    
}
