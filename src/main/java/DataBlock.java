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
        this.blockSize = DataReader.readBigEndian(4);
        this.blockType = (short)DataReader.readBigEndian(2);
        this.payload = DataReader.readBytes(this.blockSize - 11);
        DataReader.readBigEndian(1);
        this.cellWidth = (short)DataReader.readBigEndian(2);
        this.cellHeight = (short)DataReader.readBigEndian(2);
        this.columns = (short)DataReader.readBigEndian(2);
        this.rows = (short)DataReader.readBigEndian(2);
        if (DataReader.mark != 0) {
            Resource.aborted = !aborted;
        }
        return true;
    }
}
