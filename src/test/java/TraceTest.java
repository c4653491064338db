import static org.junit.Assert.*;

import org.junit.Test;

/** The flow trace on boards that send a branch off the board or round a closed circuit. */
public class TraceTest {
    private static void assertPlayGoesOn(Phone p, int[][] cells) {
        for (int[] cell : cells) {
            p.rotateTo(cell[0], cell[1], cell[2]);
        }
        Phone.sleep(300); // the board is traced on the next tick
        int time = p.getInt("timeLeft");
        Phone.sleep(300);
        assertEquals(30, p.canvas.screenState);
        assertTrue(p.getInt("timeLeft") < time);
    }

    @Test
    public void branchSentBelowBoardIsDeadEnd() {
        assertPlayGoesOn(new Phone().menu().play(), new int[][] {
            {4,6,1},{3,10,1},{5,7,2},{8,6,1},{7,7,3},{7,10,1},{6,8,3},{4,5,3},{3,9,1},{5,6,1},{4,8,1},
            {8,5,3},{7,9,0},{6,7,0},{7,6,3},{6,10,2},{4,7,1},{3,11,3},{3,8,1},{5,5,0},{6,9,1},{7,8,1}});
    }

    @Test
    public void closedCircuitIsDeadEnd() {
        assertPlayGoesOn(new Phone().menu().play(), new int[][] {
            {8,8,3},{7,7,1},{8,7,0},{7,6,3},{8,6,1},{8,5,3},{7,8,2}});
    }

    @Test
    public void crossInColumnZeroSendsBranchToGoal() {
        Phone p = new Phone().menu().play();
        // Row 6 is a goal row; the cross sends its branch left out of the board there and its
        // other exit down to row 7, whose corner leads out of the board too.
        p.grid()[6][0] = new int[] {2, 2};
        p.grid()[7][0] = new int[] {1, 1};
        for (int[] cell : LevelData.solutionCells00) {
            if (cell[0] != 0 || cell[1] != 6) {
                p.grid()[cell[1]][cell[0]][1] = cell[2];
            }
        }
        p.await(45);
    }
}
