/*
 * Stores a best stage of 5 in the "level" store after the purchase made by menu(), then builds a
 * second canvas on the same MIDlet. It checks that the new canvas reads both values, paints the
 * expected colour in the bottom-left corner and goes to state 10 on key 5.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The best stage and the purchase, as a canvas created later reads them back. */
public class KeptTest {
    @Test
    public void laterCanvasReadsBestStageAndPurchase() throws Exception {
        Phone p = new Phone().menu();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeInt gives four big-endian bytes, which is why addRecord is passed a length of 4.
        new DataOutputStream(bytes).writeInt(5);
        RecordStore store = RecordStore.openRecordStore("level", true);
        store.addRecord(bytes.toByteArray(), 0, 4);
        store.closeRecordStore();

        GameCanvas later = new GameCanvas(p.midlet);
        assertEquals(5, ((Number) Phone.get(later, "bestStage")).intValue());
        assertEquals(4, ((Number) Phone.get(later, "progress")).intValue());
        later.keyPressed(-7);
        Image screen = Image.createImage(176, 208);
        later.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 0, 207, 1, 1);
        // getRGB returns ARGB, so the mask drops the alpha byte before comparing; row 207 is the
        // bottom row of the 208-pixel-high image.
        assertEquals(0xC8AA28, pixel[0] & 0xFFFFFF); // money1.png
        later.keyPressed(53);
        // The assertion fixes key 5 on this screen to state 10, with 60 as the next state.
        assertEquals(10, later.screenState);
        assertEquals(60, ((Number) Phone.get(later, "nextState")).intValue());
    }
}
