/*
 * Reads screen size, frame time, language and option flags from application properties, then runs
 * a thread that loads sounds, data and graphics behind a loading screen before entering a
 * fixed-rate loop of update, repaint and serviceRepaints. The loop ends when stop clears
 * gameThread or quitting is set, and then the midlet is destroyed. update and paint mostly
 * alternate through the needsUpdate and needsPaint flags, and the updating and painting guards
 * keep either from running while the other is in progress. hideNotify pauses the game, which stops
 * sound and clears key state. Pressing digit five while paused resumes play and replays the sound
 * that was saved.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends SoftKeyHandler implements Runnable {
	/**
	 * Set by the constructor to the most recently built canvas.
	 */
	public static GameCanvas  instance;

	/**
	 * Target length of one frame in milliseconds; the loop sleeps off whatever part of it update
	 * and paint leave unused.
	 */
	static int                frameTime;
	static boolean            quitting;
	public static MIDlet      midlet;
	/**
	 * The loop runs only while this is the thread executing run, so clearing it or replacing it
	 * ends that loop after its current frame.
	 */
	public static Thread      gameThread;

	public static int         screenWidth;
	public static int         screenHeight;
	public static int         centerX;
	public static int         centerY;

	public static boolean     cheatsEnabled;

	public static boolean     lowerVolume;

	public static String      version;
	public static String      language;

	public static boolean     soundPending;

	public static Random      random= new Random();

	/**
	 * Index of the one sprite that update leaves undimmed; every other non-null sprite is dimmed.
	 */
	public static int         selected;
	public static Sprite[]    sprites;

	public static boolean     ready;

	boolean                   frozen;
	/**
	 * While frozen is set, update decrements this once per frame and quits the application once it
	 * drops below zero.
	 */
	int                       frozenTime;

	static boolean            painting;
	static boolean            updating;
	static boolean            needsUpdate;
	static boolean            needsPaint;
	static int                frameCount;

	public static SoundPlayer soundPlayer;

	/**
	 * Set once the main loop starts; resuming replays the saved sound only after this point.
	 */
	static boolean            running= false;
	static boolean            loading;

	static boolean paused= false;
	static int pausedFrames= 0;
	/**
	 * Sound index that was current when the game paused, restored on resume.
	 */
	static int savedSound;

	public GameCanvas( EC _midlet ){
		instance= this;
		SoftKeyHandler.detectSoftKeys();
		ready= false;
		quitting= false;
		midlet= _midlet;

		// Get screen size and frame rate
		screenWidth= 176;
		screenHeight= 208;
		frameTime= 66;
		soundPending= false;

		String widthText, heightText;
		// A non-numeric value throws out of this block, so fields parsed before it keep their new
		// values and the rest keep the defaults. FRAMETIME missing makes parseInt throw as well,
		// which leaves 66. For example, SCREENWIDTH "240" with no height gives 240 by 208.
		try{
			if( (widthText= midlet.getAppProperty( "SCREENWIDTH" )) != null ){
				screenWidth= Integer.parseInt( widthText );
			}
			if( (heightText= midlet.getAppProperty( "SCREENHEIGHT" )) != null ){
				screenHeight= Integer.parseInt( heightText );
			}
			frameTime= Integer.parseInt( midlet.getAppProperty( "FRAMETIME" ) );
		}catch( NumberFormatException _e ){}

			String link;
			if( (link= midlet.getAppProperty( "EPLINK" )) != null ){
				Game.epLink= link;
			}



		// Set the center x and y
		centerX= screenWidth >> 1;
		// With the defaults this gives 88 and 104.
		centerY= screenHeight >> 1;

		// Get the version, and language
		version= midlet.getAppProperty( "MIDlet-Version" );
		language= midlet.getAppProperty( "LANG" );
		if( language == null ){ language= "EN"; }
		// A missing LANG becomes "en" after lowercasing.
		language= language.toLowerCase();

		// Software Key Swap
		SoftKeyHandler.softKeysNormal = (midlet.getAppProperty( "SOFTKEY_SWAP" ) == null);

		// Lower Volume
		lowerVolume= (midlet.getAppProperty( "LOWER_VOLUME" ) != null);


		painting= false;
		updating= false;
		// Starts true so the first update can run before anything has been painted.
		needsUpdate= true;
		needsPaint= false;
	}

	/**
	 * Creates a thread only when none is set, so repeated calls while running do nothing; after
	 * stop, a new call starts a fresh thread.
	 */
	public synchronized void start(){
		if( gameThread == null ){
			gameThread= new Thread( this );
			gameThread.start();
		}
	}

	public synchronized static void stop(){
		gameThread= null;
	}

	public void init(){
		start();
	}

	/**
	 * Stops the loop and drops the sprites and the loaded graphics.
	 */
	public static void releaseAll(){
		stop();
		sprites= null;
		Game.graphics.clear();
	}

	public void run(){
		Thread currentThread= Thread.currentThread();

		// The player is created with 11 slots, and slot 5 is loaded and looped while the rest of
		// the resources load.
		initSound();

		Game.prepareSounds();
		soundPlayer.load( 5 );
		soundPlayer.play( 5, true );

		loading= true;
		LoadingScreen.start( 1 );
		LoadingScreen.step= 25;
		LoadingScreen.advance();

		Game.loadData();
		LoadingScreen.advance();
		Game.loadBaseGraphics();
		Game.loadGraphic( 1455 );
		Game.loadGraphic( 1456 );

		for( int i= 0; i <= 6; i++ ){
			Game.loadGraphic( i );
		}
		LoadingScreen.advance();
		for( int i= 20; i <= 24; i++ ){
			Game.loadGraphic( i );
		}
		LoadingScreen.advance();
		for( int i= 1566; i <= 1586; i++ ){
			Game.loadGraphic( i );
		}
		LoadingScreen.advance();
		for( int i= 1590; i <= 1597; i++ ){
			Game.loadGraphic( i );
		}
		LoadingScreen.advance();
		for( int i= 1428; i <= 1437; i++ ){
			Game.loadGraphic( i );
		}
		LoadingScreen.advance();
		for( int i= 1438; i <= 1456; i++ ){
			Game.loadGraphic( i );
		}
		LoadingScreen.advance();
		LoadingScreen.advance();

		Game.loadObjects();
		LoadingScreen.advance();
		Game.loadTables();
		LoadingScreen.advance();
		Game.finishLoading();
		LoadingScreen.advance();
		// Six entries, matching the fixed bound of 6 in the update loop.
		sprites= new Sprite[6];
		LoadingScreen.advance();

		Game.prepareSounds();
		// Fills all 11 slots sized in initSound, reloading slot 5 along with the rest.
		for( int i= 0; i < 11; i++ ){
			soundPlayer.load( i );
			LoadingScreen.advance();
		}
		ScreenManager.setScreen( 4 );
		LoadingScreen.advance();

		// From here on, paint draws through ScreenManager instead of the loading screen.
		loading= false; // done loading resources


		// Any exception ends the loop, and the midlet is still destroyed afterwards.
		try{
			running= true;
			while( gameThread != null && currentThread == gameThread && !quitting ){
				long startTime= System.currentTimeMillis();
				update();
				this.repaint();
				this.serviceRepaints();
				Thread.yield();
				int wait;
				// With frameTime 66 and a frame that took 20 ms, the thread sleeps 46 ms; a frame
				// that takes 66 ms or more gets no sleep.
				if( (wait= (int)(frameTime - (System.currentTimeMillis() - startTime))) > 0 ){
					synchronized( this ){
						Thread.sleep( wait );
					}
				}
			}
		}catch( Exception e1 ){}
		((EC)midlet).destroyApp( true );
	}


	/**
	 * Clears every key state even when the pause state does not change, then returns early if it
	 * already matches. Pausing records the current sound and stops all players. Resuming restores
	 * that index and replays it only if the loop is running, the player is available and the index
	 * is valid.
	 */
	private static void setPaused( boolean _pause ){
		SoftKeyHandler.pressedKeys= 0;
		SoftKeyHandler.releasedKeys= 0;
		SoftKeyHandler.heldKeys= 0;
		SoftKeyHandler.pendingKeys= 0;
		if( _pause == paused ){ return; }
		paused= _pause;
		if( paused ){
			pausedFrames= 0;
			if( soundPlayer != null ){
				savedSound= soundPlayer.current;
				soundPlayer.stopAll();
			}
		}else{
			soundPlayer.current= savedSound;
			if( running && soundPlayer != null && soundPlayer.available && soundPlayer.current >= 0 ){
				soundPending= true;
			}
			if( soundPending ){
				soundPlayer.play( soundPlayer.current, soundPlayer.looping );
				soundPending= false;
			}
		}
	}

	private static void drawPauseScreen( Graphics g ){
		String pausedText= Game.getString( 127 );
		String continueText= Game.getString( 128 );
		int pad= 7;
		// True for frames 8 to 15 of every 16, so the first line blinks; at 66 ms per frame one
		// cycle lasts about a second.
		boolean blinkTime= ((pausedFrames & 0xf) >= 8);
		int continueWidth= Game.stringWidth( continueText );
		g.setColor( 0, 0, 0 );
		g.fillRect( 0, 0, screenWidth, screenHeight );
		// The box is sized to the continue text plus 7 pixels of padding and holds two font lines,
		// with its top half a line above the center.
		Sprite.drawBox( g, centerX - (continueWidth >> 1) - pad, centerY - (Game.fontHeight >> 1) - pad, continueWidth + pad * 2, (Game.fontHeight * 2) + pad * 2 );
		if( blinkTime ){
			// blinking first line
			int pausedWidth= Game.stringWidth( pausedText );
			Game.drawString( g, centerX - (pausedWidth >> 1), centerY - (Game.fontHeight >> 1), pausedText );
		}
		Game.drawString( g, centerX - (continueWidth >> 1), centerY - (Game.fontHeight >> 1) + Game.fontHeight, continueText );
	}

	protected final void hideNotify(){
		setPaused( true );
	}

	/**
	 * Only forces a repaint and clears keys; a paused game stays paused until digit five is
	 * pressed.
	 */
	protected final void showNotify(){
		needsPaint= true;
		SoftKeyHandler.pressedKeys= 0;
		SoftKeyHandler.releasedKeys= 0;
		SoftKeyHandler.heldKeys= 0;
		SoftKeyHandler.pendingKeys= 0;
	}

	public static void fillScreen( Graphics g, int r, int gr, int b ){
		g.setColor( r, gr, b );
		// Resets the clip so the whole game area is filled even after a narrower clip was set.
		g.setClip( 0, 0, screenWidth, screenHeight );
		g.fillRect( 0, 0, screenWidth, screenHeight );
	}

	protected final void paint( Graphics g ){

		// Skips the paint unless an update has produced a new frame and no update is in progress.
		if( !needsPaint || updating ){ return; }
		painting= true;

		if( loading ){   // draw load graphics and return
			LoadingScreen.paint( g );
			return;
		}

		ScreenManager.process( false, g );
		SoftKeyHandler.paintSoftKeys( g );

		// Blank the area below the game screen
		int extra= this.getHeight() - screenHeight;
		if( extra > 0 ){
			g.setClip( 0, 0, this.getWidth(), this.getHeight() );
			g.setColor( 0x000000 );
			g.fillRect( 0, screenHeight, screenWidth, extra );
		}

		// The pause screen covers the frame that was just drawn.
		if( paused ){ drawPauseScreen( g ); }

		painting= false;
		needsPaint= false;
		needsUpdate= true;
	}

	public static void drawSprites( Graphics g ){
		if( sprites != null ){
			for( int i= 0; i < sprites.length; i++ ){
				if( sprites[i] != null ){
					sprites[i].paint( g );
				}
			}
		}
	}

	private void update(){
		// Skips the update while a paint is running or the last frame has not yet been painted.
		if( !needsUpdate || painting ){ return; }
		updating= true;

		if( !ready ){
			SoftKeyHandler.latchKeys();
		}

		if( frozen ){
			if( --frozenTime < 0 ){
				EC.quit();
			}
			return;
		}

		if( paused ){
			// Keeps the counter within 23 bits; for example, 0x800000 masked becomes 0.
			if( ++pausedFrames > 0x7fffff ){ pausedFrames&= 0x7fffff; }
			if( SoftKeyHandler.isPressed( SoftKeyHandler.DIGIT_FIVE ) != 0 ){
				setPaused( false );
			}
		}else{

			ScreenManager.process( true, null );

			if( sprites != null ){

				for( int i= 0; i < 6; i++ ){
					if( sprites[i] != null ){
						if( i == selected ){
							sprites[i].dimmed= false;
						}else{
							sprites[i].dimmed= true;
						}
						sprites[i].update();
					}
				}
			}

			Game.update();
			Game.postUpdate();
			// Runs after the game update, so key actions fire against the state of this frame.
			SoftKeyHandler.fireActionKeys();
			frameCount++;
			if( frameCount > 0x7fffff ){ frameCount&= 0x7fffff; }
		}
		updating= false;
		needsUpdate= false;
		needsPaint= true;
	}

	/**
	 * nextRandom is never negative, so for a positive bound the result lies from 0 to _r - 1; a
	 * zero bound throws ArithmeticException.
	 */
	public static int randomBelow( int _r ){
		return nextRandom() % _r;
	}

	public static int nextRandom(){
		int v= random.nextInt();
		// Swaps the two 16-bit halves and clears the sign bit; for example, 0x12345678 becomes
		// 0x56781234.
		return (((v << 16) | ((v >> 16) & 0xFFFF)) & 0x7FFFFFFF);
	}

    private static void initSound(){
        if( soundPlayer == null ){
            soundPlayer= new SoundPlayer( lowerVolume );
            soundPlayer.resize( 11 );
        }
    }
}
