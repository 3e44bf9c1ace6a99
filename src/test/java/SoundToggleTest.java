/*
 * Checks sound on and off from the main menu. On separate SoundPlayer instances over snd.plf, it
 * also checks that a sound closes the player it replaces on a track and that an assigned track too
 * high after fewer tracks falls back to track 0. Player events must reach onPlayerEvent.
 */
import static org.junit.Assert.*;

import java.util.List;

import javax.microedition.media.Player;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SoundToggleTest {
	@Test
	public void noLeavesSoundOffAndTheMenuEntryTogglesIt() throws Exception {
		PoolCanvas c = Emu.startAtMenu();
		// Answering no at start leaves sound off with playingSoundId -1; the third menu entry
		// turns sound on and starts sound 0, and a second fire stops it.
		assertEquals(0, GameEngine.soundOn);
		assertEquals(-1, PoolCanvas.playingSoundId);
		Emu.key(c, Emu.DOWN);
		Emu.key(c, Emu.DOWN);
		Emu.key(c, Emu.FIRE);
		assertEquals(1, GameEngine.soundOn);
		assertEquals(0, PoolCanvas.playingSoundId);
		Emu.key(c, Emu.FIRE);
		assertEquals(0, GameEngine.soundOn);
		assertEquals(-1, PoolCanvas.playingSoundId);
	}

	private static Player[] players(SoundPlayer s) throws Exception {
		return (Player[]) Emu.get(s, "players");
	}

	// Sound 0 is the music, a MIDI player, which the emulator creates even with no sound device.
	@Test
	public void aSoundClosesThePlayerItReplacesOnItsTrack() throws Exception {
		SoundPlayer s = new SoundPlayer("snd.plf");
		s.setTrackCount(2);
		s.assignTrack(0, 1);
		s.assignTrack(1, 1);
		s.play(0, 1);
		Player first = players(s)[1];
		s.play(1, 1);
		// The emulator's bridge keeps a list of players, and the first player's absence from it
		// shows it was closed when sound 1 took track 1.
		assertFalse(((List<?>) Emu.get(MIDletBridge.class, "players")).contains(first));
	}

	@Test
	public void aSoundOnATrackThatFewerTracksDropPlaysOnTrackZero() throws Exception {
		SoundPlayer s = new SoundPlayer("snd.plf");
		s.setTrackCount(4);
		s.assignTrack(0, 3);
		s.setTrackCount(2);
		s.play(0, 1);
		assertNotNull(players(s)[0]);
	}

	@Test
	public void playerEventsReachTheHook() throws Exception {
		// A one-element array lets the anonymous subclass record the event.
		String[] seen = new String[1];
		SoundPlayer s = new SoundPlayer("snd.plf") {
			public void onPlayerEvent(int track, String event, Object data) {
				seen[0] = track + " " + event;
			}
		};
		s.setTrackCount(2);
		s.assignTrack(0, 1);
		s.play(0, 1);
		// what the emulator's player hears from its sequencer at the end of the track
		((MetaEventListener) players(s)[1]).meta(new MetaMessage(47, new byte[0], 0));
		assertEquals("1 endOfMedia", seen[0]);
	}
}
