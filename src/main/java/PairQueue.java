/**
 * Fixed ring buffer of four ShortPair slots. push copies both values into the tail slot, and pop
 * copies the head slot into the caller's object, so the stored objects are never handed out. head
 * and tail wrap from 4 back to 0, and size tracks how many slots are filled.
 */
public class PairQueue {
    public byte head;
    public byte tail;

    public byte size;

    public ShortPair[] items;

    PairQueue(GameScreenBase gameScreenBase) {
        this.items = new ShortPair[4];
        int i = 0;
        while (i < 4) {
            this.items[i] = new ShortPair(gameScreenBase);
            i++;
            if (Resource.aborted) {
                break;
            }
        }
        reset();
    }

    public void reset() {
        this.head = 0;
        this.tail = 0;
        this.size = 0;
    }

    public boolean pop(ShortPair shortPair) {
        if (shortPair == null) {
            return false;
        }
        // Returns false on null or when empty, leaving the queue unchanged.
        if (this.size == 0) {
            return false;
        }
        this.size--;
        shortPair.first = this.items[this.head].first;
        shortPair.second = this.items[this.head++].second;
        if (this.head == 4) {
            this.head = 0;
        }
        return true;
    }

    public boolean push(ShortPair shortPair) {
        if (shortPair == null) {
            return false;
        }
        // A fifth push fails instead of overwriting the oldest entry.
        if (this.size == 4) {
            return false;
        }
        this.size++;
        this.items[this.tail].first = shortPair.first;
        this.items[this.tail++].second = shortPair.second;
        if (this.tail == 4) {
            this.tail = 0;
        }
        return true;
    }
}
