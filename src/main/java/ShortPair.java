/**
 * Mutable pair of shorts used by PairQueue and SampleStream.
 */
public class ShortPair {
    public short first;
    public short second;

    public ShortPair(GameScreenBase gameScreenBase) {    }
}
