/*
 * Checks screen 4 on the emulator's display: which sprite is drawn plain, how LEFT and RIGHT move
 * and wrap the selection with a sound, and how a Sprite cycles its frames.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class ScreenTest {
	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
	}

	/**
	 * Whether the emulator's display shows sprite selected plain and the other five dimmed.
	 */
	private static boolean shownSelected( int selected ){
		for( int i= 0; i < 6; i++ ){
			// Samples a 4 px square ten pixels into each sprite; only the selected one may read
			// green 0xa0, the others less, and anything brighter fails.
			int green= Emulator.brightest( Emulator.screen(), Game.objects[i].x + 10, Game.objects[i].y + 10, 4, 4 );
			if( (green == 0xa0) != (i == selected) || green > 0xa0 ){ return false; }
		}
		return true;
	}

	@Test
	public void selectionIsDrawnPlainAndMovesWithAClick() throws Exception {
		assertEquals( 0, GameCanvas.selected );
		Emulator.waitFor( () -> shownSelected( 0 ) );
		Emulator.tap( -4 );
		assertEquals( 1, GameCanvas.selected );
		Emulator.waitFor( () -> shownSelected( 1 ) );
		// Slot 2 was played once.
		assertEquals( 2, GameCanvas.soundPlayer.current );
		assertFalse( GameCanvas.soundPlayer.looping );
		assertEquals( Player.STARTED, SoundTest.players( GameCanvas.soundPlayer )[2].getState() );
	}

	@Test
	public void selectionWrapsAtBothEnds() throws Exception {
		GameCanvas.selected= 0;
		// KEY_NUM4 steps 0 back to 5 and KEY_NUM6 steps 5 on to 0, the two wraps of update.
		Emulator.tap( Canvas.KEY_NUM4 );
		assertEquals( 5, GameCanvas.selected );
		Emulator.tap( Canvas.KEY_NUM6 );
		assertEquals( 0, GameCanvas.selected );
	}

	@Test
	public void spriteStepsThroughItsRangeAndBack(){
		Sprite sprite= new Sprite( 20, 24, 0, 0 );
		for( int frame= 21; frame <= 24; frame++ ){
			sprite.update();
			assertEquals( frame, sprite.frame );
		}
		sprite.update();
		assertEquals( 20, sprite.frame );
	}
}
