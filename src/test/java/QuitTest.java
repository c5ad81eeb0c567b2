/*
 * Starts the game with eight JAD attributes and checks that each reached its field, including the
 * strings of language XX, then quits and checks that the loop thread ended and that the sounds,
 * sprites, graphics and MIDlet context were released.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/**
 * Name order runs attributesSetTheGame before the quit test, which destroys the game the first
 * test reads.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class QuitTest {
	@BeforeClass
	public static void start() throws Exception {
		Emulator.start( "SCREENWIDTH: 160", "SCREENHEIGHT: 180", "FRAMETIME: 40", "LANG: XX", "MIDlet-Version: 2.5",
				"SOFTKEY_SWAP: 1", "LOWER_VOLUME: 1", "EPLINK: link" );
	}

	@Test
	public void attributesSetTheGame() throws Exception {
		assertEquals( 160, GameCanvas.screenWidth );
		assertEquals( 180, GameCanvas.screenHeight );
		assertEquals( 40, GameCanvas.frameTime );
		assertEquals( "XX-PAUSED", Game.getString( 127 ) );
		assertEquals( "2.5", GameCanvas.version );
		assertFalse( SoftKeyHandler.softKeysNormal );
		assertTrue( GameCanvas.soundPlayer.lowerVolume );
		assertEquals( "link", Game.epLink );
		// The canvas below the game screen is blanked at every paint.
		Graphics g= Emulator.screen().getGraphics();
		g.setColor( 0xffffff );
		// Paints white over the 40 rows below the 180 px game screen, then waits for the game to
		// paint them black again.
		g.fillRect( 0, 180, 160, 40 );
		Emulator.waitFor( () -> Emulator.brightest( Emulator.screen(), 0, 180, 160, 40 ) == 0 );
	}

	@Test
	public void quitEndsTheLoopAndDestroysTheMidlet() throws Exception {
		// The tap plays slot 2, so a player exists there for quit to close.
		Emulator.tap( -4 );
		Player click= SoundTest.players( GameCanvas.soundPlayer )[2];
		Thread loop= GameCanvas.gameThread;
		EC.quit();
		loop.join( 5000 );
		assertFalse( loop.isAlive() );
		assertEquals( Player.CLOSED, click.getState() );
		assertNull( SoundTest.players( GameCanvas.soundPlayer )[2] );
		assertNull( GameCanvas.sprites );
		assertTrue( Game.graphics.isEmpty() );
		assertNull( MIDletBridge.getMIDletContext( GameCanvas.midlet ) );
	}
}
