/*
 * MIDlet entry point: its constructor builds the game canvas with itself as owner and makes that
 * canvas the current display. destroy ends the application and ignores any exception.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class gameMidlet extends MIDlet {

	private GameCanvas canvas = new GameCanvas(this);

	public gameMidlet() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    public final void destroy() {
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch (Exception e) {
        }
    }

	@Override
    protected void startApp() {
	}

	@Override
    protected void pauseApp() {
	}

	@Override
    protected void destroyApp(boolean unconditional) {
	}

}
