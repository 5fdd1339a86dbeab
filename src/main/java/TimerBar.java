/*
 * A horizontal bar max pixels wide that empties over duration milliseconds, one pixel every step
 * milliseconds. draw drains it by the time passed since lastTime and repaints only when dirty is
 * set. The fill goes from yellow toward red as it empties, and the drained part shows white. pause
 * and resume stop and restart the draining, refill adds time back, and once the value reaches 0
 * the bar stops changing.
 */
import javax.microedition.lcdui.Graphics;

public class TimerBar {
    private long duration, now, elapsed, step, lastTime;
        private int max, height, value;
    private boolean paused, dirty;


    public TimerBar(long duration, int max, int height)
    {
        this.duration = duration;
        this.max = max;
        this.height = height;
        reset(duration);
        // dirty starts false, so nothing is painted until setDirty(true) is called or a step goes
        // by.
        paused = false;
    }

    public void reset(long duration)
    {
        // For 30000 ms and max 100, step is 300 ms per pixel. duration below max makes step 0,
        // and the divisions in draw and refill then throw.
        this.duration = duration;
        this.step = this.duration/max;
        this.now =0;
        this.value = max;
        this.lastTime = System.currentTimeMillis();
    }

    public long getDuration()
    {
        return this.duration;
    }

    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    public void setValue(int i)
    {
        this.value = i;
    }

    public int getValue()
    {
        return this.value;
    }


    /**
     * Adds whole steps only. refill(3000) with a step of 300 adds 10 pixels. Resetting lastTime
     * throws away any part-step carried over.
     */
    public void refill(long time)
    {
        this.lastTime = System.currentTimeMillis();

        this.value += time / step;
        if (this.value > max)
        {
            this.value = max;
        }
    }


    public void pause()
    {
        this.paused = true;
    }

    /**
     * Restarting the clock here keeps the paused time from being drained on the next draw.
     */
    public void resume()
    {
        this.paused = false;
        this.lastTime = System.currentTimeMillis();
    }



    public boolean isEmpty()
    {
        if(value == 0){
            return true;
        }
        return false;
    }

    public void draw(Graphics g, int x, int y)
    {
        if (!this.paused)
        {
            if(!this.isEmpty()){
                now = System.currentTimeMillis();
                elapsed = now - lastTime;

                // The check is strict, so an elapsed time of exactly one step doesn't drain yet.
                if (elapsed > this.step)
                {
                    // A remainder under one step carries over: elapsed 700 with step 300 removes 2
                    // and keeps 100 ms for the next pixel.
                    this.lastTime = now - elapsed % step;
                    value -= elapsed/step;
                    if(value < 0) 
                    {
                        value = 0;
                    }

                    dirty = true;
                }
            }
         }


        // When paused or empty, the bar still repaints whenever setDirty(true) asks for it.
        if (dirty)
        {

         // The green part scales with the fill. A full bar is yellow (255, 255, 0), a bar at half
         // is (255, 127, 0), and it becomes red as it nears zero.
         g.setColor(255, 255 * value / max , 0);
         g.fillRect(x, y, value, height);
         g.setColor(0xFFFFFF);
         g.fillRect(x + value, y, max - value, height);

         dirty = false;
        }


    }

}
