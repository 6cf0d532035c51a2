package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

// AudioManager: singleton class for audio
public final class AudioManager {
	
	// fields
	private Player[]   players     = null;
	/**
	 * sourceNames[i] holds the resource path used to rebuild players[i] after it has been closed.
	 */
	private String[]   sourceNames = null;
	private int        trackCount = 0;
	
	private Player currentPlayer;
	/**
	 * A value of -1 means no track is queued; a queued track starts on the next STOPPED event.
	 */
	private int    queuedTrack = -1;
	/**
	 * A value of -1 means loop without end: decrementing from -1 never reaches 0.
	 */
	private int    loopCount = -1;
	private int    volume   = 50;
	
	public boolean enabled    = true;
	
	private int     loopsRemaining;
	private boolean deviceUnavailable;
	
	/**
	 * Created lazily by getInstance; this is not synchronized.
	 */
	private static AudioManager instance;
	
	/**
	 * Record store that keeps [enabled, volume] as record 1.
	 */
	public static final String SETTINGS_STORE = "audio";
	
	// the player event listener
	private final PlayerListener listener = new PlayerListener() {
		private final AudioManager manager;
		{
			this.manager = AudioManager.this;
		}
		public final void playerUpdate(Player player, String event, Object eventData) {
			// Events are compared by reference here, since PlayerListener passes its own
			// constants.
			if ( event == PlayerListener.CLOSED ) {
				// the player has been closed
				return;
			}
			
			
			if ( event == PlayerListener.DEVICE_AVAILABLE ) {
				// the audio device is available again: resume playback
				setDeviceUnavailable(this.manager, false);
				this.manager.resume();
				return;
			}
			
			
			if ( event == PlayerListener.DEVICE_UNAVAILABLE ) {
				// the audio device is no longer available
				setDeviceUnavailable(this.manager, true);
				return;
			}
			
			
			if ( event == PlayerListener.DURATION_UPDATED ) {
				// the duration of the player has been updated
				return;
			}
			
			
			if ( event == PlayerListener.END_OF_MEDIA ) {
				// the end of the media was reached: loop again if loops remain
				decrementLoops(this.manager);
				// With loopCount 2, the track plays twice: 2 becomes 1 and it restarts, then 1
				// becomes 0 and it stops.
				if ( getLoopsRemaining(this.manager) != 0 ) {
					try {
						getCurrentPlayer(this.manager).start();
					} catch (MediaException e) {
						e.printStackTrace();
					}
				}
				else {
					// Clearing the current player means a later resume has nothing to restart.
					setCurrentPlayer(this.manager, null);
				}
				return;
			}
			
			
			if ( event == PlayerListener.ERROR ) {
				// an error occurred during playback
				return;
			}
			
			
			if ( event == PlayerListener.STARTED ) {
				// the player has started
				return;
			}
			
			
			if ( event == PlayerListener.STOPPED ) {
				// the player has stopped
				if ( getQueuedTrack(this.manager) >= 0 ) {
					// attempt to play the queued track
					try {
						// playIndex runs play, which sets loopsRemaining again; the queue is
						// cleared even if starting fails.
						playIndex(this.manager, getQueuedTrack(this.manager));
					} catch (MediaException e) {
						e.printStackTrace();
					}
					setQueuedTrack(this.manager, -1);
				}
				return;
			}
			
			
			if ( event.equals(PlayerListener.VOLUME_CHANGED) ) {
				// the volume level of the player has changed
				return;
			}
		}
	};
	
	
	// constructor
	private AudioManager() {
		this.players     = null;
		this.sourceNames = null;
		this.trackCount  = 0;
	}
	
	
	// private method to create a new audio player from a resource name
	private Player createPlayer(String path) throws IOException, MediaException {
		Player player;
		
		// invoke a new player using the "audio/midi" mime type
		player = Manager.createPlayer( getClass().getResourceAsStream(path),
		                              "audio/midi" );
		// Every player has the listener, so loops and queued tracks are handled for any track.
		player.addPlayerListener(this.listener);
		
		// realize the player
		if ( player.getState() == Player.UNREALIZED ) {
			// Realize and prefetch are done here, so starting the track later has less delay.
			player.realize();
		}
		// prefetch the player
		if ( player.getState() == Player.REALIZED ) {
			player.prefetch();
		}

		return player;
	}
	
	// public playback functions
	// pause playback
	public final void pause() {
		if ( this.currentPlayer != null ) {
			try {
				if (this.deviceUnavailable) {
					System.out.println("[SynchroAudio.pause()] Audio Device Unavailable!");
					return;
				}
				else {
				this.currentPlayer.stop();
				}
			} catch (MediaException e) {
				e.printStackTrace();
			}
			// wait for the player to actually stop
			while (this.currentPlayer.getState() == Player.STARTED) {
				try { Thread.sleep(10); } catch (InterruptedException e) {e.printStackTrace();}
			}
		}
	}
	
