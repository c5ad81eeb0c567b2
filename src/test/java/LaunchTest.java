import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.*;

public class LaunchTest {
	@Test
	public void startReachesScreenFour() throws Exception {
		Emulator.start();
		assertEquals( 25, LoadingScreen.step );
		assertEquals( 25, LoadingScreen.progress );
		// Slot 5 was started looping while loading; prepareSounds stopped it and kept it current.
		assertEquals( 5, GameCanvas.soundPlayer.current );
		assertTrue( GameCanvas.soundPlayer.looping );
		assertEquals( Player.PREFETCHED, SoundTest.players( GameCanvas.soundPlayer )[5].getState() );
		int[] first= { 0, 20, 1428, 1438, 1566, 1590 };
		assertEquals( 6, GameCanvas.sprites.length );
		for( int i= 0; i < 6; i++ ){
			assertEquals( first[i], GameCanvas.sprites[i].first );
		}
		// The loop runs.
		Emulator.frames( 3 );
	}
}
