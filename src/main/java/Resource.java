/**
 * One entry of the resource table. readHeader reads a fixed 16-byte header from the shared stream,
 * and resolve, called later once all headers are read, consumes the entry's data and body. Data
 * bytes are copied out, while most bodies are only located, by recording their stream offset, and
 * then skipped. Bodies whose signature starts with a decoded three-char prefix and whose version
 * is 2 are read as a string instead. Each part is followed by padding to an alignment chosen by
 * the flags.
 */
public class Resource {
    public short type;

    /**
     * Four bytes, initialised to 0x20 each until a header or setSignature fills them.
     */
    public byte[] signature;

    public short version;

    public int flags;

    /**
     * Byte count of the data part that resolve consumes.
     */
    public int dataSize;

    /**
     * Byte count of the body part, which is either skipped or read as text.
     */
    public int bodySize;

    public OffsetTable lineTable;

    public byte[] data;

    public String text;

    /**
     * Stream position where a skipped body starts, so it can be found again later.
     */
    public int offset;

    private final GameScreenBase source;

    /**
     * Global stop flag checked by the read and draw loops across the program.
     */
    public static boolean aborted = false;

    private static String lyricsPrefix = xorString(xorChars("\007\034\011"));

    public Resource(GameScreenBase gameScreenBase) {
        this.source = gameScreenBase;
        this.signature = new byte[]{ 32, 32, 32, 32 };
    }

    public void setSignature(byte[] byteArray) {
        int i = 0;
        while (i < 4) {
            this.signature[i] = byteArray[i];
            i++;
            if (aborted) {
                return;
            }
        }
    }

    // Bytes needed to pad a size up to the alignment given by bits 8-10 of the flags.
    public int paddingFor(int size) {
        int shift = (this.flags & 1792) >> 8;
        // Rounds size up to a multiple of 1 << shift and subtracts size. Shift 2 and size 10 give
        // 12 - 10 = 2, and shift 0 always gives 0.
        return ((size + (1 << shift) - 1) & (-1 << shift)) - size;
    }

    public void readHeader() {
        this.type = (short) DataReader.readBigEndian(2);
        // readBytes returns null if fewer than four bytes remain, which replaces the default
        // signature.
        this.signature = DataReader.readBytes(4);
        this.version = (short) DataReader.readBigEndian(2);
        // The cast sign-extends flags from 16 bits. Later code tests only bits 8 to 11.
        this.flags = (short) DataReader.readBigEndian(2);
        this.dataSize = DataReader.readBigEndian(2);
        this.bodySize = DataReader.readBigEndian(4);
    }

    public void resolve() {
        boolean aborted = Resource.aborted;
        if (this.dataSize != 0) {
            // For prefixed version-2 entries, the data part is parsed as an offset table instead
            // of being copied.
            if (new String(this.signature, 0, 3).equals(lyricsPrefix) && this.version == 2) {
                this.lineTable = new OffsetTable(this.source);
                this.lineTable.readTable();
                this.lineTable.computeOffsets();
                if (aborted) {
                    this.data = DataReader.readBytes(this.dataSize);
                    DataReader.skip(1, paddingFor(this.dataSize));
                }
            } else {
                this.data = DataReader.readBytes(this.dataSize);
                DataReader.skip(1, paddingFor(this.dataSize));
            }
        }
        // When bit 11 is set, nothing is consumed for the body.
        if (this.bodySize != 0 && (this.flags & 2048) == 0) {
            if (!new String(this.signature, 0, 3).equals(lyricsPrefix)) {
                this.offset = DataReader.position();
                DataReader.skip(1, this.bodySize);
            } else if (this.version == 2) {
                // readString uses the two-byte char decode when the signature matches DataReader's
                // constant.
                this.text = DataReader.readString(this.bodySize, this.signature);
                if (aborted) {
                    this.offset = DataReader.position();
                    DataReader.skip(1, this.bodySize);
                }
            } else {
                this.offset = DataReader.position();
                DataReader.skip(1, this.bodySize);
            }
            // The padding after the body is skipped on every branch.
            DataReader.skip(1, paddingFor(this.bodySize));
        }
    }

    // First stage of the string constant decoding: flips the first char of one-char strings.
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= '/';
        return chars;
    }

    // Second stage of the string constant decoding: XORs every char with a five-value key.
    private static String xorString(char[] chars) {
        int length = chars.length;
        int index = 0;
        boolean checkEnd = length > 1;
        while (true) {
            if (checkEnd) {
                if (length <= index) {
                    return new String(chars);
                }
                checkEnd = false;
                continue;
            }
            int key;
            switch (index % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
            checkEnd = true;
        }
    }
}
