/*
 * Tests key handling on the running game in the emulator: device key events sent through the
 * display, Canvas key calls latched by hand into pressed and held bits, where soft key labels are
 * drawn, and soft key actions that switch the screen. The emulator and the game's static state are
 * shared by every test of the class, so the @After undoes what each test changed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class InputTest {
	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
	}

	@After
	public void reset() throws Exception {
		// Hands latching back to the game loop and clears the soft keys and actions a test set.
		GameCanvas.ready= false;
		SoftKeyHandler.clearActionKeys();
		SoftKeyHandler.clearSoftKeys();
		SoftKeyHandler.softKeysNormal= true;
	}

	/**
	 * Stops the loop from latching keys, so the test latches them itself.
	 */
	private static void latchByHand() throws Exception {
		GameCanvas.ready= true;
		// One frame passes after ready is set, so the loop has seen it before the test latches.
		Emulator.frames( 1 );
		SoftKeyHandler.latchKeys();
	}

	@Test
	public void deviceKeysReachTheGame() throws Exception {
		assertEquals( -6, SoftKeyHandler.softKey1 );
		assertEquals( -7, SoftKeyHandler.softKey2 );
		int selected= GameCanvas.selected;
		Emulator.display().keyPressed( -4 );
		// Waiting until the key is held makes all three frames that follow run with RIGHT down.
		Emulator.waitFor( () -> SoftKeyHandler.isHeld( SoftKeyHandler.RIGHT ) != 0 );
		Emulator.frames( 3 );
		// Held over frames, RIGHT moved the selection once.
		assertEquals( (selected + 1) % 6, GameCanvas.selected );
		assertNotEquals( 0, SoftKeyHandler.isHeld( SoftKeyHandler.RIGHT ) );
		Emulator.display().keyReleased( -4 );
		Emulator.frames( 2 );
		assertEquals( 0, SoftKeyHandler.isHeld( SoftKeyHandler.RIGHT ) );
	}

	@Test
	public void pressAndReleaseWithinOneFrame() throws Exception {
		latchByHand();
		// Pressed and released before a single latch, the key still counts as pressed for that
		// latch but not as held. With -1 as the mask, the result must be DIGIT_FIVE alone, and the
		// next latch clears it.
		GameCanvas.instance.keyPressed( Canvas.KEY_NUM5 );
		GameCanvas.instance.keyReleased( Canvas.KEY_NUM5 );
		SoftKeyHandler.latchKeys();
		assertEquals( SoftKeyHandler.DIGIT_FIVE, SoftKeyHandler.isPressed( -1 ) );
		assertEquals( 0, SoftKeyHandler.isHeld( -1 ) );
		SoftKeyHandler.latchKeys();
		assertEquals( 0, SoftKeyHandler.isPressed( -1 ) );
	}

	@Test
	public void keyHeldOverFrames() throws Exception {
		latchByHand();
		// A held key is pressed on its first latch only, then stays held until a latch after its
		// release.
		GameCanvas.instance.keyPressed( Canvas.KEY_NUM8 );
		SoftKeyHandler.latchKeys();
		assertEquals( SoftKeyHandler.DIGIT_EIGHT, SoftKeyHandler.isPressed( -1 ) );
		SoftKeyHandler.latchKeys();
		assertEquals( 0, SoftKeyHandler.isPressed( -1 ) );
		assertEquals( SoftKeyHandler.DIGIT_EIGHT, SoftKeyHandler.isHeld( -1 ) );
		GameCanvas.instance.keyReleased( Canvas.KEY_NUM8 );
		SoftKeyHandler.latchKeys();
		assertEquals( 0, SoftKeyHandler.isHeld( -1 ) );
	}

	@Test
	public void keyCodesGiveTheirBits() throws Exception {
		latchByHand();
		// Each code pairs with the bit at the same index: -4 gives RIGHT like KEY_NUM6, and 'a'
		// gives no bit, checked with mask -1 so that any bit would fail.
		int[] codes= { Canvas.KEY_NUM2, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM8, Canvas.KEY_NUM1, -6, -7, -4, 'a' };
		int[] bits= { SoftKeyHandler.UP, SoftKeyHandler.LEFT, SoftKeyHandler.FIRE, SoftKeyHandler.RIGHT, SoftKeyHandler.DOWN, SoftKeyHandler.DIGIT_ONE, SoftKeyHandler.SOFT1, SoftKeyHandler.SOFT2, SoftKeyHandler.RIGHT, 0 };
		for( int i= 0; i < codes.length; i++ ){
			GameCanvas.instance.keyPressed( codes[i] );
			SoftKeyHandler.latchKeys();
			// Releasing after the latch keeps this key out of the next code's check.
			GameCanvas.instance.keyReleased( codes[i] );
			assertEquals( "code " + codes[i], bits[i], SoftKeyHandler.isPressed( bits[i] == 0 ? -1 : bits[i] ) );
		}
	}

	/**
	 * Paints only the soft key labels on a black image and returns the brightest green of the
	 * bottom text row, over the half of the screen that starts at x.
	 */
	private static int labelBrightness( int x ) throws Exception {
		Image image= Image.createImage( GameCanvas.screenWidth, GameCanvas.screenHeight );
		Graphics g= image.getGraphics();
		g.setColor( 0 );
		g.fillRect( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
		SoftKeyHandler.paintSoftKeys( g );
		return Emulator.brightest( image, x, GameCanvas.screenHeight - Game.fontHeight, GameCanvas.screenWidth / 2, Game.fontHeight );
	}

	@Test
	public void softKeyLabelsTakeTheirCorners() throws Exception {
		int left= 0, right= GameCanvas.screenWidth / 2;
		// Label 127 on soft key 0 shows at the left while softKeysNormal is true and at the right
		// once it is false.
		SoftKeyHandler.setSoftKey( 127, 0 );
		assertTrue( labelBrightness( left ) > 0x80 );
		assertTrue( labelBrightness( right ) < 0x80 );
		SoftKeyHandler.softKeysNormal= false;
		assertTrue( labelBrightness( left ) < 0x80 );
		assertTrue( labelBrightness( right ) > 0x80 );
		SoftKeyHandler.clearSoftKeys();
		// After clearSoftKeys, label 128 on soft key 1 is checked at the left; with no labels both
		// corners stay dark.
		SoftKeyHandler.setSoftKey( 128, 1 );
		assertTrue( labelBrightness( left ) > 0x80 );
		SoftKeyHandler.clearSoftKeys();
		assertTrue( labelBrightness( left ) < 0x80 );
		assertTrue( labelBrightness( right ) < 0x80 );
	}

	@Test
	public void softKeyActionsSwitchTheScreenOncePerPress() throws Exception {
		// Screen 7 is bound to soft key index 1, which code -7 presses.
		SoftKeyHandler.setActionKey( 7, 1 );
		Emulator.display().keyPressed( -7 );
		Emulator.waitFor( () -> ScreenManager.screen == 7 );
		// Switching back while -7 is still down shows the action fires on the press only, not on
		// each frame the key is held.
		ScreenManager.setScreen( 4 );
		Emulator.frames( 3 );
		// Still held, the key does not fire again.
		assertEquals( 4, ScreenManager.screen );
		Emulator.display().keyReleased( -7 );
		// With the actions cleared, a full tap of -7 leaves the screen at 4.
		SoftKeyHandler.clearActionKeys();
		Emulator.tap( -7 );
		Emulator.frames( 1 );
		assertEquals( 4, ScreenManager.screen );
	}
}
