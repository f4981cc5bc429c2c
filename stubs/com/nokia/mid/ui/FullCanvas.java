/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a MIDP Canvas that takes
 * the whole screen, with no soft-key area left to the phone.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Switches every subclass canvas to full-screen mode on construction, using MIDP's own
 * setFullScreenMode call.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
