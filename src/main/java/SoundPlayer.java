/*
 * Stores raw sound bytes and a type tag per slot, read from the game's streams, and creates a
 * media Player for a slot when it is played. play drops repeats of the same sound within a second,
 * stops every started player, prepares the slot's player, sets its loop count, lowers the volume
 * if requested and starts it. If starting fails, that slot's player is closed and dropped so a
 * later play builds a new one. current holds the prepared or playing slot, or -1 for none. The
 * listener callback drops a slot's player when that player reports an error.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
	/**
	 * Turns all playback off when cleared; play returns at once.
	 */
	public static boolean  enabled= true;

	/**
	 * Time of the last play call that got past the one-second repeat check.
	 */
	private long           lastPlayTime;
	private long           currentTime;

	private Player[]       players;
	private byte[][]       sounds;
	/**
	 * Three-letter tags packed into an int, one letter per byte, such as the bytes of 'm', 'i',
	 * 'd'.
	 */
	private int[]          soundTypes;
	private int            count;

	public int             current;
	public boolean         looping;

	/**
	 * Stream behind the most recently created player.
	 */
	ByteArrayInputStream   stream;
	public boolean         available;

	public boolean         lowerVolume;
	private VolumeControl  volumeControl= null;

	/**
	 * Holds no slots until resize is called.
	 */
	public SoundPlayer( boolean _lowerVolume ){
		players= null;
		available= true;
		current= -1;
		looping= false;
		lowerVolume= _lowerVolume;
		soundTypes= null;
		sounds= null;
		count= 0;
	}

	/**
	 * Keeps the bytes and types of the first count slots. Every player is closed and discarded, so
	 * each slot builds a new player on its next play.
	 */
	public final void resize( int _count ){
		byte[][] savedSounds= sounds;
		int[] savedTypes= soundTypes;
		sounds= new byte[_count][];
		soundTypes= new int[_count];
		// Existing players are stopped and closed before the array is replaced.
		if( players != null ){ close(); }
		players= new Player[_count];
		if( savedSounds != null ){
			// Copy old
			for( int i= 0; i < count && i < _count; i++ ){
				sounds[i]= savedSounds[i];
				soundTypes[i]= savedTypes[i];
			}
		}
		// Going from 0 to 11 slots clears all 11 slots.
		for( int i= count; i < _count; i++ ){
			// set new ones to null
			sounds[i]= null;
			soundTypes[i]= 0;
			players[i]= null;
		}
		count= _count;
	}

	/**
	 * Besides stopping all players, this stops the current player directly and leaves the state at
	 * no sound and not looping.
	 */
	private synchronized void stopCurrent(){
		stopAll();

		try{
			if( current != -1 ){ players[current].stop(); }
		}catch( Exception e ){}

		current= -1;
		looping= false;
	}

	public final synchronized boolean load( int _index ){
		if( _index >= count ){ return false; }
		DataInputStream in= null;
		try{
			// The stream starts with a size that counts the 4-byte type field, so a size of 1004
			// gives a 1000-byte buffer. The type follows, then the sound bytes.
			int size= (in= Game.openStream( _index, 13 )).readInt() - 4;
			byte[] buffer= new byte[size];
			int type= in.readInt();
			in.readFully( buffer );
			sounds[_index]= buffer;
			soundTypes[_index]= type;
		}catch( Exception e ){
			return false;
		}finally{
			// When openStream fails, in is still null; the exception from close is caught.
			try{ in.close(); }catch( Exception e ){}
		}
		return true;
	}

	private synchronized void prepare( int _index ){
		if( available && sounds[_index] != null ){
			String type= null;
			// An unknown tag leaves the content type null.
			switch( soundTypes[_index] ){
				case('m' << 16)|('i' << 8)|'d':
					type= "audio/midi";
					break;
				case('w' << 16)|('a' << 8)|'v':
					type= "audio/x-wav";
					break;
				case('a' << 16)|('m' << 8)|'r':
					type= "audio/amr";
					break;
			}
			// Resets current to -1, so a slot without a player gets a new one here; a slot that
			// has one reuses it and becomes current.
			stopCurrent();
			if( players[_index] == null || current == _index ){
				try{
					if( current != _index ){
						stream= new ByteArrayInputStream( sounds[_index] );
						players[_index]= Manager.createPlayer( stream, type );
					}else{
						stream.reset();
						players[_index]= Manager.createPlayer( stream, type );
					}
					players[_index].addPlayerListener( this );
					current= _index;
				}catch( IOException _e ){}
				catch( MediaException _e ){}
				catch( IllegalStateException e ){}
			}else{
				current= _index;
			}
		}
	}

	public final synchronized void play( int _index, boolean _looping ){
		if( !enabled || !available ){ return; }
		currentTime= System.currentTimeMillis();
		// Playing the same index again within 1000 ms of the last accepted play is ignored while
		// it is still current.
		if( currentTime - lastPlayTime < 1000 && current == _index ){ return; }
		lastPlayTime= currentTime;
		if( !available || sounds[_index] == null ){ return; }

		stopAll();

		prepare( _index );
		looping= _looping;
		Player p;
		if( (p= players[_index]) != null ){
			try{
				// The loop count is set only when the player is not started. A count of -1 loops
				// forever.
				if( p.getState() != Player.STARTED ){
					if( _looping ){
						p.setLoopCount( -1 );
					}else{
						p.setLoopCount( 1 );
					}
					try{
						p.stop();
						p.setMediaTime( 0 );
					}catch( MediaException _e ){}
					catch( IllegalStateException e ){}
				}
				try{
					// The player must be realized and prefetched before its volume control can be
					// fetched; level 33 is on VolumeControl's 0 to 100 scale. Any failure here is
					// ignored, and the sound plays at normal volume.
					if( lowerVolume ){
						p.realize();
						p.prefetch();
						volumeControl= (VolumeControl)p.getControl( "VolumeControl" );
						if( volumeControl != null ){
							volumeControl.setLevel( 33 );
						}
					}
				}catch( Throwable t ){}
				try{
					p.start();
				}catch( MediaException _e ){
					stopCurrent();
					players[_index].removePlayerListener( this );
					p.close();
					players[_index]= null;
				}catch( IllegalStateException e ){
					stopCurrent();
					players[_index].removePlayerListener( this );
					p.close();
					players[_index]= null;
				}
			}catch( Exception _e ){
				stopCurrent();
				players[_index].removePlayerListener( this );
				p.close();
				players[_index]= null;
			}
		}
	}

	public final void playOnce( int _index ){
		play( _index, false );
	}

	public final synchronized void stopAll(){
		if( !available ){ return; }
		// current is kept only if some player was actually started; if its sound had already
		// finished, current becomes -1.
		int save= current;
		current= -1;
		for( int i= 0; i < players.length; i++ ){
			if( players[i] != null ){
				Player p= players[i];
				try{
					if( p.getState() == Player.STARTED ){
						p.stop();
						current= save;
					}
				}catch( Exception e ){}
			}
		}
	}

	/**
	 * Stops and closes every player, so none is left.
	 */
	public final synchronized void close(){
		stopCurrent();
		for( int i= 0; i < players.length; i++ ){
			if( players[i] != null ){
				players[i].close();
				players[i]= null;
			}
		}
	}

	public final synchronized void playerUpdate( Player _player, String _event, Object o ){
		// On an error event every slot holding that player is cleared without closing it, so the
		// next play creates a new player.
		if( _event == PlayerListener.ERROR ){
			for( int i= 0; i < players.length; i++ ){
				if( players[i] == _player && _player != null ){
					players[i]= null;
				}
			}
		}
	}
}
