/*
 * Checks that left soft on the first screen, state 0, turns sound on and starts the menu track,
 * that right soft turns it off, and that right soft on the title screen in state 5 ends the
 * MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The sound prompt, the title's exit and the menu track. */
public class StartTest {
    @Test
    public void leftSoftTurnsSoundOnAndPlaysMenuTrack() {
        Phone p = new Phone();
        assertEquals(0, p.canvas.screenState);
        p.press(-6);
        p.await(5);
        assertEquals(Player.STARTED, ((Player) p.get("player")).getState());
    }

    @Test
    public void rightSoftTurnsSoundOff() {
        Phone p = new Phone();
        p.press(-7);
        p.await(5);
        assertFalse((Boolean) p.get("soundOn"));
        // With sound off the player is left PREFETCHED rather than started.
        assertEquals(Player.PREFETCHED, ((Player) p.get("player")).getState());
    }

    @Test
    public void rightSoftOnTitleDestroysMidlet() {
        Phone p = new Phone();
        p.press(-7);
        p.await(5);
        p.press(-7);
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to five seconds until the emulator's current MIDlet is no longer this one.
        while (MIDletBridge.getCurrentMIDlet() == p.midlet && System.currentTimeMillis() < end) {
            Phone.sleep(20);
        }
        assertNotSame(p.midlet, MIDletBridge.getCurrentMIDlet());
        // Exiting also clears the canvas's game thread field.
        assertNull(p.get("gameThread"));
    }
}
