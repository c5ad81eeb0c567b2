import javax.microedition.lcdui.Graphics;

/**
 * The loading bar. It is full after step calls to advance().
 */
public final class LoadingScreen {
	public static int step;
	static int        progress;

	public static void start( int _steps ){
		step= _steps;
		progress= 0;
	}

	/**
	 * Adds one step and repaints the canvas at once.
	 */
	public static void advance(){
		progress++;
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();
	}

	public static void paint( Graphics g ){
		int width= GameCanvas.screenWidth - 40;
		GameCanvas.fillScreen( g, 0, 0, 0 );
		g.setColor( 0xffffff );
		g.drawRect( 20, GameCanvas.centerY - 4, width, 8 );
		g.fillRect( 20, GameCanvas.centerY - 4, width * progress / step, 8 );
	}
}
