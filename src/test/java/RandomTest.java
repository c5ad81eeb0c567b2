/*
 * Replaces GameCanvas.random with a fixed nextInt sequence to check how randomBelow and nextRandom
 * turn each raw value into a result.
 */
import java.util.Random;

import org.junit.Test;

import static org.junit.Assert.*;

public class RandomTest {
	@Test
	public void randomBelowSwapsHalvesAndClearsTheSign(){
		int[] next= { 0x12345678, 0x00008000 };
		GameCanvas.random= new Random(){
			int i;
			public int nextInt(){ return next[i++]; }
		};
		assertEquals( 0x56781234 % 1000, GameCanvas.randomBelow( 1000 ) );
		// Bit 15 becomes the sign bit, which is cleared.
		assertEquals( 0, GameCanvas.nextRandom() );
	}
}
