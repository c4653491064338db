/*
 * Checks that the level-select pages move between the unlocked chapters and stages and start the
 * chosen level, that settings flip sound and start or stop the menu track, and that help pages
 * wrap.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Level select, settings and help. */
public class MenuPagesTest {
    @Test
    public void levelSelectOffersUnlockedLevelsAndStartsChosenOne() {
        Phone p = new Phone().menu();
        p.set("bestStage", 4);
        p.press(-2, 53);
        Phone.sleep(300);
        p.press(-1);
        assertEquals(1, p.getInt("chapter"));
        p.press(-2);
        assertEquals(0, p.getInt("chapter"));
        // Down from chapter 0 gives chapter 1, and key 5 opens its stage list.
        p.press(-2, 53);
        Phone.sleep(300);
        // With bestStage 4, up from stage 0 in chapter 1 gives stage 1, so the choice wraps over
        // two stages.
        p.press(-1);
        assertEquals(1, p.getInt("stage"));
        p.press(-2);
        assertEquals(0, p.getInt("stage"));
        // Each right soft press goes back one page: from the stages to the chapters (page 1), then
        // to the menu (page 0).
        p.press(-7);
        assertEquals(1, p.getInt("menuPage"));
        p.press(-7);
        assertEquals(0, p.getInt("menuPage"));

        // The score set here must be reset to 0 when a level is started from the select pages.
        p.set("score", 70);
        p.press(53, -2, 53);
        Phone.sleep(300);
        p.press(-2, 53);
        p.await(30);
        assertEquals(1, p.getInt("chapter"));
        assertEquals(1, p.getInt("stage"));
        assertEquals(0, p.getInt("score"));
        // Chapter 1, stage 1 starts with 2700; the delta of 10 allows for ticks after the start.
        assertEquals(2700, p.getInt("timeLeft"), 10);
    }

    @Test
    public void settingsFlipSoundAndConfirmStartsOrStopsTrack() {
        Phone p = new Phone().menu();
        p.press(-2, -2, 53);
        assertEquals(2, p.getInt("menuPage"));
        // menu() left sound off, so flipping it and confirming turns it on and starts the track.
        p.press(-1, 53);
        assertEquals(0, p.getInt("menuPage"));
        assertEquals(Player.STARTED, ((Player) p.get("player")).getState());
        // Right flips sound back; on confirm the player is stopped, which leaves it PREFETCHED.
        p.press(53, -4, 53);
        assertFalse((Boolean) p.get("soundOn"));
        assertEquals(Player.PREFETCHED, ((Player) p.get("player")).getState());
        // Right soft leaves settings without confirming.
        p.press(53, -7);
        assertEquals(0, p.getInt("menuPage"));
    }

    @Test
    public void helpPagesWrapAndSoftKeyGoesBack() {
        Phone p = new Phone().menu();
        p.press(-2, -2, -2, -2, 53);
        assertEquals(4, p.getInt("menuPage"));
        // Up from page 0 wraps to page 3, and two downs from 3 wrap through 0 to 1, which fits
        // pages 0 to 3.
        p.press(-1);
        assertEquals(3, p.getInt("textPage"));
        p.press(-2, -2);
        assertEquals(1, p.getInt("textPage"));
        // Left soft returns to the menu and resets the help page to 0.
        p.press(-6);
        assertEquals(0, p.getInt("menuPage"));
        assertEquals(0, p.getInt("textPage"));
    }
}
