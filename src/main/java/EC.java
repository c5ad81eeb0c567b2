/*
 * MIDlet entry point that ties the platform lifecycle to one shared GameCanvas. The first startApp
 * starts a Loader, and each later start calls showCanvas, which creates and initialises the canvas
 * on first use. pauseApp and destroyApp act on the canvas only once it exists. destroyApp sets the
 * paused flag, closes the sound player and releases resources before it notifies the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class EC extends MIDlet {
    public static GameCanvas canvas = null;
    // The first start runs the loader; later starts resume the canvas.
    public static int startCount = 0;

    public void startApp() {
        if (startCount == 0) {
            new Loader(this).start();
            startCount++;
        } else {
            showCanvas();
        }
    }

    public void pauseApp() {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    public synchronized void destroyApp(boolean unconditional) {
        markPaused();
        if (canvas != null) {
            if (GameCanvas.soundPlayer != null) {
                GameCanvas.soundPlayer.close();
            }
            GameCanvas.releaseAll();
        }
        notifyDestroyed();
    }

    /**
     * Ends the game: the loop stops at its next pass and then destroys the MIDlet.
     */
    public static void quit() {
        GameCanvas.quitting = true;
    }

    public static void markPaused() {
        GameCanvas.paused = true;
    }

    public void releaseResources() {
    }

    /**
     * Creates, initialises and installs the canvas only once; later calls just repeat showNotify
     * on the same instance.
     */
    public void showCanvas() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
            canvas.init();
            canvas.showNotify();
            Display.getDisplay(this).setCurrent(canvas);
        } else {
            canvas.showNotify();
        }
    }

    public void shutdownCanvas() {
        releaseResources();
    }

    public void resume() {
        showCanvas();
    }
}
