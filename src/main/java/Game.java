import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's data: resources, strings, font, graphics, the sprites of screen 4 and its rules.
 */
public final class Game {
	public static String    epLink;

	public static int       fontHeight;
	static Font             font;

	static Hashtable        strings= new Hashtable();
	static Hashtable        graphics= new Hashtable();

	// The first and last graphic of each sprite's animation.
	static final int[]      ANIMATIONS= { 0, 6, 20, 24, 1428, 1437, 1438, 1456, 1566, 1586, 1590, 1597 };
	static Sprite[]         objects;

	// Half-transparent black, one value a pixel of the screen width, drawn over a dimmed sprite.
	static int[]            shade;

	static boolean          moved;

	/**
	 * Resource /section/index.
	 */
	public static DataInputStream openStream( int _index, int _section ){
		StringBuffer name= new StringBuffer( "/" );
		name.append( _section ).append( '/' ).append( _index );
		return new DataInputStream( Game.class.getResourceAsStream( name.toString() ) );
	}

	public static void prepareSounds(){
		GameCanvas.soundPlayer.stopAll();
	}

	/**
	 * The string table of GameCanvas.language: UTF-8 text, one id=text a line.
	 */
	public static void loadData(){
		StringBuffer line= new StringBuffer();
		try{
			InputStreamReader in= new InputStreamReader( Game.class.getResourceAsStream( new StringBuffer( "/lang/" ).append( GameCanvas.language ).toString() ), "UTF-8" );
			int c;
			do{
				if( (c= in.read()) == '\n' || c == -1 ){
					String s= line.toString();
					int split= s.indexOf( '=' );
					if( split > 0 ){
						strings.put( new Integer( Integer.parseInt( s.substring( 0, split ) ) ), s.substring( split + 1 ) );
					}
					line.setLength( 0 );
				}else if( c != '\r' ){
					line.append( (char)c );
				}
			}while( c != -1 );
			in.close();
		}catch( IOException _e ){}
	}

	public static String getString( int _id ){
		return (String)strings.get( new Integer( _id ) );
	}

	public static void loadBaseGraphics(){
		font= Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
		fontHeight= font.getHeight();
	}

	/**
	 * Draws white text with its top left corner at x, y.
	 */
	public static void drawString( Graphics g, int x, int y, String s ){
		g.setFont( font );
		g.setColor( 0xffffff );
		g.drawString( s, x, y, Graphics.TOP | Graphics.LEFT );
	}

	public static int stringWidth( String s ){
		return font.stringWidth( s );
	}

	/**
	 * The PNG of graphic id is resource /1/id.
	 */
	public static void loadGraphic( int _id ){
		try{
			graphics.put( new Integer( _id ), Image.createImage( openStream( _id, 1 ) ) );
		}catch( IOException _e ){}
	}

	/**
	 * The six sprites of screen 4, in two rows of three, each placed by the centre of its 24 px graphic.
	 */
	public static void loadObjects(){
		objects= new Sprite[6];
		for( int i= 0; i < 6; i++ ){
			objects[i]= new Sprite( ANIMATIONS[i * 2], ANIMATIONS[i * 2 + 1], GameCanvas.screenWidth * ((i % 3) * 2 + 1) / 6 - 12, GameCanvas.screenHeight * (i / 3 + 1) / 3 - 12 );
		}
	}

	public static void loadTables(){
		shade= new int[GameCanvas.screenWidth];
		for( int i= 0; i < shade.length; i++ ){
			shade[i]= 0x80000000;
		}
	}

	public static void finishLoading(){
		System.gc();
	}

	/**
	 * LEFT and RIGHT move the selection over the six sprites, wrapping at both ends.
	 */
	public static void update(){
		int old= GameCanvas.selected;
		if( SoftKeyHandler.isPressed( SoftKeyHandler.LEFT ) != 0 ){
			GameCanvas.selected= (GameCanvas.selected + 5) % 6;
		}
		if( SoftKeyHandler.isPressed( SoftKeyHandler.RIGHT ) != 0 ){
			GameCanvas.selected= (GameCanvas.selected + 1) % 6;
		}
		moved= (GameCanvas.selected != old);
	}

	public static void postUpdate(){
		if( moved ){
			GameCanvas.soundPlayer.playOnce( 2 );
		}
	}
}
