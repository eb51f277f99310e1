package unnamed;

// One entry of an ObjectTable bucket.
public class Entry
{
	public int key;
	public Object value;
	public Entry next;
}
