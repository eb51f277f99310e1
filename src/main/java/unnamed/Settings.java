/*
 * Keeps saved options, a saved game and a high score in static fields and maps them onto three
 * RecordCache records. onMiss sets defaults and a fresh buffer for a record, onHit reads its
 * fields through BitStream, and onStored writes them. The read and write orders of each record
 * must match exactly, or the fields shift.
 */
package unnamed;

public class Settings extends RecordCache
{
    public static int slotOne;
    public static int soundChoice;
    public static boolean noSavedGame;
    public static int level;
    public static int stage;
    public static int score;
    public static int lives;
    public static int coins;
    public static int time;
    public static int bonus;
    public static int highScore;

    public Settings() {
        // The cache is sized for three records before loadAll runs.
        RecordCache.initCache(3);
        this.loadAll();
    }

    @Override
    public void onMiss(final int n) {
        switch (n) {
            case 0: {
                // Record 0 gets an 8-byte buffer, with soundChoice defaulting to 1.
                RecordCache.cache[n] = new byte[8];
                Settings.slotOne = 0;
                Settings.soundChoice = 1;
                break;
            }
            case 1: {
                // Record 1 gets a 30-byte buffer, with every counter at 0 and noSavedGame true.
                RecordCache.cache[n] = new byte[30];
                Settings.bonus = 0;
                Settings.time = 0;
                Settings.coins = 0;
                Settings.lives = 0;
                Settings.score = 0;
                Settings.stage = 0;
                Settings.level = 0;
                Settings.noSavedGame = true;
                break;
            }
            case 2: {
                RecordCache.cache[n] = new byte[4];
                // highScore starts at -1 rather than 0.
                Settings.highScore = -1;
                break;
            }
        }
    }

    @Override
    public void onHit(final int n) {
        switch (n) {
            case 0: {
                Settings.slotOne = BitStream.readInt();
                Settings.soundChoice = BitStream.readInt();
                break;
            }
            case 1: {
                // One boolean followed by seven ints, in the same order onStored writes them.
                Settings.noSavedGame = BitStream.readBoolean();
                Settings.level = BitStream.readInt();
                Settings.stage = BitStream.readInt();
                Settings.score = BitStream.readInt();
                Settings.lives = BitStream.readInt();
                Settings.coins = BitStream.readInt();
                Settings.time = BitStream.readInt();
                Settings.bonus = BitStream.readInt();
                break;
            }
            case 2: {
                Settings.highScore = BitStream.readInt();
                break;
            }
        }
    }

    @Override
    public void onStored(final int n) {
        switch (n) {
            case 0: {
                BitStream.writeInt(Settings.slotOne);
                BitStream.writeInt(Settings.soundChoice);
                break;
            }
            case 1: {
                // Must stay in step with onHit's order for record 1.
                BitStream.writeBoolean(Settings.noSavedGame);
                BitStream.writeInt(Settings.level);
                BitStream.writeInt(Settings.stage);
                BitStream.writeInt(Settings.score);
                BitStream.writeInt(Settings.lives);
                BitStream.writeInt(Settings.coins);
                BitStream.writeInt(Settings.time);
                BitStream.writeInt(Settings.bonus);
                break;
            }
            case 2: {
                BitStream.writeInt(Settings.highScore);
                break;
            }
        }
    }
}
