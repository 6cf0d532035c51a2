/*
 * Starts the game as a MIDlet and keeps static handles to itself, its Display and one shared
 * GameCanvas. The constructor shows the canvas and sets PLATFORM, startApp starts the canvas
 * thread and pauseApp stops it. quitApp only sets GameCanvas flags.
 */
package com.garrevel.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GameMIDlet extends MIDlet {
	public static GameMIDlet instance;
	public static GameCanvas canvas = null;
	public static Display display = null;


	public static byte SONYERICSSON = 1;
	public static byte NOKIA = 2;
	public static byte MOTO = 3;
	public static byte OTHERS = 10;
	/**
	 * Stays 0 until the constructor runs detectPlatform.
	 */
	public static byte PLATFORM = 0;


	public GameMIDlet() {
		instance = this;
		display = Display.getDisplay(this);
		// The canvas is static and only created while null, so a second construction reuses the
		// existing one.
		if (canvas == null)
			canvas = new GameCanvas();

		display.setCurrent(canvas);

		detectPlatform();

	}

	public void startApp() {
		canvas.startThread();

	}

	public void pauseApp() {
		GameCanvas.stopThread();
	}

	public void destroyApp(boolean unconditional) {
	}

	public static void quitApp() {
		GameCanvas.exitRequested = true;
		GameCanvas.running = false;
	}
	private static void detectPlatform() {
		try {
			Class.forName("com.nokia.mid.ui.DeviceControl");
		} catch (ClassNotFoundException e) {
		}
		// System.getProperty returns null when the property is undefined; the NullPointerException
		// is caught and detection moves on to the class probes.
		try {
			// Get the platform name
			if ( System.getProperty("microedition.platform").toLowerCase().indexOf("sony") > -1) { PLATFORM = SONYERICSSON; return; }
		} catch (Exception e) {
		}
		// The first probe that succeeds returns, so each later probe only runs when the earlier
		// ones failed.
		try {
			// Motorola is checked before Nokia
			Class.forName("com.motorola.funlight.FunLight");
			PLATFORM = MOTO;
			return;
		} catch (ClassNotFoundException e) {
		}
		try {
			Class.forName("com.nokia.mid.ui.DeviceControl");
			PLATFORM = NOKIA;
			return;
		} catch (ClassNotFoundException e) {
		}
		PLATFORM = OTHERS;
	}
}
