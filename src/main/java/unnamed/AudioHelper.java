package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The sound player. The data are sound resource ids; a track lists data by index and plays the first.
// A track with no data plays nothing, and where no player can be made the game goes on silent.
public class AudioHelper
{
	private static int[] data;
	private static int[][] tracks;
	private static boolean enabled;
	private static int selected;
	private static Player player;

	public static void setData(int[] ids)
	{
		data = ids;
	}

	public static void setTracks(int[][] list)
	{
		tracks = list;
	}

	public static void setEnabled(boolean on)
	{
		enabled = on;
	}

	public static void select(int track)
	{
		selected = track;
	}

	public static void play()
	{
		// Stops first, so at most one player exists, and a failed or empty play still silences the
		// last one.
		stop();
		if (!enabled || tracks == null || selected >= tracks.length || tracks[selected].length == 0)
		{
			return;
		}
		try
		{
			// Only the first entry of the selected track is played. It is an index into data.
			byte[] sound = ResourceLoader.getBytes(data[tracks[selected][0]]);
			player = Manager.createPlayer(new ByteArrayInputStream(sound), "audio/x-wav");
			player.start();
		}
		catch (Exception silent)
		{
			// Closes a player that was made but failed to start, leaving the game silent.
			stop();
		}
	}

	public static void playTrack(int track)
	{
		select(track);
		play();
	}

	public static void stop()
	{
		if (player != null)
		{
			player.close();
			player = null;
		}
	}
}
