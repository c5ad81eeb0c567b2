import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

public class PauseTest {
	@BeforeClass
	public static void start() throws Exception {
		// SCREENHEIGHT is malformed: it keeps its default and FRAMETIME after it is not read.
		Emulator.start( "SCREENWIDTH: 160", "SCREENHEIGHT: 2x", "FRAMETIME: 40" );
	}

	private static MIDletAccess device(){
		return MIDletBridge.getMIDletAccess( GameCanvas.midlet );
	}

	private static Player slot2(){
		try{
			return SoundTest.players( GameCanvas.soundPlayer )[2];
		}catch( Exception e ){
			throw new AssertionError( e );
		}
	}

	/**
	 * Presses and releases a key while paused, then lets two paused frames pass.
	 */
	private static void tapPaused( int code ) throws Exception {
		Emulator.display().keyPressed( code );
		Emulator.display().keyReleased( code );
		int until= GameCanvas.pausedFrames + 2;
		Emulator.waitFor( () -> !GameCanvas.paused || GameCanvas.pausedFrames >= until );
	}

	/**
	 * The green level of the line at y on the pause screen.
	 */
	private static int line( Image image, int y ){
		return Emulator.brightest( image, GameCanvas.centerX - 20, y, 40, Game.fontHeight );
	}

	@Test
	public void pauseShowsThePauseScreenAndFiveResumes() throws Exception {
		Emulator.tap( -4 );
		long played= System.currentTimeMillis();
		Thread loop= GameCanvas.gameThread;
		device().pauseApp();
		assertTrue( GameCanvas.paused );
		assertEquals( Player.PREFETCHED, slot2().getState() );
		tapPaused( Canvas.KEY_NUM1 );
		assertTrue( GameCanvas.paused );
		// The pause screen replaces screen 4: the second line shows, the first sprite is gone.
		int second= GameCanvas.centerY + (Game.fontHeight >> 1);
		Sprite sprite= Game.objects[0];
		Emulator.waitFor( () -> line( Emulator.screen(), second ) > 0x80 && Emulator.brightest( Emulator.screen(), sprite.x, sprite.y, 24, 24 ) == 0 );

		device().startApp();
		tapPaused( Canvas.KEY_NUM3 );
		assertTrue( GameCanvas.paused );
		assertEquals( 1, EC.startCount );
		assertSame( loop, GameCanvas.gameThread );

		Thread.sleep( Math.max( 0, played + 1000 - System.currentTimeMillis() ) );
		tapPaused( Canvas.KEY_NUM5 );
		assertFalse( GameCanvas.paused );
		assertEquals( Player.STARTED, slot2().getState() );
	}

	@Test
	public void fireResumesAndTheKeyIsNotSeenAfter() throws Exception {
		Emulator.tap( -4 );
		device().pauseApp();
		Emulator.display().keyPressed( -5 );
		Emulator.waitFor( () -> !GameCanvas.paused );
		Emulator.frames( 2 );
		// Still held down, FIRE is neither pressed nor held for the game.
		assertEquals( 0, SoftKeyHandler.isHeld( SoftKeyHandler.FIRE ) );
		Emulator.display().keyReleased( -5 );
		// Resumed within 1000 ms of its play, slot 2 does not start again.
		assertEquals( Player.PREFETCHED, slot2().getState() );
	}

	@Test
	public void firstLineBlinksForFramesEightToFifteen() throws Exception {
		Method draw= GameCanvas.class.getDeclaredMethod( "drawPauseScreen", javax.microedition.lcdui.Graphics.class );
		draw.setAccessible( true );
		int first= GameCanvas.centerY - (Game.fontHeight >> 1);
		int[] frames= { 7, 8, 15, 16 };
		boolean[] shown= { false, true, true, false };
		for( int i= 0; i < frames.length; i++ ){
			Image image= Image.createImage( GameCanvas.screenWidth, GameCanvas.screenHeight );
			GameCanvas.pausedFrames= frames[i];
			draw.invoke( null, image.getGraphics() );
			assertEquals( "frame " + frames[i], shown[i], line( image, first ) > 0x80 );
			assertTrue( line( image, first + Game.fontHeight ) > 0x80 );
		}
	}

	@Test
	public void malformedNumberKeepsTheDefaults(){
		assertEquals( 160, GameCanvas.screenWidth );
		assertEquals( 208, GameCanvas.screenHeight );
		assertEquals( 66, GameCanvas.frameTime );
	}
}
