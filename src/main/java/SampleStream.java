/**
 * A timed event list. load reads a small header and then byteCount / 3 entries, after which
 * readSample is polled with a current time. position accumulates the scaled delays of events
 * already returned, so each call returns at most one due event. The caller's pair receives the
 * code in the high byte and the argument. An entry that follows with delay 0 and code 0xFF adds a
 * high byte to the argument.
 */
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
        this.shift = 1;
    }

    public boolean load() {
        this.blockSize = DataReader.readBigEndian(4);
        this.flags = (short) DataReader.readBigEndian(2);
        this.size = DataReader.readBigEndian(4);
        // The size must be non-negative and no larger than what remains.
        if (this.size < 0 || this.size > DataReader.remaining()) {
            return false;
        }
        // The low four bits of flags give the delay scale, so shift 3 turns a delay of 10 into 80
        // time units.
        this.shift = (short) (this.flags & 15);
        this.data = new SampleData(this.source);
        this.data.readArrays(this.size / 3);
        this.trailer = (short) DataReader.readBigEndian(2);
        return true;
    }

    public boolean readSample(long time, ShortPair shortPair) {
        if (this.index >= this.data.delays.length) {
            shortPair.first = 0;
            shortPair.second = 2;
            if (!Resource.aborted) {
                return false;
            }
        }
        if (this.position <= time) {
            int timescaled = (this.data.delays[this.index] & 255) << this.shift;
            // The event fires only once position plus its scaled delay reaches time. Position 100,
            // delay 5 and shift 1 give a due time of 110, so a time of 109 returns false.
            if (this.position + (timescaled) <= time) {
                this.position += timescaled;
                shortPair.first = (short) ((this.data.codes[this.index] & 255) << 8);
                shortPair.second = (short) (this.data.args[this.index++] & 255);
                if (this.index < this.data.delays.length) {
                    // A code byte of -1 is 0xFF. Args 0x34 then 0x12 combine into a second value
                    // of 0x1234, and the extra entry is consumed.
                    if (this.data.delays[this.index] == 0 && this.data.codes[this.index] == -1) {
                        shortPair.second = (short) (shortPair.second | ((this.data.args[this.index++] & 255) << 8));
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the time base without touching index.
     */
    static long setPosition(SampleStream sampleStream, long value) {
        sampleStream.position = value;
        return value;
    }
}
