package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for Nokia's phone API, which no registry serves: a plain Canvas that turns on full
 * screen mode when it is made, so the game draws over the whole display.
 */
public abstract class FullCanvas extends Canvas {
	protected FullCanvas(){
		setFullScreenMode( true );
	}
}
