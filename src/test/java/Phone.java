/*
 * Starts GameMidlet inside a headless MicroEmulator and gives the tests a user's view of it: the
 * shown Displayable, a pixel of the screen, and a key or soft key to press. start sets a static
 * that GameMidlet reads, then launches the MIDlet. Every other helper reaches the running MIDlet
 * through GameMidlet.midlet and MIDletBridge. The text checks compare the emulator's screen with
 * an image drawn here in the same default font. within polls those checks until they hold or the
 * time runs out.
 */
import com.motorola.game.GameScreen;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

// Runs the suite in MicroEmulator, headless, and reads what its user would see and hear.
final class Phone {
    private Phone() {
    }

    // starts GameMidlet on the song at songPath, with the suite's properties from a JAD of the test resources
    static void start(String songPath, String jad) throws Exception {
        // Set before Headless.main, because the MIDlet started there takes its song from this
        // static.
        GameMidlet.resourcePath = songPath;
        // With --appclassloader system, the MIDlet is loaded by the system class loader, so it
        // shares GameMidlet's statics with the test. getResource(jad) must find the JAD on the
        // test classpath, or this line throws a NullPointerException.
        String[] args = jad == null
                ? new String[] {"--appclassloader", "system", "GameMidlet"}
                : new String[] {"--appclassloader", "system", "--propertiesjad",
                        Phone.class.getResource(jad).getPath(), "GameMidlet"};
        Headless.main(args);
    }

    static Displayable current() {
        return GameMidlet.display.getCurrent();
    }

    // the screen that the phone shows, once it is one of this type
    static <T> T shown(Class<T> type) throws InterruptedException {
        if (!within(1000, () -> type.isInstance(current()))) {
            throw new AssertionError("the phone shows " + current() + ", not a " + type.getName());
        }
        return type.cast(current());
    }

    static boolean running() {
        // False once the MIDlet has ended, or once another MIDlet is current.
        return MIDletBridge.getCurrentMIDlet() == GameMidlet.midlet;
    }

    // a key of the phone, pressed on the screen that is shown
    static void key(int keyCode) {
        // Sends only a press, with no release, to whatever Displayable is shown.
        MIDletBridge.getMIDletAccess(GameMidlet.midlet).getDisplayAccess().keyPressed(keyCode);
    }

    // the soft key that shows the command labelled so, pressed
    static void command(String label) throws InterruptedException {
        // A one-element array lets the lambda hand back the command it found; that command then
        // goes straight to the MIDlet's commandAction, as if the soft key had been pressed.
        Command[] shown = new Command[1];
        if (!within(1000, () -> (shown[0] = softKey(label)) != null)) {
            throw new AssertionError("no soft key shows " + label);
        }
        ((GameMidlet) GameMidlet.midlet).commandAction(shown[0], current());
    }

    private static Command softKey(String label) {
        // Soft buttons without a command are skipped; the first one whose label matches is
        // returned.
        for (Enumeration e = DeviceFactory.getDevice().getSoftButtons().elements(); e.hasMoreElements();) {
            Command command = ((SoftButton) e.nextElement()).getCommand();
            if (command != null && command.getLabel().equals(label)) {
                return command;
            }
        }
        return null;
    }

    // the background music that the song screen plays now, or null
    static Object music(GameScreen screen) throws Exception {
        // Reads the private field of the GameScreen stub, which holds the last music passed to
        // playBackgroundMusic, so this works only against that stub.
        Field field = GameScreen.class.getDeclaredField("music");
        field.setAccessible(true);
        return field.get(screen);
    }

    static boolean within(long millis, BooleanSupplier condition) throws InterruptedException {
        // The condition is tried at least once, even with millis 0, and then again every 20 ms.
        // False comes only after the deadline has passed, so a call can take a little over millis.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    // the colour of a pixel of the 96x65 screen
    static int pixel(int x, int y) {
        // The emulator's display image holds more than the MIDlet's screen. Adding the paintable
        // area's corner makes (0,0) the screen's top-left pixel, and the mask drops the alpha
        // byte.
        J2SEMutableImage image = (J2SEMutableImage) DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage();
        Rectangle paintable = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayPaintable();
        return ((BufferedImage) image.getImage()).getRGB(paintable.x + x, paintable.y + y) & 0xFFFFFF;
    }

    // whether the rows top..bottom of the screen show just this: text drawn at x on the line that ends at
    // baseline, its first upTo characters drawn again in the second colour, on the background colour
    static boolean shows(String text, int upTo, int x, int baseline, int top, int bottom,
            int textColour, int upToColour, int background) {
        Image expected = Image.createImage(96, 65);
        Graphics graphics = expected.getGraphics();
        graphics.setColor(background);
        graphics.fillRect(0, 0, 96, 65);
        graphics.setColor(textColour);
        // The BOTTOM anchor puts the bottom of the text at baseline. The second drawString paints
        // the first upTo characters over the first string, and upTo 0 leaves it unchanged.
        graphics.drawString(text, x, baseline, Graphics.BOTTOM | Graphics.LEFT);
        graphics.setColor(upToColour);
        graphics.drawString(text.substring(0, upTo), x, baseline, Graphics.BOTTOM | Graphics.LEFT);
        int[] rgb = new int[96];
        // Rows top to bottom - 1 are compared across the full 96-pixel width, so any other pixel
        // in those rows fails the check.
        for (int y = top; y < bottom; y++) {
            expected.getRGB(rgb, 0, 96, 0, y, 96, 1);
            for (int i = 0; i < 96; i++) {
                if ((rgb[i] & 0xFFFFFF) != pixel(i, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    // whether the song screen's lyric band shows this line, centred, sung up to upTo characters
    static boolean sings(String line, int upTo, int textColour, int highlightColour, int background) {
        int x = (96 - Font.getDefaultFont().stringWidth(line)) / 2;
        return shows(line, upTo, x, 65, 51, 65, textColour, highlightColour, background);
    }

    // whether the help or about screen shows this title in its title bar and this line first in its list
    static boolean lists(String title, String first) {
        int height = Font.getDefaultFont().getHeight();
        // The list fills the 52 - height - 1 pixels under the title bar in rows of height, and its
        // spare pixels are split above and below. With a height of 12 that gives 3 rows and 3
        // spare, a first baseline of 1 + 24 + 1 = 26, and rows 13 to 25 compared.
        int rows = (52 - height - 1) / height;
        int baseline = 1 + 2 * height + (52 - height - 1 - rows * height) / 2;
        // The title bar is rows 0 to height - 1 on 0x8888FF, with the title in black at x 2.
        return shows(title, 0, 2, 1 + height, 0, height, 0, 0, 0x8888FF)
                && shows(first, 0, 2, baseline, height + 1, baseline, 0, 0, 0xFFFFFF);
    }
}
