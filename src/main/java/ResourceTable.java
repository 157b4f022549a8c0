/**
 * Reads a four-byte flags value, a signed two-byte count and that many resource headers. It then
 * makes a second pass that calls resolve on each entry in the same order. Because of the two
 * passes, the stream holds all headers before any data or body. resolve must run in header order
 * because it reads from the shared cursor.
 */
public class ResourceTable {
    private int tableFlags;

    private short count;

    private Resource[] resources;

    private final GameScreenBase source;

    public ResourceTable(GameScreenBase gameScreenBase) {
        this.source = gameScreenBase;
    }

    public boolean load() {
        boolean aborted = Resource.aborted;
        this.tableFlags = DataReader.readBigEndian(4);
        this.count = (short) DataReader.readBigEndian(2);
        // A negative count fails. A count of zero leaves resources null, which TreeNode.read later
        // rejects.
        if (this.count < 0) {
            return false;
        }
        if (this.count != 0) {
            this.resources = new Resource[this.count];
            int i = 0;
            while (true) {
                if (i >= this.count) {
                    break;
                }
                this.resources[i] = new Resource(this.source);
                this.resources[i].readHeader();
                i++;
                if (aborted) {
                    break;
                }
            }
            int j = 0;
            while (j < this.count) {
                this.resources[j].resolve();
                j++;
                if (aborted) {
                    return true;
                }
            }
            return true;
        }
        return true;
    }

    static Resource[] getResources(ResourceTable resourceTable) {
        return resourceTable.resources;
    }
}
