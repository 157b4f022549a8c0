/*
 * Drives GameMidlet through the user's jobs. Each test starts the MIDlet on a song resource with
 * Phone.start and then reads the screen and the music only through Phone's helpers. Most checks
 * poll with Phone.within, because the screen changes some time after a start or a key press, so
 * one look right away could come too early. The lyric checks compare the bottom band of the
 * screen, pixel by pixel, with text drawn in the same font. Each colour constant here must
 * therefore match exactly what the song screen paints. close runs after every test and leaves no
 * MIDlet running and no locale set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

// Each job of ../shared/jobs.md, driven in MicroEmulator as the phone's user would drive it.
public class JobsTest {
    /**
     * Key codes passed to Phone.key for the menu and back keys, used as given; the arrow keys are
     * instead asked of the shown Canvas.
     */
    private static final int MENU = -21;
    private static final int BACK = -20;
    /**
     * Exact RGB values, without an alpha byte, that Phone.sings compares: TEXT is the unsung part
     * of a line, HIGHLIGHT the sung part, and WHITE and SPLASH the backgrounds behind the band
     * with a cover and without one.
     */
    private static final int WHITE = 0xFFFFFF;
    private static final int TEXT = 0xBBBB00;
    private static final int HIGHLIGHT = 0x0000FF;
    private static final int SPLASH = 0xD0D0D0;

    @After
    public void close() {
        // helpComesInThePhonesLanguage sets this property; clearing it keeps later tests on the
        // default language, whatever order JUnit runs them in.
        System.clearProperty("microedition.locale");
        // A test that closed the MIDlet itself, or saw it end, leaves nothing to shut down;
        // otherwise shutting it down here gives the next test a fresh start.
        if (Phone.running()) {
            ((GameMidlet) GameMidlet.midlet).shutdown();
        }
    }

    @Test
    public void startShowsTheSplashAndPlaysTheSongsMusic() throws Exception {
        Phone.start("/song.dat", null);
        TextScreen screen = Phone.shown(TextScreen.class);
        // The splash comes first; within a second the screen must have dropped it, and by then the
        // song's music must have been handed to the screen.
        assertTrue(Phone.within(1000, () -> !screen.showSplash));
        assertNotNull(Phone.music(screen));
    }

    @Test
    public void wordsShowInTimeUnderTheCover() throws Exception {
        Phone.start("/song.dat", null);
        // One pixel near the top-left corner stands for the cover picture; 0xE8E8E8 is the colour
        // the test expects there.
        assertTrue(Phone.within(1000, () -> Phone.pixel(10, 10) == 0xE8E8E8));
        // Four characters in, "Morn" is in HIGHLIGHT and "ing rain" in TEXT; every other pixel of
        // the band's rows must be WHITE, so any stray mark fails the check.
        assertTrue(Phone.within(3000, () -> Phone.sings("Morning rain", 4, TEXT, HIGHLIGHT, WHITE)));
        // The next line with nothing sung yet: upTo 0 draws all of it in TEXT.
        assertTrue(Phone.within(3000, () -> Phone.sings("on the window", 0, TEXT, HIGHLIGHT, WHITE)));
        // Starting again replaces the song; each check below gets its own deadline, counted from
        // when that check begins.
        Phone.start("/short.dat", null);
        assertTrue(Phone.within(1500, () -> Phone.sings("Tick tock", 4, TEXT, HIGHLIGHT, WHITE)));
        // a line wider than the screen is wrapped after its last word that fits
        assertTrue(Phone.within(1000, () -> Phone.sings("goes the clock ", 5, TEXT, HIGHLIGHT, WHITE)));
        assertTrue(Phone.within(1000, () -> Phone.sings("on the wall", 6, TEXT, HIGHLIGHT, WHITE)));
        // edge.dat has no cover, so its lines show on the splash picture; it ends with a chunk that the
        // reader does not know and skips
        Phone.start("/edge.dat", null);
        // sung up to its line break, the line is all in the highlight colour
        assertTrue(Phone.within(1500, () -> Phone.sings("Tick", 4, TEXT, HIGHLIGHT, SPLASH)));
        // upTo equals the line's length, so the whole one-letter line is in the highlight colour.
        assertTrue(Phone.within(1000, () -> Phone.sings("I", 1, TEXT, HIGHLIGHT, SPLASH)));
        // a word wider than the screen, after the line's first break, stays whole on its own line
        assertTrue(Phone.within(1000, () -> Phone.sings("Tick tock ", 4, TEXT, HIGHLIGHT, SPLASH)));
    }

    @Test
    public void songEndsAtItsLengthOrAtAnEndEvent() throws Exception {
        // the form's empty fields count as 0: the song ends at its length, 3 s
        Phone.start("/form.dat", null);
        // form.dat opens the Timing form first; OK with its fields left empty starts the song.
        Phone.command("OK");
        TextScreen screen = Phone.shown(TextScreen.class);
        assertTrue(Phone.running());
        // running must be true first, so the later false shows the song ended by itself after its
        // 3 s, not at once.
        assertTrue(Phone.within(4500, () -> !Phone.running()));
        // The ended screen no longer holds any music.
        assertNull(Phone.music(screen));
        // this song is 60 s long, with an end event at 2 s
        Phone.start("/short.dat", null);
        assertTrue(Phone.within(3000, () -> !Phone.running()));
    }

    @Test
    public void timingFormRefusesValuesBeyond32000AndStartsTheSongWithItsOwn() throws Exception {
        Phone.start("/form.dat", null);
        Form form = Phone.shown(Form.class);
        assertEquals("Timing", form.getTitle());
        ((TextField) form.get(0)).setString("32001");
        Phone.command("OK");
        Phone.shown(Alert.class);
        // The alert goes away by itself and gives back the very same form object, so its fields
        // can be edited again.
        assertTrue(Phone.within(4000, () -> Phone.current() == form));
        // offset 30000 with the first sign, minus: the clock starts past the song's 3 s
        ((TextField) form.get(0)).setString("30000");
        ((ChoiceGroup) form.get(1)).setSelectedIndex(0, true);
        Phone.command("OK");
        assertNotNull(Phone.music(Phone.shown(TextScreen.class)));
        assertTrue(Phone.within(1000, () -> !Phone.running()));
    }

    @Test
    public void menuKeyStopsTheSongAndShowsScrollableHelp() throws Exception {
        Phone.start("/short.dat", null);
        TextScreen screen = Phone.shown(TextScreen.class);
        assertTrue(Phone.within(1000, () -> Phone.sings("Tick tock", 0, TEXT, HIGHLIGHT, WHITE)));
        // MENU leaves the song for the MenuCanvas and takes the music away from the song screen.
        Phone.key(MENU);
        Phone.shown(MenuCanvas.class);
        assertNull(Phone.music(screen));
        assertTrue(Phone.within(1000, () -> Phone.lists("Help", "Plays a song")));
        // Down is sent as the key code that the shown Canvas maps to the game action, not as a
        // fixed number; it moves the help list by one line.
        Phone.key(((Canvas) Phone.current()).getKeyCode(Canvas.DOWN));
        assertTrue(Phone.within(1000, () -> Phone.lists("Help", "and shows its")));
        Phone.key(((Canvas) Phone.current()).getKeyCode(Canvas.UP));
        assertTrue(Phone.within(1000, () -> Phone.lists("Help", "Plays a song")));
        // the clock stopped: the song's end event at 2 s does not close it
        Thread.sleep(2500);
        assertTrue(Phone.running());
    }

    @Test
    public void helpComesInThePhonesLanguage() throws Exception {
        System.setProperty("microedition.locale", "de-DE");
        Phone.start("/song.dat", null);
        Phone.key(MENU);
        assertTrue(Phone.within(1000, () -> Phone.lists("Hilfe", "Spielt ein Lied")));
        // this help text has one line: down leaves it as it is
        Phone.key(((Canvas) Phone.current()).getKeyCode(Canvas.DOWN));
        // There is no condition to wait for, so a fixed pause gives a wrongly scrolled list time
        // to be drawn before the check.
        Thread.sleep(200);
        assertTrue(Phone.lists("Hilfe", "Spielt ein Lied"));
    }

    @Test
    public void menuKeyOnHelpShowsAboutAndBackReturnsToHelp() throws Exception {
        // program.jad supplies the suite properties from which the About screen is expected to
        // list its lines.
        Phone.start("/song.dat", "/program.jad");
        Phone.key(MENU);
        assertTrue(Phone.within(1000, () -> Phone.lists("Help", "Plays a song")));
        Phone.key(MENU);
        assertTrue(Phone.within(1000, () -> Phone.lists("About", "Program")));
        Phone.key(((Canvas) Phone.current()).getKeyCode(Canvas.DOWN));
        assertTrue(Phone.within(1000, () -> Phone.lists("About", "Version 1.0.0")));
        // BACK on About goes back one level, to Help, not to the song.
        Phone.key(BACK);
        assertTrue(Phone.within(1000, () -> Phone.lists("Help", "Plays a song")));
    }

    @Test
    public void backKeyOnHelpPlaysTheSongAgainFromItsStart() throws Exception {
        Phone.start("/short.dat", null);
        // Waiting for the second line, still unsung, puts the clock well past the song's start
        // before the menu opens.
        assertTrue(Phone.within(1500, () -> Phone.sings("goes the clock ", 0, TEXT, HIGHLIGHT, WHITE)));
        Phone.key(MENU);
        Phone.shown(MenuCanvas.class);
        Phone.key(BACK);
        assertNotNull(Phone.music(Phone.shown(TextScreen.class)));
        // The first line, with four characters sung again, shows that the clock restarted from
        // zero rather than resuming.
        assertTrue(Phone.within(1500, () -> Phone.sings("Tick tock", 4, TEXT, HIGHLIGHT, WHITE)));
    }

    @Test
    public void backKeyOnTheSongOrAPauseClosesTheMidlet() throws Exception {
        Phone.start("/song.dat", null);
        // BACK on the song screen ends the MIDlet rather than opening another screen.
        Phone.key(BACK);
        assertTrue(Phone.within(1000, () -> !Phone.running()));
        Phone.start("/song.dat", null);
        // running() is checked at once, with no wait, so the pause must end the MIDlet before
        // pauseApp returns.
        MIDletBridge.getMIDletAccess(GameMidlet.midlet).pauseApp();
        assertFalse(Phone.running());
    }

    @Test
    public void suitePropertiesColourTheSongScreen() throws Exception {
        Phone.start("/song.dat", "/colours.jad");
        // colours.jad gives its own text, highlight and background colours, and all three replace
        // the defaults.
        assertTrue(Phone.within(3000, () -> Phone.sings("Morning rain", 4, WHITE, 0x00FF00, 0x000000)));
    }
}
