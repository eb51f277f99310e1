package unnamed;

// The keys held down: the canvas sets bit k while game action k is pressed.
public class Controls
{
	public static final BitStream inputState = new BitStream();
}
