/**
 * Keeps the player's settings and per-level progress in memory and mirrors them in record 0 of the
 * host's storage. The constructor fills in defaults, then either writes them out when no record
 * exists or replaces them by reading the record. load and save walk the fields in the same fixed
 * order through the shared GameCanvas read and write cursors, so a field added to one must be
 * added to the other at the same position. Each mutator ends by calling save, so every change is
 * written at once, and setLanguage and setMusic also copy the value into the owning ScreenManager.
 */
public class GameData extends BaseScreen {

    public int language;
    public boolean music;

    public int lastLevel;
    public boolean hasIntro;

    public int[] stars;

    public boolean[][] stageFlags;

    private ScreenManager owner;
    private byte[] recordBuf;

    public GameData(ScreenManager owner) {
        this.owner = owner;
        language = 0;
        music = false;

        lastLevel = -1;
        hasIntro = true;

        stars = new int[5];
        for(int i=0; i<5; i++) {
            stars[i] = -1;
        }

        // One row per level 1 to 5; column 0 is the locked flag, true at start, and columns 1 to 5
        // are earned star flags, false at start.
        stageFlags = new boolean[5][6];
        for(int i=0; i<5; i++) {
            for(int j=0; j<6; j++) {
                if(j != 0) {
                    stageFlags[i][j] = false;
                } else {
                    stageFlags[i][j] = true;
                }
            }
        }

        // A missing record means a first run: the defaults above are written so that later loads
        // find a full record.
        recordBuf = owner.host.readRecord(0);
        if(recordBuf == null) save();
        else load();
    }

    public void load() {
        recordBuf = owner.host.readRecord(0);

        // The GameCanvas read cursor is static and shared, so it is pointed at this record and
        // reset to its start before the reads.
        GameCanvas.recordBytes = recordBuf;
        GameCanvas.recordPos = 0;

        language = GameCanvas.readInt();
        music = GameCanvas.readBoolean();
        lastLevel = GameCanvas.readInt();
        hasIntro = GameCanvas.readBoolean();

        for(int i=0; i<stars.length; i++)
            stars[i] = GameCanvas.readInt();

        for(int i=0; i<stageFlags.length; i++) {
            for(int j=0; j<stageFlags[i].length; j++) {
                stageFlags[i][j] = GameCanvas.readBoolean();
            }
        }
    }

    public void save() {
        byte[] buffer = new byte[60];

        GameCanvas.writeBuffer = buffer;
        GameCanvas.writePos = 0;

        // record layout: language, music, lastLevel, hasIntro, stars, stage flags
        GameCanvas.writeInt(language);
        GameCanvas.writeBoolean(music);

        GameCanvas.writeInt(lastLevel);
        GameCanvas.writeBoolean(hasIntro);

        for(int i=0; i<stars.length; i++)
            GameCanvas.writeInt(stars[i]);

        for(int i=0; i<stageFlags.length; i++) {
            for(int j=0; j<stageFlags[i].length; j++) {
                GameCanvas.writeBoolean(stageFlags[i][j]);
            }
        }

        owner.host.writeRecord(0, buffer);
    }

    public void setLanguage(int language) {
        this.owner.language = language;
        this.language = language;
        save();
    }

    public void setMusic(boolean music) {
        this.owner.music = music;
        this.music = music;
        save();
    }

    public boolean isMusic() {
        return music;
    }

    /**
     * Level is 1-based and level 6 is handled apart, clearing hasIntro instead of a row; for
     * example clearStage(3) sets stageFlags[2][0] false, unlocking level 3.
     */
    public void clearStage(int level) {
        if(level != 6)
            stageFlags[level -1][0] = false;
        else
            hasIntro = false;

        save();
    }

    public boolean isStageFlag(int level, int index) {
        if(level != 6)
             return stageFlags[level -1][index];
        else
            return false;
    }

    public boolean isStageLocked(int level) {
        return stageFlags[level -1][0];
    }

    /**
     * Each star flag becomes its old value OR the new result, so a star once earned is never
     * cleared; for example old false with star[2] true sets column 3 true. star must hold at least
     * five entries.
     */
    public void updateStage(int level, boolean[] star) {
        if(level == 6) return;

        if(!stageFlags[level -1][1] && star[0] == false)
            stageFlags[level -1][1] = false;
        else
            stageFlags[level -1][1] = true;

        if(!stageFlags[level -1][2] && star[1] == false)
            stageFlags[level -1][2] = false;
        else
            stageFlags[level -1][2] = true;

        if(!stageFlags[level -1][3] && star[2] == false)
            stageFlags[level -1][3] = false;
        else
            stageFlags[level -1][3] = true;       

        if(!stageFlags[level -1][4] && star[3] == false)
            stageFlags[level -1][4] = false;
        else
            stageFlags[level -1][4] = true;
            
        if(!stageFlags[level -1][5] && star[4] == false)
            stageFlags[level -1][5] = false;
        else
            stageFlags[level -1][5] = true;

        save();
    }
}
