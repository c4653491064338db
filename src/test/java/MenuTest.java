/*
 * Checks how the main-menu cursor wraps with and without a game to continue, that a new game
 * starts chapter 0, stage 0 behind the controls overlay, and that leaving play with left soft
 * keeps the board and item counts for Continue.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The main menu, a new game, and leaving play for the menu and back. */
public class MenuTest {
    @Test
    public void entriesWrapOverOneToSixWithoutAGameToContinue() {
        Phone p = new Phone().menu();
        assertEquals(1, p.canvas.menuIndex);
        p.press(-1);
        assertEquals(6, p.canvas.menuIndex);
        p.press(-2);
        assertEquals(1, p.canvas.menuIndex);
    }

    @Test
    public void newGameShowsControlsThenPlaysFirstStage() {
        Phone p = new Phone().menu();
        p.press(53);
        p.await(20);
        assertEquals(0, p.getInt("chapter"));
        assertEquals(0, p.getInt("stage"));
        // Asserted exactly, so the timer must not tick while state 20 shows.
        assertEquals(3000, p.getInt("timeLeft"));
        // Key 1 does not leave the overlay; the fire key does.
        p.press(49);
        assertEquals(20, p.canvas.screenState);
        p.press(-5);
        assertEquals(30, p.canvas.screenState);
    }

    @Test
    public void leftSoftKeepsGameForContinue() {
        Phone p = new Phone().menu().play();
        // The rotated piece at column 2, row 3 and the zeroed clear items mark the game, so
        // continuing must bring both back.
        p.rotateTo(2, 3, 0);
        p.set("clearItemCount", 0);
        p.press(-6);
        p.await(60);
        // With a game kept, the menu starts at entry 0 and the wrap covers 0 to 6.
        assertEquals(0, p.canvas.menuIndex);
        p.press(-1);
        assertEquals(6, p.canvas.menuIndex);
        p.press(-2);
        assertEquals(0, p.canvas.menuIndex);
        int time = p.getInt("timeLeft");
        p.press(53);
        p.await(30);
        assertEquals(0, p.grid()[3][2][1]);
        assertEquals(0, p.getInt("clearItemCount"));
        // While the menu was shown, time may have dropped by less than 20, but it must never rise.
        assertTrue(p.getInt("timeLeft") <= time && p.getInt("timeLeft") > time - 20);
    }
}
