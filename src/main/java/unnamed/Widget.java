package unnamed;

// Something drawn that has a size under each transform: sprites, their frames and hit boxes.
public abstract class Widget
{
	public abstract int getWidth(int flags);

	public abstract int getHeight(int flags);
}
