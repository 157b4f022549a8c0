/**
 * Reads a four-byte flags value, a signed two-byte count, and then that many groups in order from
 * the shared stream. It fails as soon as any group fails.
 */
public class GroupTable {
    private int flags;

    private short count;

    private Group[] groups;

    private final GameScreenBase source;

    public GroupTable(GameScreenBase gameScreenBase) {
        this.source = gameScreenBase;
    }

    public boolean read(Resource[] resourceArr) {
        // The cast keeps only the low 16 bits of the four bytes read, sign-extended.
        this.flags = (short) DataReader.readBigEndian(4);
        this.count = (short) DataReader.readBigEndian(2);
        // A count with its top bit set reads as negative and is rejected. A count of zero leaves
        // groups null.
        if (this.count < 0) {
            return false;
        }
        if (this.count != 0) {
            this.groups = new Group[this.count];
            short i = 0;
            while (i < this.count) {
                this.groups[i] = new Group(this.source);
                if (!this.groups[i].read(resourceArr)) {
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

    static Group[] getGroups(GroupTable groupTable) {
        return groupTable.groups;
    }

    static short getCount(GroupTable groupTable) {
        return groupTable.count;
    }
}
