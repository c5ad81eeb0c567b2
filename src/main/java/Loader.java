/**
 * Shows the canvas off the thread that called startApp, so startApp returns at once.
 */
public final class Loader extends Thread {
	private EC midlet;

	public Loader( EC _midlet ){
		midlet= _midlet;
	}

	public void run(){
		midlet.showCanvas();
	}
}
