/**
 * Holds one byte array and a read cursor in static fields, so every reader in the program shares
 * the same stream and position. setData must run first. After that, readBigEndian, readBytes,
 * readString and skip each consume bytes at the cursor and advance it, while remaining and
 * position report where it stands. readString picks between a two-byte-per-char decode and a plain
 * byte-to-String conversion by comparing a resource signature with a decoded four-char constant.
 * Each loop stops early once Resource.aborted is set.
 */
public class DataReader {
    /**
     * Index of the next byte to read. setData resets it to 0, and every read or skip advances it.
     */
    private static int position;

    private static byte[] data;

    public static int mark;

    /**
     * Four-char constant that readString compares with the first four signature bytes.
     */
    private static String header = xorString(xorChars("\"\021\020Q"));

    /**
     * On null it returns false and keeps the old buffer. Otherwise the new buffer replaces the old
     * one and reading restarts at offset 0.
     */
    public boolean setData(byte[] dataBytes) {
        if (dataBytes == null) {
            return false;
        }
        DataReader.data = dataBytes;
        position = 0;
        return true;
    }

    public static int readBigEndian(int nBytes) {
        int result = 0;
        // Starting shift for the most significant byte. For nBytes 2 it starts at 8, so the bytes
        // 0x12 then 0x34 give 0x1234. With nBytes 4 the top byte lands in bit 31 and can make the
        // result negative. Callers must ensure nBytes bytes remain.
        int idx = nBytes - 1 << 3;
        while (idx >= 0) {
            result |= (DataReader.data[position++] & 0xFF) << idx;
            idx -= 8;
            if (Resource.aborted) {
                break;
            }
        }
        return result;
    }

    public static String readString(int nBytes, byte[] signature) {
        String result = null;
        // Negative lengths and lengths beyond what remains return null without moving the cursor.
        if (nBytes < 0 || nBytes > DataReader.data.length - position) {
            return null;
        }
        if (header.equals(new String(signature, 0, 4))) {
            // decodeChars does not move the cursor, so it is advanced here by hand.
            result = decodeChars(DataReader.data, position, nBytes);
            position += nBytes;
        } else {
            result = new String(readBytes(nBytes));
        }
        return result;
    }

    /**
     * Builds one char from each byte pair, low byte first, so 0x41 0x00 gives 'A'. It expects an
     * even byteCount and leaves the cursor alone.
     */
    public static String decodeChars(byte[] src, int offset, int byteCount) {
        char[] chars = new char[byteCount / 2];
        int charIndex = 0;
        int end = offset + byteCount;
        int i = offset;
        while (i < end) {
            chars[charIndex] = (char) (src[i] & 0xFF);
            // The compound assignment narrows back to char, so the sign extension of a high byte
            // above 0x7F is cut off. The byte 0x80 still yields 0x80 in the upper eight bits.
            chars[charIndex++] |= (char) src[i + 1] << 8;
            i += 2;
            if (Resource.aborted) {
                break;
            }
        }
        return new String(chars);
    }

    public static byte[] readBytes(int nBytes) {
        if (nBytes + position > data.length) {
            return null;
        }
        byte[] bytes = new byte[nBytes];
        if (bytes == null) {
            return null;
        }
        int idx = 0;
        while (idx < nBytes) {
            bytes[idx++] = DataReader.data[position++];
            if (Resource.aborted) {
                break;
            }
        }
        return bytes;
    }

    public static int remaining() {
        return DataReader.data.length - position;
    }

    public static int position() {
        return position;
    }

    /**
     * Only mode 1 moves the cursor, and any other mode returns false. A count that would pass the
     * end returns false and leaves the cursor unchanged.
     */
    public static boolean skip(int mode, int count) {
        switch (mode) {
            case 1:
                if (count + position > DataReader.data.length) {
                    return false;
                }
                position += count;
                if (!Resource.aborted) {
                    return true;
                }
            default:
                return false;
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
        chars[0] ^= 44;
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
            // The key repeats every five chars, so index 5 uses the same key as index 0.
            switch (index % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
            checkEnd = true;
        }
    }
}
