// Stand-in for the Motorola phone's com.motorola.game.BackgroundMusic, which only the phone has.
// It reads the named music resource of the suite and keeps its bytes; it plays no sound.
package com.motorola.game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BackgroundMusic {
    private final byte[] data;

    private BackgroundMusic(byte[] data) {
        this.data = data;
    }

    public static BackgroundMusic createBackgroundMusic(String name) throws IOException {
        InputStream input = BackgroundMusic.class.getResourceAsStream(name);
        if (input == null) {
            throw new IOException("no music resource " + name);
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }
        input.close();
        return new BackgroundMusic(output.toByteArray());
    }
}
