public class DataBlock
{
    public int blockSize;
    public short blockType;
    public byte[] payload;
    public short cellWidth;
    public short cellHeight;
    public short columns;
    public short rows;
    
    public DataBlock(final GameScreenBase gameScreenBase) {
    }
    
    public boolean read() {
        final boolean aborted = Resource.aborted;
        this.blockSize = DataReader.readLittleEndian(4);
        this.blockType = (short)DataReader.readLittleEndian(2);
        this.payload = DataReader.readBytes(this.blockSize - 11);
        DataReader.readLittleEndian(1);
        this.cellWidth = (short)DataReader.readLittleEndian(2);
        this.cellHeight = (short)DataReader.readLittleEndian(2);
        this.columns = (short)DataReader.readLittleEndian(2);
        this.rows = (short)DataReader.readLittleEndian(2);
        if (DataReader.mark != 0) {
            Resource.aborted = !aborted;
        }
        return true;
    }
}
