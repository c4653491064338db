/*
 * Stand-in for the game's SMS billing client, which is not rebuilt here. Every load answers
 * unpaid; only a test's own call to setPaid can change that.
 */
public class LevelLoader {
    private static boolean paid = false;

    public LevelLoader(GameMid midlet, String resource) {
    }

    /** Answers whether the paid message for this part went through. */
    public boolean load(int part, boolean confirm) {
        return paid;
    }

    /** For tests only. */
    static void setPaid(boolean value) {
        paid = value;
    }
}
