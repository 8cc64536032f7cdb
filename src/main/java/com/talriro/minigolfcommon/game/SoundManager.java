package com.talriro.minigolfcommon.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class uses the SoundPool API for mixing and uses the mediaPlayer for
 * background sounds.
 * <p>
 * Typical use:
 * <code>...</code>
 * <code>SoundManager soundManager = SoundManager.getInstance();</code>
 * <code>soundManager.addSound(HIT_ID);</code>
 * <code>...</code>
 * <code>// Play a sound</code>
 * <code>soundManager.playSound(HIT_ID);</code>
 * <p>
 * <code>...</code>
 * <code>// Play the music</code>
 * <code>soundManager.playMusic(MUSIC_ID);</code>
 * <code>...</code>
 * <code>// When finished playing the background music</code>
 * <code>soundManager.stopMusic();</code>
 * <code>...</code>
 * <p>
 * <code>...</code>
 * <code> // When completely finished with the sound manager</code>
 * <code>soundManager.cleanup();</code>
 * <code> soundManager = null;</code>
 * <code>...</code>
 */
public class SoundManager {
    // Singleton instance of SoundManager
    protected static SoundManager _instance; //Variable used as class variable permeting use from other classes to use this object
    
    
    // Variables used for SoundPool API
    /** Map of sound IDs (resources) to pool media. */
    private static ConcurrentHashMap<Integer, Integer> _soundPoolMap = new ConcurrentHashMap<Integer, Integer>();
    /** Sound pool used to mix audio streams. */
    private SoundPool _soundPool;
    /** Map to keep track of the loading state of the sound. */
    private ConcurrentHashMap<Integer, Boolean> _loadingCompleteMap = new ConcurrentHashMap<Integer, Boolean>();
    // Variables used for the MediaPlayer API
    private AudioManager _audioManager;
    /** MediaPlayer object for playing background music. */
    private MediaPlayer _backgroundAudioPlayer;
    /**
     * Static, so it survives cleanup() and a new instance. -1 means there is no music to restart.
     */
    private static int _currentBackgroundAudioID = -1;
    // Debugging purposes
    /** Flag to turn loading flags on and off, used during debugging. */
    private static boolean USE_LISTENER = false;
    
    
    /** Boolean variable that will enable/disable sound. */
    private static boolean _soundsEnabled = true;

    /** Boolean variable to set the music status to enabled or disabled */
    private static boolean _musicEnabled = true;

    /**
     * Protected so instances come from getInstance, which also runs initSounds.
     */
    protected SoundManager() {
    }

    /**
     * By using a singleton we will guarantee that we do not create more than
     * one MediaPlayer or SoundPool instances at a time.
     * <p>
     * Refactor: This object is used to perform sound effect/ music management operations easily
     * @return An instance of SoundManager.
     */

    public static SoundManager getInstance() {
        if (_instance == null) {
            _instance = new SoundManager();
            // The first call needs Toolkit's current activity, because initSounds asks it for the
            // audio service.
            _instance.initSounds();
        }
        return _instance;
    }

    /**
     * Method to initialize the instance SoundPool and AudioManager. Needs to be
     * called once before any sound can be added or played.
     * <p>
     * Creates the sound pool (13 maximum simultaneous streams, music stream type,
     * default sample-rate converter quality) and obtains the AudioManager service
     * from the current activity.
     * <p>
     * This is called in SoundManager.getInstance(); that is the only way to call it from outside of the class
     */

