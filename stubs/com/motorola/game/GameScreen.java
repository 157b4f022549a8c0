// Stand-in for the Motorola phone's com.motorola.game.GameScreen, which only the phone has.
// It holds the members the suite calls: the music that now plays, nothing more.
package com.motorola.game;

import javax.microedition.lcdui.Canvas;

public abstract class GameScreen extends Canvas {
    private BackgroundMusic music;

    /**
     * This stub ignores loop and plays nothing; Motorola's GameScreen starts the music playing.
     */
    public void playBackgroundMusic(BackgroundMusic music, boolean loop) {
        this.music = music;
    }
}
