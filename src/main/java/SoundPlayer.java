/*
 * Plays sounds from a SoundBank through a small set of MMAPI players, one per track; each sound is
 * bound to a track, and starting a sound stops whatever its track was playing. All sound data is
 * read into memory once in the constructor. setTrackCount then sizes the player array, assignTrack
 * binds sounds to tracks, and play creates a player or reuses the track's existing one when it
 * already holds that sound. Player events return through playerUpdate, which maps the player to
 * its track and passes every event but CLOSED to the overridable onPlayerEvent.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.ToneControl;

public class SoundPlayer implements PlayerListener
{
  /**
   * Set only inside releasePlayers; while true, closePlayer closes players instead of just
   * stopping them.
   */
  private boolean stopping;
  private SoundBank soundBank;
  private boolean initialized;

  private int soundCount;
  /**
   * Track of each sound, 0 until assignTrack changes it.
   */
  private int[] soundTrack;
  /**
   * Sound loaded in each track's player, so play can reuse that player.
   */
  private int[] playingSound;
  private boolean[] trackActive;
  private int maxTracks = 4;      // NUMBER OF TRACKS AVAILABLE TO PLAY THROUGH CONCURRENTLY
  private int trackCount;       // NUM OF TRACKS ACTUALLY SET BY USER
  private int lastTrack;
  private Player[] players;

  private byte[][] soundBytes;

  public SoundPlayer()
  {
    this(null);
  }

  public SoundPlayer(String fileName)
  {
    soundBank = new SoundBank(fileName);
    soundCount = soundBank.getCount();
    // soundBytes has no initializer, so this block runs for every new instance and copies each
    // sound's data from the bank.
    if (soundBytes == null)
    {
      soundBytes = new byte[soundCount][];
      for (int i = soundCount - 1; i >= 0; i--)
          soundBytes[i] = soundBank.getData(i);
    }

    soundTrack = new int[soundCount];
    trackActive = new boolean[soundCount];

    initialized = false;
  }

  public int getSoundCount() { return soundCount; }
  public int getMaxTracks() { return maxTracks; }

  /**
   * Must be called before assignTrack or play, since trackCount starts at 0 and no track is valid
   * until then. A new count releases every player and moves sounds assigned to a track beyond it
   * back to track 0; the same count keeps them.
   */
  public void setTrackCount(int tracks)
  {
    if (tracks < 1 || tracks > maxTracks)
      throw new IllegalArgumentException("tracks argument invalid!");

    if (tracks != trackCount)
    {
      releasePlayers();
      trackCount = tracks;
      players = new Player[trackCount];
      playingSound = new int[trackCount];
      // Assignments beyond the new count fall back to track 0; going from 4 tracks to 2 moves
      // sounds on tracks 2 and 3 to track 0.
      for (int i = 0; i < soundCount; i++)
        if (soundTrack[i] >= trackCount)
          soundTrack[i] = 0;
    }
  }

  public void assignTrack(int sound, int track)
  {
    if (sound < 0 || sound >= soundCount)
      throw new IndexOutOfBoundsException("sound index is invalid!");
    if (track < 0 || track >= trackCount)
      throw new IndexOutOfBoundsException("track index is invalid!");

    soundTrack[sound] = track;
  }

  private void releasePlayers()
  {
    // Any exception here, including an interrupted sleep, is swallowed, so releasing never fails.
    if (players != null)
    try
    {
      stopping = true;
      // closePlayer closes only players that end up realized or prefetched; an unrealized player
      // is just dropped with its reference.
      closeAllPlayers();
      stopping = false;
      for (int i = players.length - 1; i >= 0; i--)
        players[i] = null;
      players = null;
      Thread.sleep(100);
      System.gc();
      Thread.sleep(100);
    } catch (Exception e) {}
  }

  private void closeAllPlayers()
  {
    if (players != null)
    {
      for (int i = players.length - 1; i >= 0; i--)
      {
        closePlayer(i, i);
      }
    }
  }

  /**
   * Stopping a started player leaves it prefetched, so outside releasePlayers the player stays
   * open and play can rewind and restart it.
   */
  private void closePlayer(int i, int n)
  {
    try
    {
      if(players[i]!=null)
      {
        if (players[i].getState() == Player.STARTED)
          players[i].stop();

        if (players[i] != null && (players[i].getState() == Player.REALIZED
                                   || players[i].getState() == Player.PREFETCHED)
                                   && stopping)
          players[i].close();
      }
    } catch (Exception e) {}
  }

  /**
   * Closes the player the track held, then records which sound the track holds so play can reuse
   * the new player. On failure the message is printed and playingSound is left unchanged.
   */
  private void createPlayer(int sound, int n)
  {
      try
      {
      if (players[n] != null) players[n].close();
      // type 6 is a tone sequence
      if(soundBank.getType(sound) == 6) {
        // The tone player is realized before its ToneControl is requested; if the control is
        // missing, the player keeps no sequence.
        players[n] = Manager.createPlayer("device://tone");
        players[n].realize();
        ToneControl tc = (ToneControl) players[n].getControl("ToneControl");
        if (tc != null) tc.setSequence(soundBytes[sound]);
      } else {
          ByteArrayInputStream bis = new ByteArrayInputStream(soundBytes[sound]);
          // A stream player is not realized here; start realizes and prefetches it on first use.
          players[n] = Manager.createPlayer(bis, soundBank.getContentType(sound));
        }
      players[n].addPlayerListener(this);
      playingSound[n] = sound;
    } catch (Exception e) {System.out.println("createSound:" + e.getMessage());}
  }

  public void play(int sound, int loops)
  {
    // Failures such as a bad sound index, or play before setTrackCount, end the call silently.
    try
    {
      int t = soundTrack[sound];
      System.out.println("going to stop");
      // The track is stopped first, so a new sound on it cuts off the old one.
      closePlayer(t, t);

      // A new player is made only when the track has none, its player was closed, or it holds
      // another sound; otherwise the old player is rewound below.
      if (players[t] == null || players[t].getState() == Player.CLOSED
          || playingSound[t] != sound)
        createPlayer(sound, t);

      if(players[t] != null && (players[t].getState() == Player.REALIZED
         || players[t].getState() == Player.PREFETCHED) ) {
        players[t].setMediaTime(0);
        System.out.println("setMediaTime player " + t);
      }
      if(players[t] != null)
      {
        // MMAPI rejects a loop count of 0, so 0 means endless here; play(3, 0) loops sound 3 until
        // it is stopped, while play(3, 2) plays it twice.
        if(loops == 0) {
          // -1 loops forever
          loops = -1;
          }
        players[t].setLoopCount(loops);
        players[t].start();
        System.out.println("started player " + t + " loop:" + loops);
        lastTrack = t;
      }
    } catch (Exception e) {}
  }

  public void stop(int sound)
  {
    if (sound < 0 || sound >= soundCount)
      throw new IndexOutOfBoundsException("sound index is invalid!");
    int t = soundTrack[sound];
    // Only stops when the track still holds this sound; with sounds 2 and 5 on track 1, play(5)
    // then stop(2) leaves 5 playing.
    if (playingSound[t] == sound)
      closePlayer(t, t);
  }

  public void playerUpdate(Player player, String event, Object eventData)
  {
    int n = 0;
    // The track is found by player equality; a player not in the array falls through as track 0.
    for (int i = 0; i < players.length; i++)
      if (player.equals(players[i]))
      {
        n = i;
        break;
      }

    if (event == PlayerListener.CLOSED)
      return;

    onPlayerEvent(n, event, eventData);
  }

  /**
   * Empty hook for subclasses; trackNumber is the player's index in players.
   */
  public void onPlayerEvent(int trackNumber, String event, Object eventData)
  {
  }
}
