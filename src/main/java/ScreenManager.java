import javax.microedition.lcdui.Graphics;

/**
 * The screen named by setScreen takes over at the next update, so a screen never changes between
 * its update and its paint.
 */
public final class ScreenManager {
	static int screen= -1;
	static int nextScreen= -1;

	public static void setScreen( int _screen ){
		nextScreen= _screen;
	}

	public static void process( boolean _update, Graphics g ){
		if( _update ){
			if( nextScreen != -1 ){
				screen= nextScreen;
				nextScreen= -1;
				// Screen 4 shows the six sprites of Game.loadObjects.
				if( screen == 4 ){
					System.arraycopy( Game.objects, 0, GameCanvas.sprites, 0, Game.objects.length );
				}
			}
		}else{
			GameCanvas.fillScreen( g, 32, 64, 96 );
			GameCanvas.drawSprites( g );
		}
	}
}
