/*
 * Plays menu and game audio through libGDX with one shared music stream and one shared sound, both
 * gated by the stored volumes. Starting any new music first stops and releases the current stream.
 * Background play picks tracks at random and chains itself on completion.
 */
package net.albetix.zet.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import java.util.Random;

public class Audio {

    public static final String MAIN_THEME = "main_theme.mp3";

    private static final String[] BGM_LIST = new String[]{
            MAIN_THEME,
            "bg_bad.mp3",
            "bg_good.mp3"
    };

    /**
     * Both volumes start at zero, so no audio plays until a setter stores a positive value.
     */
    private static float music_volume;
    private static float sound_volume;

    private static Music music = null;
    private static Sound sound = null;

    public static void disposeCurrentMusic() {
        if (music != null) {
            if (music.isPlaying()) {
                music.stop();
            }
            music.dispose();
            music = null;
        }
    }

    public static void playBGM() {
        if (music_volume > 0) {
            disposeCurrentMusic();
            // Picks uniformly from the three tracks, so the same track can repeat back to back.
            int index = new Random().nextInt(BGM_LIST.length);
            music = Gdx.audio.newMusic(Gdx.files.internal("musics/" + BGM_LIST[index]));
            music.setVolume(music_volume);
            // When a track ends, the listener calls playBGM again, which releases the finished
            // track and starts another random one.
            music.setOnCompletionListener(new Music.OnCompletionListener() {
                @Override
                public void onCompletion(Music music) {
                    playBGM();
                }
            });
            music.play();
        } else {
            disposeCurrentMusic();
        }
    }

    public static void playMusic(String fileName, boolean repeat) {
        if (music_volume > 0) {
            disposeCurrentMusic();
            music = Gdx.audio.newMusic(Gdx.files.internal("musics/" + fileName));
            music.setVolume(music_volume);
            // With repeat false, the music plays once and stays held until the next call releases
            // it.
            music.setLooping(repeat);
            music.play();
        } else {
            disposeCurrentMusic();
        }
    }

    public static void playSound(String fileName) {
        if (sound_volume > 0) {
            if (sound != null) {
                // Only one Sound is kept, so the previous one is released before the next file is
                // loaded.
                sound.dispose();
            }
            sound = Gdx.audio.newSound(Gdx.files.internal("sounds/" + fileName));
            sound.play(sound_volume);
        }
    }

    public static void setMusicVolume(float volume) {
        music_volume = volume;
        // Changes the volume of the stream already held but never starts or stops playback.
        if (music != null) {
            music.setVolume(volume);
        }
    }

    public static void setSoundVolume(float volume) {
        sound_volume = volume;
    }

}
