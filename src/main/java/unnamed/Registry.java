package unnamed;

// The saved settings, loaded once at the start.
public class Registry
{
	/**
	 * The record cache the settings are read from and written back to.
	 */
	public static RecordCache store;
}
