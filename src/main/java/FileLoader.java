/**
 * Parses a whole file from the shared DataReader buffer. It reads a header first, then tagged
 * sections until eight or fewer bytes remain. Each four-byte tag chooses which section object is
 * built and told to read itself. An unknown tag is followed by a four-byte length, which is
 * skipped. The group section resolves node indices against the resource table read earlier, so the
 * resource section must come before it in the data, and any failing section makes load return
 * false.
 */
public class FileLoader {
    private FileHeader header;

    private ResourceTable table;

    private GroupTable groups;

    private DataBlock timing;

    private SampleStream stream;

    private final GameScreenBase source;

    public FileLoader(GameScreenBase gameScreenBase) {
        this.source = gameScreenBase;
    }

    public boolean load() {
        this.header = new FileHeader(this.source);
        if (!this.header.readHeader()) {
            return false;
        }
        // More than eight bytes are required so that both a tag and a length can still be read.
        while (DataReader.remaining() > 8) {
            switch (DataReader.readBigEndian(4)) {
                case 1212372034:
                    this.timing = new DataBlock(this.source);
                    if (!this.timing.read()) {
                        return false;
                    }
                    break;
                case 1413567554:
                    this.groups = new GroupTable(this.source);
                    if (!this.groups.read(ResourceTable.getResources(this.table))) {
                        return false;
                    }
                    break;
                case 1414353986:
                    this.stream = new SampleStream(this.source);
                    if (!this.stream.load()) {
                        return false;
                    }
                    break;
                case 1414878274:
                    this.table = new ResourceTable(this.source);
                    if (!this.table.load()) {
                        return false;
                    }
                    break;
                default:
                    // For an unknown section, the next four bytes give the length to skip. A
                    // length beyond the data ends loading with false.
                    if (!DataReader.skip(1, DataReader.readBigEndian(4))) {
                        return false;
                    }
                    break;
            }
        }
        return true;
    }

    static SampleStream getStream(FileLoader fileLoader) {
        return fileLoader.stream;
    }

    static DataBlock getTimingBlock(FileLoader fileLoader) {
        return fileLoader.timing;
    }

    static GroupTable getGroups(FileLoader fileLoader) {
        return fileLoader.groups;
    }

    static FileHeader getHeader(FileLoader fileLoader) {
        return fileLoader.header;
    }
}
