public class ResourceTable {
    private int tableFlags;

    private short count;

    private Resource[] resources;

    private final GameScreenBase source;

    public ResourceTable(GameScreenBase gameScreenBase) {
        this.source = gameScreenBase;
    }

    public boolean load() {
        boolean z = Resource.aborted;
        this.tableFlags = (int) DataReader.readBigEndian(4);
        this.count = (short) DataReader.readBigEndian(2);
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
                if (z) {
                    break;
                }
            }
            int i2 = 0;
            while (i2 < this.count) {
                this.resources[i2].resolve();
                i2++;
                if (z) {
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
