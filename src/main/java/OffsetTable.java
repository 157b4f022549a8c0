/**
 * Reads a count-prefixed list of big-endian 16-bit values, then turns them into running start
 * offsets; readTable must run before computeOffsets, which otherwise returns false.
 */
public class OffsetTable
{
    private short count;
    private short[] values;
    private int[] offsets;
    
    public OffsetTable(final GameScreenBase gameScreenBase) {
    }
    
    public boolean computeOffsets() {
        if (this.values == null) {
            return false;
        }
        this.offsets = new int[this.count];
        for (int i = 1; i < this.count; ++i) {
            // Prefix sum: offsets[0] stays 0 and each entry adds the previous value, so values {3,
            // 5, 2} give offsets {0, 3, 8}.
            this.offsets[i] = this.offsets[i - 1] + this.values[i - 1];
            if (Resource.aborted) {
                break;
            }
        }
        return true;
    }
    
    public void readTable() {
        // The count is read as a signed short and sizes both arrays.
        this.count = (short)DataReader.readBigEndian(2);
        this.values = new short[this.count];
        for (int i = 0; i < this.count; ++i) {
            this.values[i] = (short)DataReader.readBigEndian(2);
            if (Resource.aborted) {
                break;
            }
        }
    }
    
    static int[] getOffsets(final OffsetTable offsetTable) {
        return offsetTable.offsets;
    }
    
    static short[] getValues(final OffsetTable offsetTable) {
        return offsetTable.values;
    }
    
    static short getCount(final OffsetTable offsetTable) {
        return offsetTable.count;
    }
}
