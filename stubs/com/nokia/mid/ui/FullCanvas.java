package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's Nokia UI API full-screen canvas, which no registry serves: a MIDP 2.0
 * Canvas in full-screen mode, so getWidth and getHeight give the whole display.
 */
public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
