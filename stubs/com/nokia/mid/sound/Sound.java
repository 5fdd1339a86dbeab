package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia UI API tone player, a device that no registry serves. It plays
 * nothing; it only keeps the state that the game reads: 0 (playing) after play, until stop or
 * release.
 */
public class Sound
{
    public static final int FORMAT_TONE = 1;

    private static final int PLAYING = 0;
    private static final int STOPPED = 1;
    private static final int RELEASED = 3;

    private int state = STOPPED;

    /** A clip in the given format, such as FORMAT_TONE. */
    public Sound(byte[] data, int type)
    {
    }

    /** A single tone of the given frequency in Hz and duration in ms. */
    public Sound(int freq, long duration)
    {
    }

    public void init(int freq, long duration)
    {
        state = STOPPED;
    }

    public void setGain(int gain)
    {
    }

    public void play(int loop)
    {
        state = PLAYING;
    }

    public void stop()
    {
        state = STOPPED;
    }

    public int getState()
    {
        return state;
    }

    public void release()
    {
        state = RELEASED;
    }
}
