import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet: shows the game canvas and starts its thread. GameCanvas uses display to switch to
 * the name form and back, and calls destroyApp when the player exits.
 */
public class GameMid extends MIDlet {
    Display display;
    private GameCanvas canvas;

    protected void startApp() {
        // A resume after pauseApp keeps the running canvas.
        if (canvas == null) {
            display = Display.getDisplay(this);
            canvas = new GameCanvas(this);
            display.setCurrent(canvas);
            canvas.start();
        }
    }

    protected void pauseApp() {
        // GameCanvas.hideNotify pauses play.
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        notifyDestroyed();
    }
}
