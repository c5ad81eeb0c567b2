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
	 * The green level at the centre of sprite i on the emulator's display.
	 */
	private static int shown( int i ){
		return Emulator.brightest( Emulator.screen(), Game.objects[i].x + 10, Game.objects[i].y + 10, 4, 4 );
	}

	@Test
	public void selectionIsDrawnPlainAndMovesWithAClick() throws Exception {
		Emulator.frames( 2 );
		assertEquals( 0, GameCanvas.selected );
		assertEquals( 0xa0, shown( 0 ) );
		for( int i= 1; i < 6; i++ ){
			assertTrue( shown( i ) < 0xa0 );
		}
		Emulator.tap( -4 );
		assertEquals( 1, GameCanvas.selected );
		assertEquals( 0xa0, shown( 1 ) );
		assertTrue( shown( 0 ) < 0xa0 );
		// Slot 2 was played once.
		assertEquals( 2, GameCanvas.soundPlayer.current );
		assertFalse( GameCanvas.soundPlayer.looping );
		assertEquals( Player.STARTED, SoundTest.players( GameCanvas.soundPlayer )[2].getState() );
	}

	@Test
	public void selectionWrapsAtBothEnds() throws Exception {
		GameCanvas.selected= 0;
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
