/*
 * Plays back loaded data on a game screen. load parses bytes with a DataReader, then init builds a
 * FileLoader and positions its sample stream at the header's start time. update pulls samples up
 * to a given time into a PairQueue, and processEvents dispatches each pair to reset, group
 * display, lyric line selection or highlight. Subclasses supply showGroup, onHighlight and
 * onUpdate. lyricsGroup is static, so all instances share it, and reset clears it.
 */
import com.motorola.game.GameScreen;

abstract class GameScreenBase extends GameScreen
{
  public boolean active = false;
  private FileLoader loader;
  private DataReader reader;
  private PairQueue events;
  /**
   * Cached by selectLine's search or set by selectGroup, and used as the template for lyric lines.
   */
  private static Group lyricsGroup = null;
  private static String[] lyricsSignatures = { decodeString(decodeChars("\0211v")), decodeString(decodeChars("\0211v\034")) };
  /**
   * update compares each time against this; a time at or past it triggers reset.
   */
  public static long songLength = 0L;

  public final DataBlock getTimingBlock()
  {
    return FileLoader.getTimingBlock(loader);
  }

  public final boolean load(byte[] data)
  {
    reader = new DataReader();
    // On parse failure the reader is dropped and active keeps its previous value.
    if (!reader.setData(data))
    {
      reader = null;
      return false;
    }
    this.active = init();
    if (this.active)
      events = new PairQueue(this);
    return this.active;
  }

  public final void reset() {
    this.active = false;
    reader = null;
    events = null;
    lyricsGroup = null;
    onUpdate();
  }

  public final void update(long time) {
    // Once time reaches songLength, reset clears active, so the check below returns. A songLength
    // of 0 resets on every call.
    if (time >= songLength)
      reset();
    if (!this.active)
      return;
    ShortPair pair = new ShortPair(this);
    do
    {
      // Stops when the stream has no more samples up to time; each sample is queued and dispatched
      // at once.
      if (!FileLoader.getStream(loader).readSample(time, pair))
        return;
      events.push(pair);
      processEvents();
    }
    while (!Resource.aborted);
  }

  /**
   * Finds and caches the first group whose resource signature starts with lyricsSignatures[0] and
   * has version 2. It then builds a new group at that group's offsets holding line index and shows
   * it. Returns false when there are no groups, a resource is null or nothing matches.
   */
  public boolean selectLine(short index)
  {
    if (lyricsGroup == null)
    {
      Group[] groups = GroupTable.getGroups(FileLoader.getGroups(loader));
      if (groups == null)
        return false;
      short i = 0;
      while (i < GroupTable.getCount(FileLoader.getGroups(loader)))
      {
        Resource resource = groups[i].node.resource;
        if (resource == null)
          return false;
        if (new String(resource.signature, 0, 3).equals(lyricsSignatures[0]) && (resource.version == 2))
        {
          lyricsGroup = groups[i];
          // ends the search
          i = GroupTable.getCount(FileLoader.getGroups(loader));
        }
        i++;
        if (Resource.aborted)
          break;
      }

      if (lyricsGroup == null)
        return false;
    }

    Group line = new Group(this);

    line.offsetX = lyricsGroup.offsetX;
    line.offsetY = lyricsGroup.offsetY;
    line.createNode();

    fillEntry(lyricsGroup.node, line.node, index);
    showGroup(line);
    return true;
  }

  public boolean init() {
    loader = new FileLoader(this);
    if (!loader.load())
      return false;

    if (FileLoader.getStream(loader) != null)
    {
      // Only when a stream exists is it moved to the header's start time.
      SampleStream.setPosition(FileLoader.getStream(loader), FileLoader.getHeader(loader).startTime);
    }

    return true;
  }

