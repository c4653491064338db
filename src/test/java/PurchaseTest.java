import static org.junit.Assert.*;

import org.junit.Test;

/** The title screen's purchase through the billing stand-in. */
public class PurchaseTest {
    @Test
    public void unpaidShowsNoticeAndReturnsToTitleStoringNothing() throws Exception {
        Phone p = new Phone();
        p.press(-7);
        p.await(5);
        // The stand-in answers at once, so the notice may already be gone when the key returns.
        boolean shown = false;
        for (int i = 0; i < 3 && !shown; i++) {
            p.press(53);
            shown = p.canvas.screenState == 90;
            p.await(5);
        }
        assertTrue(shown);
        assertEquals(0, p.getInt("progress"));
        assertNull(Phone.record("sms"));
    }

    @Test
    public void paidStoresProgressAndOpensMenu() throws Exception {
        Phone p = new Phone().menu();
        assertEquals(4, p.getInt("progress"));
        assertArrayEquals(new byte[] {4}, Phone.record("sms"));
    }
}
