/*
 * Reads BaseScreen's static Nokia Sound clips and tone through Phone, checking each one's state
 * right after the action that should play it. The actions are the menu click, the level, no-line
 * and swap sounds, and the cascade tone.
 */
import static org.junit.Assert.*;

import com.nokia.mid.sound.Sound;

import org.junit.Test;

/** Job 14: menu clicks and game sounds play while sound is on, and not while it is off. */
public class SoundTest
{
    private static final int PLAYING = 0;

    @Test
    public void soundsPlayThroughTheToneApiOnlyWhileSoundIsOn()
    {
        MainMenuScreen menu = Phone.start();
        Sound[] clips = (Sound[]) Phone.field(BaseScreen.class, "soundClips");
        Phone.openMenuItem(menu, 5);
        Phone.waitFor(OptionsScreen.class);
        assertEquals("the menu click", PLAYING, clips[3].getState());

        Phone.press(Phone.DOWN, Phone.LEFT);
        // Stopping the clip first means any playing state after up and down would come from those
        // presses.
        clips[3].stop();
        Phone.press(Phone.UP, Phone.DOWN);
        assertNotEquals("no click while sound is off", PLAYING, clips[3].getState());
        Phone.press(Phone.RIGHT);
        assertEquals(PLAYING, clips[3].getState());
        Phone.press(Phone.BACK);

        GameScreen game = Phone.newGame(Phone.waitFor(MainMenuScreen.class), false);
        assertEquals("the level sound", PLAYING, clips[0].getState());
        Phone.swap(game, Phone.findSwap(Phone.board(game), false));
        assertEquals("the no-line sound", PLAYING, clips[2].getState());
        Sound tone = (Sound) Phone.field(BaseScreen.class, "toneSound");
        // The tone is stopped so that only the next swap's cascade can set it playing.
        tone.stop();
        Phone.swap(game, Phone.findSwap(Phone.board(game), true));
        assertEquals("the swap sound", PLAYING, clips[1].getState());
        assertEquals("the cascade tone", PLAYING, tone.getState());
    }
}
