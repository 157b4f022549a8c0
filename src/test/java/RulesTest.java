/*
 * Checks the song file's rules one at a time. Each test writes big-endian bytes through a
 * DataOutputStream and hands them to DataReader through read(). It then asks FileHeader,
 * SampleStream or Resource to read those bytes. Tests that need a GameScreenBase first start the
 * emulator, then shut the MIDlet down, and feed the screen its bytes directly. Each length written
 * before a block is sized to what follows it, so changing a field means changing that length too.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

// The rules of the song file that the jobs rest on, read from bytes made here.
public class RulesTest {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    /**
     * The buffer is emptied after each hand-over, so the next block of a test is read on its own.
     */
    private void read() throws IOException {
        new DataReader().setData(bytes.toByteArray());
        bytes.reset();
    }

    private void header(String tag, int version, int length) throws IOException {
        out.writeBytes(tag);
        // 18 is the length of the rest of the header: 2 + 2 + 2 + 4 + 4 + 4 bytes.
        out.writeInt(18);
        out.writeShort(version);
        out.writeShort(0);
        out.writeShort(0);
        out.writeInt(0);
        out.writeInt(length);
        out.writeInt(0);
    }

    @Test
    public void headerWantsTheSyncTagAndVersion3AndSkipsContainerChunksBeforeIt() throws IOException {
        // A wrong tag, and then a version of 0x0200, are each refused.
        header("SYNX", 0x0300, 1000);
        read();
        assertFalse(new FileHeader(null).readHeader());
        header("SYNC", 0x0200, 1000);
        read();
        assertFalse(new FileHeader(null).readHeader());
        // Two chunks, each a tag followed by a length, come before the SYNC header and must be
        // skipped by those lengths: 4 bytes of SONG, then 2 of INFO.
        out.writeBytes("SONG");
        out.writeInt(4);
        out.writeInt(1);
        out.writeBytes("INFO");
        out.writeInt(2);
        out.writeBytes("hi");
        header("SYNC", 0x0300, 2345);
        read();
        assertTrue(new FileHeader(null).readHeader());
        // The song length is kept in a static field of GameScreenBase.
        assertEquals(2345, GameScreenBase.songLength);
    }

    @Test
    public void eventFiresAfterItsShiftedDelayWithAHighByteFromTheEventAfterIt() throws IOException {
        // 14 counts the shift (2), the event byte count (4), the six event bytes and the closing
        // short (2).
        out.writeInt(14);
        out.writeShort(1); // shift 1: a delay counts twice its value in ms
        out.writeInt(6);
        out.write(new byte[] {5, 0x20, 0x34, 0, (byte) 0xFF, 0x12});
        out.writeShort(0);
        read();
        SampleStream stream = new SampleStream(null);
        assertTrue(stream.load());
        ShortPair pair = new ShortPair(null);
        // The first delay is 5, doubled to 10 ms, so nothing fires at 9 ms and the event fires at
        // 10. As the test name says, the high byte 0x12 of 0x1234 comes from the event after it.
        assertFalse(stream.readSample(9, pair));
        assertTrue(stream.readSample(10, pair));
        assertEquals(0x2000, pair.first);
        assertEquals(0x1234, pair.second);
        // No further event fires, even much later.
        assertFalse(stream.readSample(1000, pair));
    }

    @Test
    public void anEndEventEndsTheSongOnce() throws Exception {
        Phone.start("/song.dat", null); // a screen needs the emulator's device
        ((GameMidlet) GameMidlet.midlet).shutdown();
        int[] ends = new int[1];
        // The screen is built outside the MIDlet; only onUpdate does anything, and it counts its
        // calls.
        GameScreenBase screen = new GameScreenBase() {
            public void showGroup(Group group) {
            }

            public void onHighlight(short position) {
            }

            public void onUpdate() {
                ends[0]++;
            }

            protected void paint(Graphics graphics) {
            }
        };
        header("SYNC", 0x0300, 1000);
        out.writeBytes("TMTB");
        // 11 counts the shift, the event byte count, the three event bytes and the closing short:
        // 2 + 4 + 3 + 2.
        out.writeInt(11);
        out.writeShort(0);
        out.writeInt(3);
        out.write(new byte[] {0, 0x35, 0});
        out.writeShort(0);
        // load takes the bytes directly, header and TMTB chunk together, without going through
        // read().
        assertTrue(screen.load(bytes.toByteArray()));
        screen.update(10);
        assertEquals(1, ends[0]);
    }

    private Resource lyrics(String signature, byte[] text, int... lineLengths) throws IOException {
        out.writeShort(1);
        out.writeBytes(signature);
        out.writeShort(2);
        out.writeShort(0);
        // The line-length table's size is its count short plus one short per line: with lengths 6
        // and 8, that is 2 + 4 = 6.
        out.writeShort(2 + 2 * lineLengths.length);
        out.writeInt(text.length);
        out.writeShort(lineLengths.length);
        for (int length : lineLengths) {
            out.writeShort(length);
        }
        out.write(text);
        read();
        Resource resource = new Resource(null);
        resource.readHeader();
        resource.resolve();
        return resource;
    }

    private String line(GameScreenBase screen, Resource lyrics, int index) {
        TreeNode source = new TreeNode(null);
        source.resource = lyrics;
        TreeNode target = new TreeNode(null);
        // fillEntry gives target a resource that holds only the text of the source lyrics' line at
        // index.
        assertTrue(screen.fillEntry(source, target, (short) index));
        return target.resource.text;
    }

    @Test
    public void lyricLinesAreFoundByTheirByteLengthsInUtf16AndIn8BitText() throws Exception {
        Phone.start("/song.dat", null); // a screen needs the emulator's device
        GameScreenBase screen = Phone.shown(TextScreen.class);
        ((GameMidlet) GameMidlet.midlet).shutdown();
        // Seven characters make 14 bytes in UTF-16LE; lengths of 6 and 8 bytes split them into the
        // first three characters and " dum", so lengths count bytes, not characters.
        Resource wide = lyrics("LYRW", "la\u00e9 dum".getBytes("UTF-16LE"), 6, 8);
        assertEquals("la\u00e9 dum", wide.text);
        assertEquals(" dum", line(screen, wide, 1));
        // In 8-bit text one byte is one character, so 3 and 4 bytes give "one" and " two".
        Resource narrow = lyrics("LYR ", "one two".getBytes("ISO-8859-1"), 3, 4);
        assertEquals(" two", line(screen, narrow, 1));
        assertEquals("one", line(screen, narrow, 0));
    }

    @Test
    public void resourceBodiesArePaddedToTheAlignmentOfTheirFlags() throws IOException {
        Resource resource = new Resource(null);
        // With these flags a body aligns to 8 bytes: 5 needs 3 more, and 8 needs none.
        resource.flags = 0x0200;
        assertEquals(3, resource.paddingFor(5));
        assertEquals(0, resource.paddingFor(8));
        // A 16-byte header (2 + 4 + 2 + 2 + 2 + 4), then a 5-byte body followed by its 3 padding
        // bytes.
        out.writeShort(0);
        out.writeBytes("PNG ");
        out.writeShort(1);
        out.writeShort(0x0200);
        out.writeShort(0);
        out.writeInt(5);
        out.write(new byte[8]);
        read();
        resource = new Resource(null);
        resource.readHeader();
        resource.resolve();
        // The body starts right after the header, and reading goes on past its padding to 24.
        assertEquals(16, resource.offset);
        assertEquals(16 + 8, DataReader.position());
    }
}
