public class SampleStream {
    private int blockSize;

    private short flags;

    private SampleData data;

    private int index;

    private long position;

    private short shift;

    private int size;

    private short trailer;

    private final GameScreenBase source;

    SampleStream(GameScreenBase gameScreenBase) {
        this.source = gameScreenBase;
        this.shift = (short) 1;
    }

    public boolean load() {
        this.blockSize = (int) DataReader.readBigEndian(4);
        this.flags = (short) DataReader.readBigEndian(2);
        this.size = (int) DataReader.readBigEndian(4);
        if (this.size < 0 || this.size > DataReader.remaining()) {
            return false;
        }
        this.shift = (short) (this.flags & 15);
        this.data = new SampleData(this.source);
        this.data.readArrays(this.size / 3);
        this.trailer = (short) DataReader.readBigEndian(2);
        return true;
    }

    public boolean readSample(long time, ShortPair shortPair) {
        if (this.index >= this.data.delays.length) {
            shortPair.first = (short) 0;
            shortPair.second = (short) 2;
            if (!Resource.aborted) {
                return false;
            }
        }
        if (this.position <= time) {
            int timescaled = (this.data.delays[this.index] & 255) << this.shift;
            if (this.position + (timescaled) <= time) {
                this.position += timescaled;
                shortPair.first = (short) ((this.data.codes[this.index] & 255) << 8);
                shortPair.second = (short) (this.data.args[this.index++] & 255);
                if (this.index < this.data.delays.length) {
                    byte nextByte = this.data.codes[this.index];
                    if (this.data.delays[this.index] == (byte) 0 && this.data.codes[this.index] == (byte) -1) {
                        shortPair.second = (short) (shortPair.second | (short) ((this.data.args[this.index++] & 255) << 8));
                    }
                }
                return true;
            }
        }
        return false;
    }

    static long setPosition(SampleStream sampleStream, long value) {
        sampleStream.position = value;
        return value;
    }
}
