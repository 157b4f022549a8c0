/**
 * Three parallel arrays filled from the stream one triple at a time: a delay byte, a code byte and
 * an argument byte for each entry. readArrays replaces any earlier arrays.
 */
public class SampleData {
    public byte[] delays;

    public byte[] codes;

    public byte[] args;

    public SampleData(GameScreenBase gameScreenBase) {    }

    public void readArrays(int byteCount) {
        this.delays = new byte[byteCount];
        this.codes = new byte[byteCount];
        this.args = new byte[byteCount];
        int i = 0;
        while (i < byteCount) {
            this.delays[i] = (byte) DataReader.readBigEndian(1);
            this.codes[i] = (byte) DataReader.readBigEndian(1);
            this.args[i] = (byte) DataReader.readBigEndian(1);
            i++;
            if (Resource.aborted) {
                return;
            }
        }
    }
}
