/**
 * One group entry: two signed 16-bit offsets read from the shared stream, then the root of a node
 * tree that reads itself recursively against the resource array.
 */
public class Group {
    public short offsetX;

    public short offsetY;

    public TreeNode node;

    private final GameScreenBase source;

    public Group(GameScreenBase gameScreenBase) {
        this.source = gameScreenBase;
    }

    public void createNode() {
        this.node = new TreeNode(this.source);
    }

    public boolean read(Resource[] resourceArr) {
        this.offsetX = (short) DataReader.readBigEndian(2);
        this.offsetY = (short) DataReader.readBigEndian(2);
        createNode();
        if (!this.node.read(resourceArr)) {
            return false;
        }
        return true;
    }
}
