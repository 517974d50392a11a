/*
 * Plays one MIDI resource, created on the first ensureLoaded call. play starts it only while
 * playing is true; otherwise it releases the player, so ensureLoaded must run again before the
 * next play.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer
{
	public Player player;
	public VolumeControl volumeControl;
	public boolean playing;
	public int volumeLevel = 2;

	public MusicPlayer()
	{
	}

	private void loadTrack(String path, int loops)
	{
		try
		{
			player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
			player.realize();
			player.prefetch();
			player.setLoopCount(loops);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void ensureLoaded()
	{
		if (null == player)
		{
			// A loop count of -1 repeats the track indefinitely.
			loadTrack("/Music/0.mid", -1);
			if (null != player)
				volumeControl = (VolumeControl) player.getControl("VolumeControl");
		}
	}

	public final void play()
	{
		if (null != player)
		{
			if (playing)
			{

				try
				{
					// VolumeControl levels run 0..100: the default volumeLevel 2 gives 100, and 1
					// gives 50. A MediaException from start is ignored.
					volumeControl.setLevel(50*volumeLevel);
					player.start();
				}
				catch (MediaException ex)
				{
				}
			}
			else
			{
				release();
			}
		}
	}

	public final void release()
	{
		if (null != player)
		{
			player.close();
			player = null;
			volumeControl = null;
			System.gc();
		}
	}
}
