public class PairQueue {
    public byte head;
    public byte tail;

    public byte size;

    public ShortPair[] items;

    PairQueue(GameScreenBase gameScreenBase) {
        this.items = new ShortPair[4];
        int i = 0;
        while (i < 4) {
            ShortPair[] shortPairArr = this.items;
            shortPairArr[i] = new ShortPair(gameScreenBase);
            i++;
            if (Resource.aborted) {
                break;
            }
        }
        reset();
    }

    public void reset() {
        this.head = (byte) 0;
        this.tail = (byte) 0;
        this.size = (byte) 0;
    }

    public boolean pop(ShortPair shortPair) {
        if (shortPair == null) {
            return false;
        }
        if (this.size == 0) {
            return false;
        }
        byte b = (byte) (this.size - 1);
        this.size = b;
        shortPair.first = this.items[this.head].first;
        shortPair.second = this.items[this.head++].second;
        if (this.head == (byte) 4) {
            this.head = (byte) 0;
        }
        return true;
    }

    public boolean push(ShortPair shortPair) {
        if (shortPair == null) {
            return false;
        }
        if (this.size == (byte) 4) {
            return false;
        }
        byte b = (byte) (this.size + 1);
        this.size = b;
        this.items[this.tail].first = shortPair.first;
        this.items[this.tail++].second = shortPair.second;
        if (this.tail == (byte) 4) {
            this.tail = (byte) 0;
        }
        return true;
    }
}