	// resume playback
	public final void resume() {
		
		if (this.deviceUnavailable) {
			System.out.println("[SynchroAudio.resume()] Audio Device Unavailable!");
		}
		else {
			if ( this.currentPlayer != null && this.enabled) {
				try {
					// Each state step is checked in order, so a player in any state before STARTED
					// reaches start().
					if ( this.currentPlayer.getState() == Player.UNREALIZED ) {
						this.currentPlayer.realize();
					}
					if ( this.currentPlayer.getState() == Player.REALIZED ) {
						this.currentPlayer.prefetch();
					}
					if ( this.currentPlayer.getState() == Player.PREFETCHED ) {
						this.currentPlayer.start();
					}
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// set the maximum loop count
	public final void setLoopCount(int count) {
		// A count of 0 or below means loop without end.
		if ( count > 0 ) {
			this.loopCount = count;
		}
		else {
			this.loopCount = -1;
		}
	}
	
	
	public final void closeAll() {
		// Tracks are closed from last to first; a failed close is ignored, but the slot is still
		// cleared.
		for (int i = this.trackCount; i > 0; ) {
			try {
				this.players[--i].close();
			} catch (Exception e) {
				// ignore close failures
			} finally {
				this.players[i]     = null;
				this.sourceNames[i] = null;
			}
		}
		this.trackCount = 0;
		this.currentPlayer = null;
	}
	

	private void play(int trackIndex) throws MediaException {
		
			
		if (this.enabled) {
			// A closed player is rebuilt from its source name before it is started.
			this.currentPlayer = this.players[trackIndex];
			// recreate the player if it has been closed
			if (this.currentPlayer.getState() == Player.CLOSED) {
				try {
					this.currentPlayer = this.players[trackIndex] = this.createPlayer(this.sourceNames[trackIndex]);
				}
				catch (IOException e) {e.printStackTrace();}
			}
			
			// set loop count
			this.loopsRemaining = this.loopCount;
			
			// start (if and only if audio device is available!)
			if (this.deviceUnavailable) {
				System.out.println("[SynchroAudio.start()] Audio Device Unavailable!");
			}
			else {
				this.currentPlayer.start();
			}
		}
	}
	
	
	private void setEnabled(boolean enable) {
		
		this.enabled = enable;
		
		if (this.enabled) {
			this.resume();
		}
		else {
			this.pause();
		}
		
	}
	
	/**
	 * "sound" switches the sound off or on; the choice is kept for the next start.
	 */
	public final void toggleOption(String option) {
		if (option.equals("sound")) {
			this.setEnabled(!this.enabled);
			GfxUtil.accessRecord(false, new byte[] { (byte) (this.enabled ? 1 : 0), (byte) this.volume }, SETTINGS_STORE);
		}
	}
	
	private void setVolume(int volume) {
		
		// The volume is clamped to 0 to 100; 0 mutes the player rather than setting level 0.
		if (volume <= 0) {
			this.volume = 0;
		}
		else if (volume > 100) {
			this.volume = 100;
		}
		else {
			this.volume = volume;
		}
		
		VolumeControl vc = null;
		
		if (this.currentPlayer == null) return;
		
		Control[] controls = this.currentPlayer.getControls();
		
		// The player's controls are scanned from the end, and the first VolumeControl found is
		// used.
		for (int i = controls.length; i > 0; ) {
			try {
				vc = (VolumeControl) controls[--i];
			} catch (ClassCastException cce) {
				// not a volume control, try the next one
				continue;
			}
			// if we got here successfully, exit
			break;
		}
		// if a correctly-typed VolumeControl was found, set the volume
		if ( vc != null ) {
			
			if (this.volume == 0) {
				vc.setMute(true);
			}
			else {
				if (vc.isMuted()) {
					vc.setMute(false);
				}
				vc.setLevel(this.volume);
			}
		}
	}
	
	/**
	 * Restore the record store.
	 * 
	 * @param recordStoreName
	 * @returns true on success, false on failure.
	 */
	public final boolean restoreSettings(String recordStoreName) {
		RecordStore store = null;
		// handle exceptions
		try {
			// open the record store
			store = RecordStore.openRecordStore(recordStoreName, false);
			// ensure the data is not empty (also, use ID=1)
			if ( store.getNumRecords() > 0 ) {
				// read in the data
				byte[] data = store.getRecord(1);
				
				// set the state; the store is closed on every way out
				this.setEnabled( data[0] != 0 );
				// The byte is signed, so stored values of 128 and above come out negative and
				// clamp to 0.
				this.setVolume(data[1]);
				
				return true;
			}
			// record store is empty
			return false;
		
		// record store full
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		
		// record store not found
		} catch (RecordStoreNotFoundException e) {
			// A missing store is the normal first-run case, so it is not logged.
			return false;
		
		// record store exception
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			try { store.closeRecordStore(); } catch (Exception e) {}
		}
		return false;
	}
	
	
	// singleton method
	public static AudioManager getInstance() {
		// attempt to create the singleton
		if ( instance == null ) {
			instance = new AudioManager();
		}
		// return the singleton        
		return instance;
	}
	
	public static Player getCurrentPlayer(AudioManager c)
	{
		return c.currentPlayer;}

	/**
	 * These static helpers let the listener reach private state.
	 */
	public static void playIndex(AudioManager c, int index) throws MediaException { c.play(index);
	}
	
	public static int setQueuedTrack(AudioManager c, int queuedTrack) {return c.queuedTrack = queuedTrack;

	}
	
	public static Player setCurrentPlayer(AudioManager c, Player currentPlayer)
	{
		return c.currentPlayer = currentPlayer;}
	
	public static int getLoopsRemaining(AudioManager c)
	{
		return c.loopsRemaining;}
	public static int getQueuedTrack(AudioManager c) {
		return c.queuedTrack;
	}
	
	/**
	 * Returns the value before the decrement.
	 */
	public static int decrementLoops(AudioManager c) {return c.loopsRemaining--;
	}
	
	public static boolean setDeviceUnavailable(AudioManager c, boolean flag)
	{
		return c.deviceUnavailable = flag;}
}
