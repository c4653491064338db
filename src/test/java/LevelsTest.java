/*
 * Plays all nine levels in one run, solving each board and stepping through the following screens
 * with key 5 until state 80 is reached; chapter is level / 3 and stage is level % 3, so level 5 is
 * chapter 1, stage 2.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Each of the nine levels is won by its LevelData solution, one after another. */
public class LevelsTest {
    @Test
    public void everyLevelIsWonBySolutionThroughToNameEntry() {
        Phone p = new Phone().menu().play();
        for (int level = 0; level < 9; level++) {
            p.await(30);
            assertEquals(level / 3, p.getInt("chapter"));
            assertEquals(level % 3, p.getInt("stage"));
            p.solve();
            p.await(45);
            // Key 5 is pressed for as long as state 45 lasts, since it may take several presses.
            while (p.canvas.screenState == 45) {
                p.press(53);
            }
            p.await(52);
            p.press(53);
            // Only the last stage of a chapter, where level % 3 is 2, passes through states 50 and
            // 55.
            if (level % 3 == 2) {
                p.await(50);
                p.press(53);
                p.await(55);
                p.press(53);
            }
        }
        p.await(80);
    }
}
