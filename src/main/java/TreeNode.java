/**
 * A tree node read depth-first from the stream: a two-byte resource index, a two-byte child count,
 * then each child's full encoding in turn. Each node points at an entry of the shared resource
 * array instead of owning one.
 */
public class TreeNode {
    public Resource resource;

    private short childCount;

    private TreeNode[] children;

    private final GameScreenBase source;

    public TreeNode(GameScreenBase gameScreenBase) {
        this.source = gameScreenBase;
    }

    public void allocateChildren() {
        if (this.childCount != 0) {
            this.children = new TreeNode[this.childCount];
        }
    }

    public boolean read(Resource[] resourceArr) {
        short resourceIndex = (short) DataReader.readBigEndian(2);
        if (resourceArr == null) {
            return false;
        }
        // Indices outside the array fail the read. The index bytes are consumed even when the
        // array is null.
        if (resourceIndex < 0 || resourceIndex >= resourceArr.length) {
            return false;
        }
        this.resource = resourceArr[resourceIndex];
        this.childCount = (short) DataReader.readBigEndian(2);
        // A negative child count fails the read. A count of zero leaves children null.
        if (this.childCount < 0) {
            return false;
        }
        if (this.childCount != 0) {
            allocateChildren();
            short i = 0;
            while (i < this.childCount) {
                this.children[i] = new TreeNode(this.source);
                if (!this.children[i].read(resourceArr)) {
                    return false;
                }
                i = (short) (i + 1);
                if (Resource.aborted) {
                    break;
                }
            }
        }
        return true;
    }
}
