/**
 * Reads one size-prefixed block through DataReader into public fields: a big-endian length and
 * type, a raw payload, one ignored byte, then four 16-bit layout and timing fields. read always
 * returns true.
 */
public class DataBlock
{
    public int blockSize;
    public short blockType;
    public byte[] payload;
    public short width;
    public short height;
    public short offset;
    public short speed;
    
    public DataBlock(final GameScreenBase gameScreenBase) {
    }
    
    public boolean read() {
        final boolean aborted = Resource.aborted;
        this.blockSize = DataReader.readBigEndian(4);
        this.blockType = (short)DataReader.readBigEndian(2);
        // blockSize covers the type, payload, skipped byte and four shorts, 11 bytes besides the
        // payload, so a blockSize of 20 leaves 9 payload bytes.
        this.payload = DataReader.readBytes(this.blockSize - 11);
        DataReader.readBigEndian(1);
        this.width = (short)DataReader.readBigEndian(2);
        this.height = (short)DataReader.readBigEndian(2);
        this.offset = (short)DataReader.readBigEndian(2);
        this.speed = (short)DataReader.readBigEndian(2);
        if (DataReader.mark != 0) {
            Resource.aborted = !aborted;
        }
        return true;
    }
}
