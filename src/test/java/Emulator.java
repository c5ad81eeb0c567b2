import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import static org.junit.Assert.assertTrue;

/**
 * Starts the real EC in MicroEmulator's headless runner, in this JVM, so a test sees the game's
 * static state. Each test class runs in a JVM of its own.
 */
final class Emulator {
	/**
	 * Starts the MIDlet with the given JAD lines and waits until screen 4 runs.
	 */
	static void start( String... jad ) throws Exception {
		File file= File.createTempFile( "game", ".jad" );
		file.deleteOnExit();
		FileWriter out= new FileWriter( file );
		for( String line : jad ){ out.write( line + "\n" ); }
		out.close();
		Headless.main( new String[]{ "--appclassloader", "system", "--propertiesjad", file.getPath(), "EC" } );
		waitFor( () -> ScreenManager.screen == 4 && GameCanvas.frameCount > 2 );
	}

	static void waitFor( Callable<Boolean> condition ) throws Exception {
		long end= System.currentTimeMillis() + 10000;
		while( !condition.call() ){
			assertTrue( "timed out", System.currentTimeMillis() < end );
			Thread.sleep( 5 );
		}
	}

	/**
	 * Waits until the loop has run n more frames.
	 */
	static void frames( int n ) throws Exception {
		int until= GameCanvas.frameCount + n;
		waitFor( () -> GameCanvas.frameCount >= until );
	}

	static DisplayAccess display(){
		return MIDletBridge.getMIDletAccess( GameCanvas.midlet ).getDisplayAccess();
	}

	/**
	 * Presses and releases a key through the device, then lets two frames pass.
	 */
	static void tap( int code ) throws Exception {
		display().keyPressed( code );
		display().keyReleased( code );
		frames( 2 );
	}

	/**
	 * What the emulator's display shows.
	 */
	static Image screen(){
		return (Image)((J2SEDeviceDisplay)DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
	}

	/**
	 * The highest green level in an area of an image: white text or a grey sprite is bright.
	 */
	static int brightest( Image image, int x, int y, int w, int h ){
		int[] rgb= new int[w * h];
		image.getRGB( rgb, 0, w, x, y, w, h );
		int max= 0;
		for( int v : rgb ){ max= Math.max( max, (v >> 8) & 0xff ); }
		return max;
	}
}
