import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The sound player over MMAPI: numbered sounds loaded from resources. A
 * player is made when its sound is played and let go when it is stopped or
 * comes to its end. Where the device cannot play, a sound stays silent.
 */
public class Scene implements PlayerListener {
    private Player[] players;
    private byte[][] sounds;
    private int[] loops;

    public Scene(int count) {
        players = new Player[count];
        sounds = new byte[count][];
        loops = new int[count];
    }

    /** Keeps sound index from resource resId (a WAV tune), to play loops times (-1 for ever); plays nothing. */
    public void setSound(int index, int resId, int loops, int unused) {
        try {
            // If the resource cannot be read, the sound stays null and play does nothing for it.
            sounds[index] = Resources.readBytes(resId);
        } catch (Throwable e) {
            sounds[index] = null;
        }
        this.loops[index] = loops;
    }

    /** Starts sound index unless it is already playing. */
    public void play(int index, int unused) {
        // A running sound is not restarted; stop or the end of the media clears its slot first.
        if (players[index] != null || sounds[index] == null)
            return;
        Player p = null;
        try {
            p = Manager.createPlayer(new ByteArrayInputStream(sounds[index]), "audio/x-wav");
            p.addPlayerListener(this);
            p.realize();
            // The loop count must be set before start; -1 loops for ever, and 0 is rejected.
            p.setLoopCount(loops[index]);
            p.prefetch();
            p.start();
            // The player is kept only once start succeeded; on any failure it is closed and the
            // slot stays empty.
            players[index] = p;
        } catch (Throwable e) {
            players[index] = null;
            if (p != null)
                p.close();
        }
    }

    /** A sound that came to its end lets its player go, so that play starts it again. */
    public void playerUpdate(Player player, String event, Object data) {
        for (int i = 0; i < players.length; i++) {
            if (players[i] == player && END_OF_MEDIA.equals(event))
                stop(i);
        }
    }

    /** Stops sound index and lets its player go. */
    public void stop(int index) {
        Player p = players[index];
        // Cleared before stopping, so even a stop or close that throws leaves the slot free for
        // play.
        players[index] = null;
        try {
            if (p != null) {
                p.stop();
                p.close();
            }
        } catch (Throwable e) {
        }
    }
}
