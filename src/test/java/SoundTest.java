/*
 * Tests SoundPlayer on instances of its own rather than the game's: loading slots into players,
 * playing, looping, stopping and closing, the one-second guard on replaying the current slot, and
 * what a player that fails to start leaves behind. players reads the private array by reflection
 * and is also used by the other test classes.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Sound slots through the emulator's own MIDI player, with the data of src/main/resources/13.
 */
public class SoundTest {
	static Player[] players( SoundPlayer sound ) throws Exception {
		Field field= SoundPlayer.class.getDeclaredField( "players" );
		field.setAccessible( true );
		return (Player[])field.get( sound );
	}

	private static SoundPlayer slots( boolean lowerVolume ){
		SoundPlayer sound= new SoundPlayer( lowerVolume );
		// Eleven slots make 0 to 10 valid, so load(11) fails; slots 2 and 5 have data.
		sound.resize( 11 );
		assertTrue( sound.load( 2 ) );
		assertTrue( sound.load( 5 ) );
		return sound;
	}

	@Test
	public void slotPlaysLoopsStopsAndCloses() throws Exception {
		SoundPlayer sound= slots( false );
		sound.play( 2, true );
		Player player= players( sound )[2];
		assertEquals( "audio/midi", player.getContentType() );
		assertEquals( Player.STARTED, player.getState() );
		assertEquals( 2, sound.current );
		assertTrue( sound.looping );
		sound.stopAll();
		assertEquals( Player.PREFETCHED, player.getState() );
		sound.close();
		assertEquals( Player.CLOSED, player.getState() );
		assertNull( players( sound )[2] );
		assertEquals( -1, sound.current );
	}

	@Test
	public void loadRefusesBadSlots() throws Exception {
		SoundPlayer sound= slots( false );
		assertFalse( sound.load( 11 ) );
		assertFalse( sound.load( -1 ) );
		// Slot 3 has no data, so there is nothing to play.
		assertFalse( sound.load( 3 ) );
		sound.play( 3, false );
		assertEquals( -1, sound.current );
		assertNull( players( sound )[3] );
		// A smaller count keeps the data of the slots below it.
		sound.resize( 3 );
		assertFalse( sound.load( 5 ) );
		sound.playOnce( 2 );
		assertEquals( 2, sound.current );
	}

	@Test
	public void sameSlotWithinASecondIsIgnoredWhileCurrent() throws Exception {
		SoundPlayer sound= slots( false );
		sound.playOnce( 2 );
		Player player= players( sound )[2];
		sound.stopAll();
		sound.playOnce( 2 );
		assertEquals( Player.PREFETCHED, player.getState() );
		// Waiting past one second lets the same slot start again even while it is current.
		Thread.sleep( 1001 );
		sound.playOnce( 2 );
		assertEquals( Player.STARTED, player.getState() );
		// Another slot in between lets the first play again at once.
		sound.playOnce( 5 );
		sound.playOnce( 2 );
		assertEquals( 2, sound.current );
		assertEquals( Player.STARTED, player.getState() );
	}

	@Test
	public void newPlayerLoopsAtLowerVolumeAndIsDroppedIfItFailsToStart() throws Exception {
		SoundPlayer sound= slots( true );
		int[] level= { -1 }, loops= { 0 };
		// The proxy acts as both the player and its VolumeControl, records the level and loop
		// count set on it, and throws on start.
		Player failing= (Player)Proxy.newProxyInstance( getClass().getClassLoader(), new Class[]{ Player.class, VolumeControl.class }, ( proxy, method, args ) -> {
			switch( method.getName() ){
				case "getState": return Player.UNREALIZED;
				case "setLoopCount": loops[0]= (Integer)args[0]; return null;
				case "getControl": return proxy;
				case "setLevel": level[0]= (Integer)args[0]; return 0;
				case "setMediaTime": return 0L;
				case "start": throw new MediaException( "no sound device" );
				default: return null;
			}
		} );
		players( sound )[2]= failing;
		sound.play( 2, true );
		// With lowerVolume on, the level set is 33; a looping play sets a loop count of -1, which
		// in the MIDP media API means endless.
		assertEquals( 33, level[0] );
		assertEquals( -1, loops[0] );
		// A failed start drops the player and clears current, and the next play of slot 2 makes a
		// new player from the slot's data.
		assertNull( players( sound )[2] );
		assertEquals( -1, sound.current );
		sound.playOnce( 2 );
		assertEquals( Player.STARTED, players( sound )[2].getState() );
	}
}
