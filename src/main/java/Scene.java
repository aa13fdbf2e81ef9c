import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The sound player over MMAPI: numbered sounds loaded from resources. Where
 * the device cannot play, a sound stays silent.
 */
public class Scene {
    private Player[] players;

    public Scene(int count) {
        players = new Player[count];
    }

    /** Loads sound index from resource resId (a WAV tune), to play loops times (-1 for ever). */
    public void setViewport(int index, int resId, int loops, int unused) {
        try {
            byte[] data = Resources.readBytes(resId);
            Player p = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            p.realize();
            p.setLoopCount(loops);
            p.prefetch();
            players[index] = p;
        } catch (Throwable e) {
            players[index] = null;
        }
    }

    public void play(int index, int unused) {
        try {
            if (players[index] != null)
                players[index].start();
        } catch (Throwable e) {
        }
    }

    public void stop(int index) {
        try {
            if (players[index] != null)
                players[index].stop();
        } catch (Throwable e) {
        }
    }
}
