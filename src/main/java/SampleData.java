public class SampleData {
    public byte[] durations;

    public byte[] highBytes;

    public byte[] lowBytes;

    public SampleData(GameScreenBase gameScreenBase) {    }

    public void readArrays(int byteCount) {
        this.durations = new byte[byteCount];
        this.highBytes = new byte[byteCount];
        this.lowBytes = new byte[byteCount];
        int i = 0;
        while (i < byteCount) {
            this.durations[i] = (byte) DataReader.readBigEndian(1);
            this.highBytes[i] = (byte) DataReader.readBigEndian(1);
            this.lowBytes[i] = (byte) DataReader.readBigEndian(1);
            i++;
            if (Resource.aborted) {
                return;
            }
        }
    }
}
