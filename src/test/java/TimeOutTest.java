/*
 * Runs the timer out twice: with score 0 the game-over screen leads back to the menu, and with
 * score 10 it leads to name entry, whose form must then be shown.
 */
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** The timer running out. */
public class TimeOutTest {
    @Test
    public void gameOverLeadsToMenuWithoutScoreAndNameEntryWithOne() {
        Phone p = new Phone().menu().play();
        p.set("timeLeft", 0);
        p.await(40);
        p.press(53);
        p.await(60);

        p.play();
        p.set("score", 10);
        p.set("timeLeft", 0);
        p.await(40);
        p.press(53);
        p.await(80);
        p.awaitShown(Form.class);
    }
}
