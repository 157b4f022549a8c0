// Stand-in for the Motorola phone's com.motorola.multimedia.Lighting, which only the phone has.
// An emulator has no backlight to turn on.
package com.motorola.multimedia;

public class Lighting {
    public static void backlightOn() {
    }
}
