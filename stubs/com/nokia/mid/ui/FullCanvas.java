// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a plain Canvas in
// full-screen mode, so that the emulator hands the soft keys to keyPressed as -6 and -7.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
