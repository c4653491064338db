/*
 * Starts chapter 0, stage 2 from the select pages, solves it with 35 time left, and checks the
 * dialogue, the stored best stage, the tallied score and the move on to chapter 1, stage 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A stage cleared through the dialogue, the tally, and the chapter's end. */
public class StageClearTest {
    @Test
    public void thirdStageStoresBestTalliesTimeAndOpensNextChapter() throws Exception {
        Phone p = new Phone().menu();
        p.set("bestStage", 2);
        p.press(-2, 53, 53);
        Phone.sleep(300);
        // Up from stage 0 wraps to stage 2.
        p.press(-1, 53);
        p.await(30);
        assertEquals(2, p.getInt("stage"));
        p.set("timeLeft", 35);
        p.solve();
        p.await(45);
        p.press(53, 53);
        assertEquals(45, p.canvas.screenState);
        p.press(53);
        p.await(52);
        assertEquals(3, p.getInt("bestStage"));
        // The level store holds bestStage as a four-byte big-endian int.
        assertArrayEquals(new byte[] {0, 0, 0, 3}, Phone.record("level"));
        p.await(50);
        assertEquals(530, p.getInt("score"));
        p.await(55);
        p.await(30);
        assertEquals(1, p.getInt("chapter"));
        assertEquals(0, p.getInt("stage"));
    }
}
