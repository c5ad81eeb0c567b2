/*
 * Animates one range of graphic ids: update advances frame and wraps it, and paint draws the
 * Game.graphics image stored under frame, then, if dimmed, lays Game.shade over each of its rows.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animates through the graphics first..last, one a frame.
 */
public final class Sprite {
	int            first;
	int            last;
	int            frame;
	int            x;
	int            y;

	public boolean dimmed;

	public Sprite( int _first, int _last, int _x, int _y ){
		first= _first;
		last= _last;
		frame= _first;
		x= _x;
		y= _y;
	}

	public void update(){
		// With first 20 and last 24, frame runs 21 to 24, then 25 wraps back to 20.
		if( ++frame > last ){ frame= first; }
	}

	public void paint( Graphics g ){
		Image image= (Image)Game.graphics.get( new Integer( frame ) );
		int width= image.getWidth();
		g.drawImage( image, x, y, Graphics.TOP | Graphics.LEFT );
		if( dimmed ){
			for( int i= 0; i < image.getHeight(); i++ ){
				g.drawRGB( Game.shade, 0, width, x, y + i, width, 1, true );
			}
		}
	}

	/**
	 * The pause box: a dark fill with a light outline.
	 */
	public static void drawBox( Graphics g, int x, int y, int w, int h ){
		g.setColor( 0x202040 );
		g.fillRect( x, y, w, h );
		g.setColor( 0xc0c0c0 );
		g.drawRect( x, y, w - 1, h - 1 );
	}
}