    protected void initSounds() {
        // Number of streams which sounds can play simultaneously.
        _soundPool = new SoundPool(13, AudioManager.STREAM_MUSIC, 0);
        _audioManager = (AudioManager) Toolkit.GetCurrentActivity().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Load a sound by using the full file name.
     * <p>
     * This method needs to be called AFTER initSounds(); for the sound
     * loader to get populated properly.
     * <p>
     * REFACTOR: Adds the sound to the sound map used to play it later;
     * @param index    A unique index used to identify the sound
     * @param filename The file name of the sound file.
     */

    public void addSound(int index, String filename) {

        AssetFileDescriptor afd = null;
        try {
            afd = Toolkit.GetCurrentActivity().getAssets().openFd(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // For debugging purposes only
        if (USE_LISTENER) {
            _loadingCompleteMap.put(index, false);
        } else {
            // With the listener off, the sound counts as playable right away; playSound does not
            // wait for the SoundPool load to finish.
            _loadingCompleteMap.put(index, true);
        }

        // The default value on the priority is 1
        // soundPool.load is overloaded
        int soundId = _soundPool.load(afd, 1);
        if (afd != null) {
            try { afd.close(); } catch (IOException e) { e.printStackTrace(); }
        }

        // Save this value to trigger when we are ready to play the sound
        _soundPoolMap.put(index, soundId);
    }
    
    /**
     * Adds a sound to the SoundPool sound map.
     * <p>
     * This method needs to be called AFTER initSounds(); is called and
     * only ONCE for each sound.
     * @param rid The resource id of the sound
     */

    public void addSound(int rid) {
        // the file name is the resource id followed by the extension of its sound format
        String filename = Integer.toString(rid) + Toolkit.SOUND_FILE_EXTENSIONS[Toolkit.getSoundFormat(rid)];
        // The map key is the rid itself. reload() rebuilds every key through this overload, so it
        // derives file names from keys.
        addSound(rid, filename);
    }

    /**
     * A device specific implementation to load the sounds
     * <p> 
     * Refactor: Adds the sound to the soundMap to audio resource needed.
     * @param index   A unique index used to identify the sound
     * @param soundID The sound resource id.
     */

    public void addSound(int index, int soundID) {
        if (USE_LISTENER) {
            _loadingCompleteMap.put(index, false);
        } else {
            _loadingCompleteMap.put(index, true);
        }
        // The default value on the priority is 1
        _soundPoolMap.put(index, _soundPool.load(Toolkit.GetCurrentActivity(), soundID, 1));
    }

    /**
     * Plays a sound once.
     * @param index The resource id of the sound to play.
     *
     */
    public void playSound(int index) {
        playSound(index, false);
    }

    /**
     * Plays a sound. If the sound is unknown, all sounds are reloaded first.
     * @param index   The resource id of the sound to play.
     * @param looping Flag to determine if the sound should be looped.
     */
    public void playSound(int index, boolean looping) {
    	
            // An unknown index reloads every known sound and restarts the music. If the index is
            // still unknown afterwards, nothing plays, and the next call reloads again.
            if (_loadingCompleteMap.get(index) == null)
                reload();

    	if( _soundsEnabled ) {
            // Only play sounds that are known and finished loading
            if ((_loadingCompleteMap.get(index) != null) && (_loadingCompleteMap.get(index).booleanValue())) {
                // Get the current streamVolume
                float streamVolume = _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Get the maximum volume the stream type can achieve
                streamVolume = streamVolume / _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                Integer soundId = _soundPoolMap.get(index);
                if (soundId != null) {
                    // Volume is the music stream's current/max ratio on both channels; for
                    // example, 7 of 15 gives about 0.47. Loop -1 repeats until stopped, 0 plays
                    // once.
                    _soundPool.play(soundId, streamVolume, streamVolume, 1, looping ? -1 : 0, 1.0f);
                }
            }
        }
    }

    /**
     * Any previous player is released first, so at most one MediaPlayer exists. The asset name is
     * built from rid the same way addSound(int) builds it.
     */
    public void playMusic(int rid) {
        // play theme music
        if( _musicEnabled ) {
            if (_backgroundAudioPlayer != null) {
                // Release the previous player so a new one can be initialized
                _backgroundAudioPlayer.release();
                _backgroundAudioPlayer = null;
            }

            // The id to the audioResource for BackGroundMusic is stored in order
            // to resume from previous
            // point in case audio gets interrupted (i.e. phone call).
            String filename = Integer.toString(rid) + Toolkit.SOUND_FILE_EXTENSIONS[Toolkit.getSoundFormat(rid)];
            AssetFileDescriptor afd = null;
            try {
                afd = Toolkit.GetCurrentActivity().getAssets().openFd(filename);
                _backgroundAudioPlayer = new MediaPlayer();
                _backgroundAudioPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                _backgroundAudioPlayer.prepare();
                _backgroundAudioPlayer.setLooping(true);
                _backgroundAudioPlayer.seekTo(0);
                _backgroundAudioPlayer.start();
                _currentBackgroundAudioID = rid;

            } catch (Exception e) {
                e.printStackTrace();
                _currentBackgroundAudioID = -1;
                // If this was initialized and then released set it released and to null
                // to avoid crashes if PauseAudio/ResumeAudio is called.
                if (_backgroundAudioPlayer != null) {
                    // tell it to release again
                    _backgroundAudioPlayer.release();
                    // set it to null.
                    _backgroundAudioPlayer = null;
                }
            } finally {
                if (afd != null) {
                    try { afd.close(); } catch (IOException e) { e.printStackTrace(); }
                }
            }
        }

        // The rid is kept even when music is disabled, so setMusicEnabled(true) or reload() can
        // start it later.
        if (!_musicEnabled) _currentBackgroundAudioID = rid;
    }

    public void setSoundsEnabled( boolean enable ) {
        _soundsEnabled = enable;
    }

    public void setMusicEnabled( boolean enable ) {
        _musicEnabled = enable;
        // Disabling releases the player but keeps the rid. Enabling again restarts the track from
        // the beginning via playMusic.
        if ( _musicEnabled == false ) {
            if (_backgroundAudioPlayer != null) {
                // We need to release the resources or else we
                // cannot use the Audio player.
                _backgroundAudioPlayer.release();
                _backgroundAudioPlayer = null;
            }
        } else if ( _currentBackgroundAudioID != -1 ) {
            playMusic(_currentBackgroundAudioID);
        }
    }

    /**
     * Pauses the background music if it is playing.
     */
    public void pauseMusic() {
        if (_backgroundAudioPlayer != null && _backgroundAudioPlayer.isPlaying() == true) {
            _backgroundAudioPlayer.pause();
        }
    }

    /**
     * Resumes the background music.
     */
    public void resumeMusic() {
        // Ready to go back to this screen so resume (play) the music
        if (_backgroundAudioPlayer != null) {
            // Does nothing after stopMusic or a disable, because both release the player and null
            // it.
            _backgroundAudioPlayer.start();
        }
    }

    /**
     * Stops the background music.
     */
    public void stopMusic() {
        if (_backgroundAudioPlayer != null) {
            _backgroundAudioPlayer.stop();
            // If we were to start this again we would have to reload it as
            // well.
            _backgroundAudioPlayer.release();
            _backgroundAudioPlayer = null;
        }
        // Clearing the rid stops reload() and setMusicEnabled(true) from restarting this
        // track.
        _currentBackgroundAudioID = -1;
    }
    
    public boolean getMusicEnabled() {
        return _musicEnabled;
    }
    
    public boolean getSoundsEnabled() {
        return _soundsEnabled;
    }
    
    /**
     * Reloads all known sounds and restarts the current background music.
     */
    public void reload() {

    	// The keys are copied before clearing because addSound writes back into the same map.
    	Integer[] resArray = new Integer[_soundPoolMap.keySet().size()];
    	_soundPoolMap.keySet().toArray(resArray);
    	_soundPoolMap.clear();
    	for(int rid:	resArray)
    		addSound(rid);
    	
        if(_musicEnabled && _currentBackgroundAudioID != -1 )
            playMusic(_currentBackgroundAudioID);
    }

    /**
     * After this, getInstance builds a new pool. _soundPoolMap is static and keeps its keys while
     * the new instance's loading map starts empty. The first playSound therefore reloads every
     * sound.
     */
    public void cleanup() {
        if (_soundPool != null) {
            _soundPool.release();
            _soundPool = null;
        }

        if (_loadingCompleteMap != null) {
            _loadingCompleteMap.clear();
        }

        if (_audioManager != null)
            _audioManager.unloadSoundEffects();

        if (_backgroundAudioPlayer != null) {
            _backgroundAudioPlayer.release();
            _backgroundAudioPlayer = null;
        }

        // for completion
        _instance = null;
    }    
}
