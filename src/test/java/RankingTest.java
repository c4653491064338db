/*
 * Checks name entry after game over, where OK saves non-blank names and Back saves nothing, checks
 * that the ranking page shows stored entries, and checks how add orders entries and drops the
 * lowest.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Name entry into the ranking, and the ranking screen. */
public class RankingTest {
    /**
     * Runs a game out of time with the given score and confirms the game-over screen with key 5 to
     * reach name entry, state 80.
     */
    private static void gameOverWithScore(Phone p, int score) {
        p.play();
        p.set("score", score);
        p.set("timeLeft", 0);
        p.await(40);
        p.press(53);
        p.await(80);
    }

    /**
     * Calls the canvas's command handler with the form, as the form would when the command is
     * chosen.
     */
    private static void command(Phone p, String name) {
        p.canvas.commandAction((Command) p.get(name), (Form) p.get("nameForm"));
    }

    @Test
    public void nameEntrySavesOnOkIgnoresBlankAndBackSavesNothing() {
        Phone p = new Phone().menu();
        gameOverWithScore(p, 120);
        TextField field = (TextField) p.get("nameField");
        // A name made only of spaces is refused, and entry stays open.
        field.setString("  ");
        command(p, "okCommand");
        assertEquals(80, p.canvas.screenState);
        field.setString("Ann");
        command(p, "okCommand");
        p.await(60);
        // After OK the canvas is shown again in place of the form.
        assertSame(p.canvas, p.awaitShown(GameCanvas.class));

        gameOverWithScore(p, 300);
        // Back leaves without adding 300, so Ann's 120 stays first and the second entry keeps the
        // score of 0 from the empty store.
        command(p, "backCommand");
        p.await(60);
        RankingRecords records = (RankingRecords) p.get("records");
        assertEquals("Ann", records.names[0]);
        assertEquals(120, records.scores[0]);
        assertEquals(0, records.scores[1]);
    }

    @Test
    public void menuEntryFourShowsRankingUntilRightSoft() {
        Phone p = new Phone();
        // The entry is saved and the store closed before the menu opens, so the canvas gets it
        // from the store.
        RankingRecords stored = new RankingRecords();
        stored.add("Bo", 50);
        stored.save();
        stored.close();
        p.menu();
        p.press(-2, -2, -2, 53);
        assertEquals(3, p.getInt("menuPage"));
        RankingRecords shown = (RankingRecords) p.get("records");
        assertEquals("Bo", shown.names[0]);
        assertEquals(50, shown.scores[0]);
        Phone.sleep(200); // a frame of the ranking is drawn
        p.press(-7);
        assertEquals(0, p.getInt("menuPage"));
    }

    @Test
    public void addPlacesByScoreAndDropsTheLast() {
        // The emulator is started first so that the record store has its in-memory backing.
        new Phone();
        RankingRecords r = new RankingRecords();
        for (int i = 0; i < 10; i++) {
            // Scores 10 to 100 arrive in rising order, so each goes to the top and n9 with 100
            // ends first.
            r.add("n" + i, (i + 1) * 10);
        }
        // 55 goes below 100 to 60, at index 5, and pushes 10 off the end, so 20 is last.
        r.add("mid", 55);
        assertEquals("n9", r.names[0]);
        assertEquals("mid", r.names[5]);
        assertEquals(20, r.scores[9]);
        // Neither a tie with the lowest score, 20, nor 5 finds a place among ten scores of 20 or
        // more, so both are dropped.
        r.add("tie", 20);
        r.add("low", 5);
        assertEquals("n1", r.names[9]);
        assertEquals(20, r.scores[9]);
    }
}
