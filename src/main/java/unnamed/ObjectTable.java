/*
 * Finds objects by int key in a chained hash table and returns null when the key is absent; the
 * sign bit is masked off so negative keys still map to a bucket.
 */
package unnamed;

public class ObjectTable {
  
  private Entry[] buckets = new Entry[16];

  public Object get(int key) {
    Entry[] buckets = this.buckets;
    Entry current = buckets[(key & 0x7FFFFFFF) % buckets.length];
    while (current != null) {
      if (current.key == key) {
        return current.value;
      }
      current = current.next;
    }
    return null;
  }

}
