/*
 * Checks how the cursor wraps over the open cells of the board, that rotation cycles per piece
 * kind, that the timer runs, that the time, clear and solution items work, and that play pauses
 * with right soft or when the canvas is hidden.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The cursor, rotation, timer, items and pause in play. */
public class PlayTest {
    private static void assertCursor(Phone p, int col, int row) {
        assertEquals(col, p.getInt("cursorCol"));
        assertEquals(row, p.getInt("cursorRow"));
    }

    @Test
    public void cursorWrapsByColumnAndRowAndKeyRotatesPiece() {
        Phone p = new Phone().menu().play();
        // Left and right wrap within the open cells of the row, up and down within those of the
        // column: column 9 wraps between rows 7 and 11, and row 4 between columns 0 and 5.
        p.press(-1);
        assertCursor(p, 0, 11);
        p.press(-3);
        assertCursor(p, 9, 11);
        p.press(-2);
        assertCursor(p, 9, 7);
        p.press(-1);
        assertCursor(p, 9, 11);
        p.press(-3, -2);
        assertCursor(p, 8, 5);
        p.press(-1);
        assertCursor(p, 8, 11);
        p.press(-2, -4);
        assertCursor(p, 0, 5);
        p.press(-3);
        assertCursor(p, 8, 5);
        p.press(-4, -1, -3);
        assertCursor(p, 5, 4);
        p.press(-4);
        assertCursor(p, 0, 4);
        p.press(53); // corner piece, rotation 1
        // The grid is indexed by row, then column, then 0 for the piece value and 1 for the
        // rotation; one press turns 1 into 2.
        assertEquals(2, p.grid()[4][0][1]);
        p.press(-1, -1, -1, 53); // straight piece, rotation 1
        // The straight piece goes from 1 back to 0, so it has two rotations.
        assertEquals(0, p.grid()[1][0][1]);
        p.rotateTo(0, 4, 3);
        p.press(53);
        // From 3 the corner wraps to 0, so corners cycle through four rotations.
        assertEquals(0, p.grid()[4][0][1]);
        int time = p.getInt("timeLeft");
        Phone.sleep(300);
        assertTrue(p.getInt("timeLeft") < time);
    }

    @Test
    public void itemsAddTimeClearPipesAndShowSolution() {
        Phone p = new Phone().menu().play();
        p.set("timeItemCount", 1);
        p.set("clearItemCount", 2);
        p.set("solutionItemCount", 1);
        // Key 1 makes key 5 use an item; the first use draws on the time items.
        p.press(49);
        int time = p.getInt("timeLeft");
        p.press(53);
        // A time item adds at least 290, with ticks in between allowed for.
        assertTrue(p.getInt("timeLeft") >= time + 290);
        time = p.getInt("timeLeft");
        p.press(53); // none left
        // With the count at 0 the key adds nothing, so time can only have fallen.
        assertTrue(p.getInt("timeLeft") <= time);

        // Right then key 5 uses the next item, the clear item.
        p.press(-4, 53);
        int[][] cleared = LevelData.clearableCells00;
        // The first clear item sets two of the first seven listed cells to 4 and none of the next
        // seven; the second use does the same for cells 7 to 13.
        assertEquals(2, countCleared(p, cleared, 0));
        assertEquals(0, countCleared(p, cleared, 7));
        p.press(53);
        assertEquals(2, countCleared(p, cleared, 7));

        p.press(-4, 53);
        assertTrue((Boolean) p.get("showingSolution"));
        // The solution shows for less than 4.5 seconds, and its item count ends at 0.
        Phone.sleep(4500);
        assertFalse((Boolean) p.get("showingSolution"));
        assertEquals(0, p.getInt("solutionItemCount"));

        p.solve();
        p.await(45);
    }

    /**
     * List cells hold the column first, then the row, so they are swapped when indexing the grid;
     * a cell counts when its piece value is 4.
     */
    private static int countCleared(Phone p, int[][] cells, int from) {
        int count = 0;
        for (int i = from; i < from + 7; i++) {
            if (p.grid()[cells[i][1]][cells[i][0]][0] == 4) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void rightSoftOrHidingPausesUntilRightSoft() {
        Phone p = new Phone().menu().play();
        p.press(-7);
        // In state 70 the timer holds still across 300 ms.
        assertEquals(70, p.canvas.screenState);
        int time = p.getInt("timeLeft");
        Phone.sleep(300);
        assertEquals(time, p.getInt("timeLeft"));
        p.press(-7);
        assertEquals(30, p.canvas.screenState);
        Phone.sleep(300);
        assertTrue(p.getInt("timeLeft") < time);

        // Showing another screen hides the canvas, and that pauses play just as right soft does.
        p.midlet.display.setCurrent(new javax.microedition.lcdui.Form("call"));
        p.await(70);
        p.midlet.display.setCurrent(p.canvas);
        // Showing the canvas again does not resume play; only right soft does.
        Phone.sleep(300);
        assertEquals(70, p.canvas.screenState);
    }
}
