import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts GameMid in MicroEmulator without a window and works the canvas as the phone does. */
final class Phone {
    final GameMid midlet;
    final GameCanvas canvas;

    Phone() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMid"});
        midlet = (GameMid) MIDletBridge.getCurrentMIDlet();
        canvas = (GameCanvas) awaitShown(GameCanvas.class);
    }

    /** Pays through the billing stand-in and opens the main menu, sound off. */
    Phone menu() {
        LevelLoader.setPaid(true);
        press(-7);
        await(5);
        press(53);
        await(60);
        LevelLoader.setPaid(false);
        return this;
    }

    /** From the menu, starts a new game and leaves the controls overlay. */
    Phone play() {
        canvas.menuIndex = 1;
        press(53);
        await(20);
        press(53);
        await(30);
        return this;
    }

    /** Sets the current level's solution rotations from LevelData on the board. */
    void solve() {
        for (int[] cell : (int[][]) get("solutionCells")) {
            grid()[cell[1]][cell[0]][1] = cell[2];
        }
    }

    /** Moves the cursor with the arrow keys, through column 0 where every row is open. */
    void moveTo(int col, int row) {
        while (getInt("cursorCol") != 0) {
            press(-4);
        }
        while (getInt("cursorRow") != row) {
            press(-2);
        }
        while (getInt("cursorCol") != col) {
            press(-4);
        }
    }

    /** Turns the piece at col, row with the rotate key until it has the rotation. */
    void rotateTo(int col, int row, int rotation) {
        moveTo(col, row);
        while (grid()[row][col][1] != rotation) {
            press(53);
        }
    }

    int[][][] grid() {
        return (int[][][]) get("grid");
    }

    void press(int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
        }
    }

    /** Waits up to ten seconds for the screen state. */
    void await(int state) {
        long end = System.currentTimeMillis() + 10000;
        while (canvas.screenState != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + canvas.screenState + ", expected " + state);
            }
            sleep(20);
        }
    }

    /** Waits up to ten seconds for the display to show a screen of the type: setCurrent is queued. */
    Object awaitShown(Class<?> type) {
        long end = System.currentTimeMillis() + 10000;
        while (!type.isInstance(midlet.display.getCurrent())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("shown " + midlet.display.getCurrent() + ", expected " + type);
            }
            sleep(20);
        }
        return midlet.display.getCurrent();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The first record of a store, or null where there is none. */
    static byte[] record(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            return store.getNumRecords() == 0 ? null : store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    Object get(String name) {
        return get(canvas, name);
    }

    int getInt(String name) {
        return ((Number) get(name)).intValue();
    }

    static Object get(GameCanvas target, String name) {
        try {
            return field(name).get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void set(String name, Object value) {
        try {
            field(name).set(canvas, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
