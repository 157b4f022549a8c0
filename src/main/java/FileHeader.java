/**
 * Parses a stream's file header through DataReader: readHeader expects a fixed four-byte tag, and
 * when the stream instead opens with one specific other chunk id it skips length-prefixed chunks
 * until the tag appears. After the tag it reads size, version, flags, format, start time, length
 * and checksum as big-endian fields, and publishes the length to GameScreenBase.songLength. The
 * tag string is rebuilt once at class load by two XOR helpers.
 */
public class FileHeader
{
    private short version;
    private short flags;
    private int headerSize;
    public short format;
    public int startTime;
    public int length;
    private int checksum;
    private static String magic;
    
    public FileHeader(final GameScreenBase gameScreenBase) {
    }
    
    static {
        // Built once when the class loads, so every readHeader call compares against the same
        // decoded tag.
        FileHeader.magic = xorToString(toXorChars("\023\001\177\033"));
    }
    
    public boolean readHeader() {
        final boolean aborted = Resource.aborted;
        byte[] bytes;
        // A null from readBytes ends the parse with false before any field is set.
        if ((bytes = DataReader.readBytes(4)) == null) {
            return false;
        }
        findHeader: {
            if (!new String(bytes, 0, 4).equals(FileHeader.magic)) {
                final byte[] skippedChunkId = { 83, 79, 78, 71 };
                final byte[] rejectedPrefix = { 77, 84, 104 };
                if (new String(bytes, 0, 4).equals(new String(skippedChunkId, 0, 4))) {
                    // skip chunks until the header tag shows up
                    DataReader.skip(1, DataReader.readBigEndian(4));
                    // Each pass reads the next four-byte id; the tag jumps to field parsing, and
                    // any other id has its four-byte big-endian length read and that many bytes
                    // skipped.
                    do {
                        if ((bytes = DataReader.readBytes(4)) == null) {
                            return false;
                        }
                        if (new String(bytes, 0, 4).equals(FileHeader.magic) && !aborted) {
                            break findHeader;
                        }
                        DataReader.skip(1, DataReader.readBigEndian(4));
                    } while (!aborted);
                }
                // Any first id other than the tag or the skipped chunk id ends with false, whether
                // or not it starts with this three-byte prefix.
                if (new String(bytes, 0, 3).equals(new String(rejectedPrefix, 0, 3))) {
                    return false;
                }
                return false;
            }
        }
        this.headerSize = DataReader.readBigEndian(4);
        this.version = (short)DataReader.readBigEndian(2);
        this.flags = (short)DataReader.readBigEndian(2);
        // Versions below 768 are refused only after headerSize, version and flags are consumed, so
        // the reader is left just past flags.
        if (this.version < 768) {
            return false;
        }
        this.format = (short)DataReader.readBigEndian(2);
        this.startTime = DataReader.readBigEndian(4);
        this.length = DataReader.readBigEndian(4);
        // Stored statically so TextScreen's timing loop can scale elapsed time by the song length.
        GameScreenBase.songLength = this.length;
        this.checksum = DataReader.readBigEndian(4);
        return true;
    }
    
    /**
     * Strings of two or more characters come back unchanged; a one-character string has that
     * character XORed with 'n' before xorToString runs.
     */
    private static char[] toXorChars(final String s) {
        final char[] chars = s.toCharArray();
        while (chars.length < 2) {
            if (chars.length == 0) {
                continue;
            }
            chars[0] ^= 'n';
            break;
        }
        return chars;
    }
    
    /**
     * XORs each character in place with one of five fixed keys chosen by its index modulo 5, so
     * indexes 0, 5 and 10 share a key; the same pass both encodes and decodes.
     */
    private static String xorToString(final char[] chars) {
        int i = 0;
        final int length = chars.length;
        while (i < length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] ^= key;
            ++i;
        }
        return new String(chars);
    }
}