  /**
   * Takes the length and offset for index from the source's line table. When the signature's first
   * four chars equal lyricsSignatures[1], both are halved: offset 10 and length 6 give
   * substring(5, 8), otherwise substring(10, 16). bodySize keeps the unhalved length. An index
   * past the table gives false.
   */
  public boolean fillEntry(TreeNode source, TreeNode target, short index) {
    Resource entry = new Resource(this);

    entry.setSignature(source.resource.signature);
    entry.version = 2;
    OffsetTable offsetTable = source.resource.lineTable;
    short[] values = OffsetTable.getValues(offsetTable);
    int[] offsets = OffsetTable.getOffsets(offsetTable);
    if ((values == null) || (offsets == null))
      return false;

    if (index >= OffsetTable.getCount(offsetTable)) {
      return false;
    }

    entry.bodySize = values[index];
    String line;
    if (new String(entry.signature, 0, 4).equals(lyricsSignatures[1]))
    {
      line = source.resource.text.substring(offsets[index] / 2, (values[index] + offsets[index]) / 2);
    }
    else
    {
      line = source.resource.text.substring(offsets[index], values[index] + offsets[index]);
    }

    entry.text = line;
    target.resource = entry;
    return true;
  }

  public boolean processEvents() {
    boolean aborted = Resource.aborted;
    ShortPair pair = new ShortPair(this);
    // reset sets events to null, so the loop also ends after a reset.
    while (events != null && events.pop(pair))
    {
      // each handler falls through to the next one only while aborted is set
      switch (pair.first) {
      case 0:
        switch (pair.second) {
        case 2:
          reset();
          if (!aborted)
            continue;
          onStart();
          break;
        case 6:
          onStart();
          break;
        default:
          break;
        }
        if (!aborted)
          continue;
      case 13568:
        reset();
        if (!aborted)
          continue;
      case 4096:
        selectGroup(pair.second);
        if (!aborted)
          continue;
      case 8448:
        selectLine(pair.second);
        if (!aborted)
          continue;
      case 8192:
        highlightTo(pair.second);
        if (!aborted)
          continue;
      case 16640:
        expandNibbles(pair.second);
        if (!aborted)
          continue;
      case 16384:
        // Pairs with first 16384 are consumed with no action.
        if (!aborted)
          continue;
      default:
        if (aborted)
          return true;
      }
    }
    return true;
  }

  /**
   * An index past the group count gives false. A matching lyrics group is cached rather than
   * shown; any other group is shown.
   */
  public boolean selectGroup(short index) {
    Group[] groups = GroupTable.getGroups(FileLoader.getGroups(loader));
    if (groups == null)
      return false;
    if (index >= GroupTable.getCount(FileLoader.getGroups(loader)))
      return false;
    Resource resource = groups[index].node.resource;
    if (resource == null)
      return false;
    if (new String(resource.signature, 0, 3).equals(lyricsSignatures[0]) && (resource.version == 2))
    {
      lyricsGroup = groups[index];
      if (!Resource.aborted) {
        return true;
      }
    }
    showGroup(groups[index]);
    return true;
  }

  public void onStart() {
    // Passes null to the subclass's showGroup.
    showGroup(null);
  }

  public void highlightTo(short position) {
    onHighlight(position);
  }

  // doubles each of the three low nibbles into a byte; the result is not used
  public void expandNibbles(short value) {
    // For value 0x123, nibbles 3, 2 and 1 give 0x33, then 0x3322, then 0x332211.
    int i = 0;
    for (short j = 0; j < 3; j++) {
      int nibble = (value & 0xF);
      i = i << 8 | nibble << 4 | nibble;
      value >>= 4;
      if (Resource.aborted)
        break;
    }
  }

  public abstract void showGroup(Group group);

  public abstract void onHighlight(short position);

  public abstract void onUpdate();

  // first stage of unmasking: a one-character string gets an extra xor
  private static char[] decodeChars(String text)
  {
    // Same scheme as GameMidlet with different keys; an empty string throws on chars[0].
    char[] chars = text.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x4a;
    }
    return chars;
  }

  // second stage of unmasking: xor with a repeating five-value key
  private static String decodeString(char[] chars)
  {
    int index = 0;
    do
    {
      int key;
      // The index mod 5 picks the key, so a three-char signature uses only the first three keys.
      switch (index % 5)
      {
        case 0:
          key = 93;
          break;
        case 1:
          key = 104;
          break;
        case 2:
          key = 36;
          break;
        case 3:
          key = 75;
          break;
        default:
          key = 74;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    }
    while (index < chars.length);
    return new String(chars);
  }
}
