package unnamed;

// A key that touch regions press: its state across the pointers.
public class Handler
{
	public boolean pressed;
	public boolean released;
	public boolean held;
	public byte key;
	public boolean[] pressedBy;
}
