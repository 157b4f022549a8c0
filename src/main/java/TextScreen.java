/*
 * Shows text one wrapped line at a time along the bottom of a fixed 96x65 layout, redrawing the
 * characters up to a cursor in a highlight color, over a background image with background music. A
 * maximum-priority thread started by start() measures elapsed time about every 100 ms, shifted by
 * an offset and scaled by a speed factor taken from the timing block, and passes it to the
 * inherited update. onHighlight moves the cursor and scrollTo advances the current line when the
 * cursor passes its end. paint first shows a splash, then draws the image into the cover area and
 * the line into the text strip. Two key codes open a help menu or shut the midlet down.
 */
import com.motorola.game.BackgroundMusic;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class TextScreen extends GameScreenBase implements Runnable
{
    /**
     * Nine two-string pairs decoded at class load and left public for other classes.
     */
    public static  final String[][] labelPairs;
    private int language = 0;
    public static String appTitle;
    /**
     * Colors are 0xRRGGBB ints for Graphics.setColor: a white background, 0xBBBB00 text and a pure
     * blue highlight by default, each replaceable by an app property in the constructor.
     */
    private int bgColor = 16777215;
    private int textColor = 12303104;
    private int highlightColor = 255;
    /**
     * Lookup strings decoded at class load and used only by fixed index, so their order in the
     * static block decides what every strings[n] means.
     */
    private static String[] strings;
    
    /**
     * STATE_ACTIVE equals STATE_READY and STATE_PAUSED equals STATE_DONE, so playState comparisons
     * cannot tell those pairs apart; run tests only for STATE_ACTIVE.
     */
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_INIT = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_DONE = 2;
    public byte[] data = null;
    private Image background = null;
    private BackgroundMusic music = null;
    private int phase;
    private String helpName;
    private GameMidlet midlet;
    /**
     * When true, the next text paint clears the strip and draws the whole current line; paint
     * resets it after drawing.
     */
    private boolean dirty;
    private Display display;
    private ImageLoader imageLoader;
    private Thread thread;
    private Vector lines;
    private TextLine currentLine;
    /**
     * Index in the full text up to which the current line is highlighted; -1 highlights nothing.
     */
    private int cursor;
    /**
     * End index of the last line built by wrapText; paint compares the cursor against it.
     */
    private int lastLineEnd;
    private int screenWidth;
    private int screenHeight;
    private int lineHeight;
    private Rect coverRect;
    private Rect textRect;
    private Font font;
    /**
     * bgDrawn and lineDrawn are 0/1 flags that make paint fill the text strip or the cover area
     * only once; setText and onHighlight set them to 1 to skip those fills.
     */
    private int bgDrawn;
    private int lineDrawn;
    /**
     * 1 makes paint draw the cover image and 2 the text line; any other value draws nothing after
     * the splash.
     */
    private int repaintMode;
    private int scrollStep;
    private long startTime;
    private int playState;
    private boolean asksTiming = false;
    /**
     * Milliseconds subtracted from elapsed time; a timing block offset of -1 also sets asksTiming.
     */
    private int elapsedOffset = 0;
    /**
     * A nonzero value shrinks elapsed time by the ratio (songLength - speedFactor) / songLength.
     */
    private int speedFactor = 0;
    /**
     * The first paint draws only the background at the top-left and clears this flag.
     */
    public boolean showSplash = true;
    private int scrollOffset = 0;

    
    /**
     * Leaves layout fields as placeholders until initLayout, reads optional colors, loads the
     * background image and picks a language and help resource name from the locale.
     */
    TextScreen(final Display display, final GameMidlet midlet) {
        super();
        final boolean aborted = Resource.aborted;
        this.midlet = midlet;
        this.dirty = true;
        this.bgDrawn = 0;
        this.lineDrawn = 0;
        this.display = display;
        this.lines = new Vector();
        this.coverRect = new Rect(this);
        this.textRect = new Rect(this);
        this.currentLine = null;
        this.screenWidth = -1;
        this.screenHeight = 0;
        this.lineHeight = 0;
        this.imageLoader = null;
        this.thread = null;
        this.phase = 3;
        this.playState = STATE_INIT;
        // Color properties are parsed as decimal ints; a non-numeric value throws out of the
        // constructor, since these parses sit outside the try.
        final String backgroundProperty = this.midlet.getAppProperty(TextScreen.strings[4]);
        if (backgroundProperty != null) {
            this.bgColor = Integer.parseInt(backgroundProperty);
        }
        final String textProperty = this.midlet.getAppProperty(TextScreen.strings[9]);
        if (textProperty != null) {
            this.textColor = Integer.parseInt(textProperty);
        }
        final String highlightProperty = this.midlet.getAppProperty(TextScreen.strings[10]);
        if (highlightProperty != null) {
            this.highlightColor = Integer.parseInt(highlightProperty);
        }
        // If the image fails to load or the locale property is missing, the catch leaves language
        // at 0 and helpName null.
        try {
            this.background = Image.createImage(TextScreen.strings[15]);
            final String locale = System.getProperty(TextScreen.strings[3]);
            // pick the language from the prefix of the locale
            detect: {
                // Prefixes are tried in a fixed order and the first match wins, giving languages 1
                // to 8; a locale matching none gets 0.
                if (locale.startsWith(TextScreen.strings[7])) {
                    this.language = 1;
                    if (!aborted) {
                        break detect;
                    }
                }
                if (locale.startsWith(TextScreen.strings[12])) {
                    this.language = 2;
                    if (!aborted) {
                        break detect;
                    }
                }
                if (locale.startsWith(TextScreen.strings[13])) {
                    this.language = 3;
                    if (!aborted) {
                        break detect;
                    }
                }
                if (locale.startsWith(TextScreen.strings[11])) {
                    this.language = 4;
                    if (!aborted) {
                        break detect;
                    }
                }
                if (locale.startsWith(TextScreen.strings[8])) {
                    this.language = 5;
                    if (!aborted) {
                        break detect;
                    }
                }
                if (locale.startsWith(TextScreen.strings[6])) {
                    this.language = 6;
                    if (!aborted) {
                        break detect;
                    }
                }
                if (locale.startsWith(TextScreen.strings[5])) {
                    this.language = 7;
                    if (!aborted) {
                        break detect;
                    }
                }
                if (locale.startsWith(TextScreen.strings[14])) {
                    this.language = 8;
                    if (aborted) {
                        this.language = 0;
                    }
                }
                else {
                    this.language = 0;
                }
            }
            // The help resource name is the locale's first two characters plus a fixed suffix; a
            // locale shorter than two characters throws here and leaves helpName null.
            this.helpName = locale.substring(0, 2).concat(TextScreen.strings[2]);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Copies the timing block's offset and speed into the clock that run uses and resets
     * scrollStep. An offset of -1 sets asksTiming and any other value clears it; setElapsedOffset
     * and setSpeedFactor can replace both values afterwards. Always returns true.
     */
    public boolean loadBlock() {
        final DataBlock timing = this.getTimingBlock();
        new String(timing.payload);
        this.scrollStep = 0;
        this.elapsedOffset = timing.offset;
        this.speedFactor = timing.speed;
        if (this.elapsedOffset == -1) {
            this.asksTiming = true;
            if (!Resource.aborted) {
                return true;
            }
        }
        this.asksTiming = false;
        return true;
    }
    
    public boolean asksTiming() {
        return this.asksTiming;
    }
    
    public void setElapsedOffset(final int elapsedOffset) {
        this.elapsedOffset = elapsedOffset;
    }
    
    public void setSpeedFactor(final int speedFactor) {
        this.speedFactor = speedFactor;
    }
    
    /**
     * Order matters: initLayout supplies the font and sizes that wrapText and paint need, the
     * thread starts before playState is set so its first passes skip update, and then the music
     * plays. If creating the music throws, the thread never starts and playState stays STATE_INIT.
     */
    public void start() {
        try {
            this.initLayout();
            this.music = BackgroundMusic.createBackgroundMusic(TextScreen.strings[1]);
            (this.thread = new Thread(this)).setPriority(Thread.MAX_PRIORITY);
            this.thread.start();
            this.playMusic();
            this.playState = STATE_ACTIVE;
        }
        catch (Exception ex) {}
    }
    
    /**
     * Fixes a 96x65 layout whatever the real canvas size: the top 51 rows are the cover area for
     * the image and a 15-row strip from row 51 holds the text line. Must run before wrapText,
     * which measures with font and uses lineHeight and screenHeight.
     */
    public void initLayout() {
        final boolean aborted = Resource.aborted;
        this.font = Font.getDefaultFont();
        this.lineHeight = this.font.getHeight();
        this.scrollOffset = 0;
        this.screenWidth = 96;
        this.screenHeight = 65;
        this.coverRect.left = 0;
        this.coverRect.top = 0;
        this.coverRect.width = this.screenWidth;
        this.coverRect.height = 51;
        this.textRect.left = 0;
        this.textRect.top = 51;
        this.textRect.width = this.screenWidth;
        this.textRect.height = 15;
        if (aborted) {
            ++DataReader.mark;
        }
    }
    
    /**
     * Clearing thread makes the run loop exit at its next check; the other fields are dropped,
     * music stops and the midlet is told to shut down.
     */
    public void onUpdate() {
        this.thread = null;
        this.data = null;
        this.background = null;
        this.imageLoader = null;
        this.playBackgroundMusic(null, false);
        this.lines.removeAllElements();
        this.midlet.shutdown();
    }
    
    /**
     * Loops while thread still refers to the running thread, so assigning null or a new thread
     * stops it within about 100 ms.
     */
    public void run() {
        final Thread currentThread = Thread.currentThread();
        this.startTime = System.currentTimeMillis();
        while (this.thread == currentThread) {
            synchronized (this) {
                // Any exception from update is swallowed so the loop keeps running.
                try {
                    if (this.playState == STATE_ACTIVE) {
                        // Example: 5,000 ms since start with elapsedOffset 1,000 gives 4,000; with
                        // songLength 100,000 and speedFactor 10,000 that becomes 4,000 × 90,000 /
                        // 100,000 = 3,600. Negative results, before the offset has passed, skip
                        // update.
                        long elapsed = System.currentTimeMillis() - this.startTime - this.elapsedOffset;
                        if (this.speedFactor != 0) {
                            elapsed = elapsed * (GameScreenBase.songLength - this.speedFactor) / GameScreenBase.songLength;
                        }
                        if (elapsed >= 0L) {
                            this.update(elapsed);
                        }
                    }
                    // wait releases the monitor for up to 100 ms, which sets the update rate to
                    // about ten per second.
                    this.wait(100L);
                }
                catch (Exception ex) {}
            }
        }
    }
    
    /**
     * Plays the music created by start; failures are ignored here, unlike in reloadMusic.
     */
    public void playMusic() {
        try {
            this.playBackgroundMusic(this.music, false);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Dispatches a resource by its trimmed signature: two text signatures go to setText, but only
     * at version 2, and one image signature starts a background decode of bodySize bytes of data
     * from the resource offset. Other signatures are ignored.
     */
    public void showGroup(final Group group) {
        final Resource resource = group.node.resource;
        final String signature = new String(resource.signature).trim();
        final short version = resource.version;
        if (signature.equals(TextScreen.strings[18]) || signature.equals(TextScreen.strings[19])) {
            if (version != 2) {
                return;
            }
            this.setText(resource.text);
            if (!Resource.aborted) {
                return;
            }
        }
        if (!signature.equals(TextScreen.strings[17]) && signature.equals(TextScreen.strings[16])) {
            this.startImageLoad(resource.offset, resource.bodySize);
        }
    }
    
    /**
     * Each call starts a new decoding thread over data, which must already hold the resource bytes
     * at that offset.
     */
    public void startImageLoad(final int offset, final int length) {
        this.imageLoader = new ImageLoader(this, this.data, offset, length, this);
    }
    
    /**
     * Recreates and plays the music; unlike playMusic, a failure here shuts the midlet down.
     */
    public void reloadMusic() {
        try {
            this.music = BackgroundMusic.createBackgroundMusic(TextScreen.strings[1]);
            this.playBackgroundMusic(this.music, false);
        }
        catch (Exception ex) {
            this.midlet.shutdown();
        }
    }
    
    /**
     * Selects text painting and sets lineDrawn so paint will not fill the cover area, then moves
     * the cursor.
     */
    public void onHighlight(final short position) {
        this.repaintMode = 2;
        this.lineDrawn = 1;
        this.scrollTo(position);
    }
    
    /**
     * Null is ignored. Cursor -1 makes the highlight count zero or less, so the new first line
     * shows unhighlighted; bgDrawn = 1 stops mode 1 from refilling the text strip, and dirty
     * forces the line to be drawn.
     */
    public void setText(final String text) {
        if (text == null) {
            return;
        }
        this.cursor = -1;
        this.bgDrawn = 1;
        this.dirty = true;
        this.wrapText(text);
        this.onHighlight((short)this.cursor);
    }
    
    /**
     * Called by ImageLoader after decoding: mode 1 redraws the cover image, and serviceRepaints
     * blocks until that paint has run.
     */
    public void requestRepaint() {
        this.repaintMode = 1;
        this.repaint();
        this.serviceRepaints();
    }
    
    /**
     * Splits text into lines no wider than 96 pixels, each with its index range, centering indent
     * and draw position, and makes the first one current. Needs the font from initLayout. Empty
     * text only clears lines and leaves currentLine as it was.
     */
    public void wrapText(final String text) {
        final boolean aborted = Resource.aborted;
        this.lines.removeAllElements();
        int maxWidth = 96;
        final int lineHeight = this.lineHeight;
        int x = 0;
        // y starts at one line height and is clamped back to it after each line, so all lines
        // share one origin; only one is drawn at a time.
        int y = this.lineHeight;
        int lineStart = 0;
        int breakIndex = 0;
        final int length;
        if ((length = text.length()) == 0) {
            return;
        }
        this.lastLineEnd = 0;
        int i = 0;
        scan:
        while (i < length) {
            // Width of text[lineStart..i] inclusive, measured again for every character.
            final int substringWidth = this.font.substringWidth(text, lineStart, i - lineStart + 1);
            int hasBreak = 0;
            skip: {
                findBreak: {
                    if (text.charAt(i) == '\n') {
                        breakIndex = i;
                        hasBreak = 1;
                        if (!aborted) {
                            break findBreak;
                        }
                    }
                    // Lines shorter than seven characters are never broken by width, only by a
                    // newline.
                    if (i < lineStart + 7 && !aborted) {
                        break skip;
                    }
                    // A break is needed once the run is too wide, except when the overflowing
                    // character is a space that is not the last; such a space waits for the next
                    // non-space character.
                    if (substringWidth > maxWidth && (text.charAt(i) != ' ' || i == length - 1)) {
                        // Searching back from i-1, the latest character in U+3400..U+D8FF is
                        // preferred, and only when there is none is the latest space used, so such
                        // a character earlier in the line wins over a later space.
                        int back = i - 1;
                        int found = 0;
                        while (true) {
                            // a line may break after a CJK character
                            cjk: {
                                if (back >= lineStart) {
                                    final char ch = text.charAt(back);
                                    if (ch >= '\u3400' && ch <= '\ud8ff') {
                                        breakIndex = back;
                                        hasBreak = 1;
                                        found = 1;
                                        if (!aborted) {
                                            break cjk;
                                        }
                                    }
                                    --back;
                                    if (!aborted) {
                                        continue;
                                    }
                                }
                            }
                            if (found == 0) {
                                int spaceIndex = i - 1;
                                do {
                                    if (spaceIndex < lineStart) {
                                        break;
                                    }
                                    if (text.charAt(spaceIndex) == ' ') {
                                        breakIndex = spaceIndex;
                                        hasBreak = 1;
                                        found = 1;
                                        if (!aborted) {
                                            break;
                                        }
                                    }
                                    --spaceIndex;
                                } while (!aborted);
                            }
                            // With neither found, the scan stops without building this line, so
                            // everything from lineStart to the end of the text becomes the single
                            // tail line below.
                            if (found == 0) {
                                breakIndex = i - 1;
                                hasBreak = 1;
                                if (aborted) {
                                    break;
                                }
                                break scan;
                            }
                            break;
                        }
                    }
                }
                if (hasBreak == 1) {
                    // The segment runs to breakIndex inclusive, so a breaking space stays at the
                    // end of the drawn text while CR and LF are removed.
                    final String segment = text.substring(lineStart, breakIndex + 1);
                    int trimmedLength = segment.length();
                    int last = trimmedLength - 1;
                    // drop trailing line breaks
                    while (last >= 0 && (segment.charAt(last) == '\n' || segment.charAt(last) == '\r')) {
                        --trimmedLength;
                        --last;
                        if (aborted) {
                            break;
                        }
                    }
                    // A segment of only line breaks, such as a blank line, gives no TextLine but
                    // still advances lineStart.
                    if (trimmedLength > 0) {
                        final String lineText = segment.substring(0, trimmedLength);
                        lineText.charAt(0);
                        final TextLine line = new TextLine(this);
                        line.text = lineText;
                        line.startIndex = lineStart;
                        line.endIndex = breakIndex;
                        this.lastLineEnd = line.endIndex;
                        line.originX = x;
                        // Centers the line in 96 pixels: text 60 pixels wide gets indent (96 - 60)
                        // / 2 = 18.
                        line.indent = (maxWidth - this.font.substringWidth(lineText, 0, lineText.length())) / 2;
                        line.originY = y;
                        this.lines.addElement(line);
                    }
                    y += lineHeight;
                    if (y > lineHeight) {
                        y = lineHeight;
                    }
                    lineStart = breakIndex + 1;
                    // After a width break, i is reset so the characters after breakIndex are
                    // measured again on the new line; after a newline, i already equals
                    // breakIndex.
                    if (text.charAt(i) != '\n') {
                        i = lineStart - 1;
                    }
                }
            }
            ++i;
            if (aborted) {
                break;
            }
        }
        // Text left after the last break becomes the final line; unlike the others its endIndex is
        // length, one past its last character, and its line breaks are not trimmed.
        if (length > lineStart) {
            final TextLine tail = new TextLine(this);
            final String tailText = text.substring(lineStart, length);
            tail.text = tailText;
            tail.startIndex = lineStart;
            tail.endIndex = length;
            tail.indent = (maxWidth - this.font.substringWidth(tailText, 0, tailText.length())) / 2;
            this.lastLineEnd = tail.endIndex;
            tail.originX = x;
            tail.originY = y;
            this.lines.addElement(tail);
        }
        // drawOffset = screenHeight - lineHeight makes originY + drawOffset = screenHeight: with
        // 65 and a 12-pixel font, 12 + 53 puts the bottom-anchored text at row 65.
        for (int j = 0; j < this.lines.size(); ++j) {
            ((TextLine)this.lines.elementAt(j)).drawOffset = this.screenHeight - this.lineHeight;
            if (aborted) {
                break;
            }
        }
        if (this.lines.size() > 0) {
            this.currentLine = (TextLine)this.lines.elementAt(0);
        }
    }
    
    /**
     * Moves the cursor and, once it passes the current line's endIndex, searches only forward for
     * the first later line whose endIndex reaches it, marking dirty so the new line replaces the
     * old. Example: lines ending at 10, 22 and 30 with the first current, position 15 selects the
     * second. A position past every line keeps the current line. currentLine must already be set
     * by wrapText.
     */
    public void scrollTo(final int position) {
        final boolean aborted = Resource.aborted;
        this.cursor = position;
        this.repaintMode = 2;
        // endIndex > position - 1 means endIndex >= position: the cursor is still inside this
        // line, so only the highlight needs repainting.
        if (this.currentLine.endIndex > position - 1) {
            this.repaint();
            this.serviceRepaints();
            return;
        }
        final int index = this.lines.indexOf(this.currentLine);
        int i = index + 1;
        while (i < this.lines.size()) {
            final TextLine line = (TextLine)this.lines.elementAt(i);
            if (line.endIndex >= position) {
                this.currentLine = line;
                this.dirty = true;
                if (!aborted) {
                    break;
                }
            }
            ++i;
            if (aborted) {
                break;
            }
        }
        this.repaint();
        this.serviceRepaints();
    }
    
    public void fillCover(final Graphics graphics) {
        graphics.setColor(this.bgColor);
        graphics.fillRect(this.coverRect.left, this.coverRect.top, this.coverRect.width, this.coverRect.height);
    }
    
    public void fillText(final Graphics graphics) {
        graphics.setColor(this.bgColor);
        graphics.fillRect(this.textRect.left, this.textRect.top, this.textRect.width, this.textRect.height);
    }
    
    /**
     * After the splash, repaintMode 1 draws the background image into the cover area and
     * repaintMode 2 draws the current line with its highlighted prefix.
     */
    public void paint(final Graphics graphics) {
        final boolean aborted = Resource.aborted;
        if (this.showSplash) {
            graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.showSplash = false;
            return;
        }
        // -1 marks that there is no background image.
        int imageHeight = -1;
        int imageWidth = -1;
        if (this.background != null) {
            imageHeight = this.background.getHeight();
            imageWidth = this.background.getWidth();
        }
        drawCover: {
            if (this.repaintMode == 1) {
                // An image smaller than the cover area in either dimension would leave old pixels
                // around it, so the area is filled first.
                if (imageWidth < this.coverRect.width || imageHeight < this.coverRect.height) {
                    this.fillCover(graphics);
                }
                if (this.bgDrawn == 0) {
                    this.bgDrawn = 1;
                    this.fillText(graphics);
                }
                // While the cursor is more than two characters short of the last line's end, this
                // same paint also redraws the text by switching to mode 2; with lastLineEnd 40, a
                // cursor of 10 qualifies and 38 does not.
                if (this.cursor < this.lastLineEnd - 2) {
                    this.dirty = true;
                    this.repaintMode = 2;
                }
                // An image shorter than the cover area is centered in it; one taller than the
                // whole screen is centered on the screen; otherwise it is top-centered in the
                // cover area.
                if (imageHeight < this.coverRect.height) {
                    graphics.drawImage(this.background, this.coverRect.width / 2, this.coverRect.height / 2, Graphics.HCENTER | Graphics.VCENTER);
                    if (!aborted) {
                        break drawCover;
                    }
                }
                if (imageHeight > this.screenHeight) {
                    graphics.drawImage(this.background, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    if (aborted) {
                        graphics.drawImage(this.background, this.coverRect.width / 2, 0, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                else {
                    graphics.drawImage(this.background, this.coverRect.width / 2, 0, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
        if (this.repaintMode == 2 && this.lines.size() > 0) {
            if (this.dirty) {
                // A background at least screen-sized is redrawn whole, which also erases the old
                // line; otherwise only the text strip is filled.
                if (imageWidth != -1 && imageWidth >= this.screenWidth && imageHeight >= this.screenHeight) {
                    graphics.drawImage(this.background, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    if (aborted) {
                        graphics.setColor(this.bgColor);
                        graphics.fillRect(this.textRect.left, this.textRect.top, this.textRect.width, this.textRect.height);
                    }
                }
                else {
                    graphics.setColor(this.bgColor);
                    graphics.fillRect(this.textRect.left, this.textRect.top, this.textRect.width, this.textRect.height);
                }
                if (this.lineDrawn == 0) {
                    this.lineDrawn = 1;
                    this.fillCover(graphics);
                }
                this.dirty = false;
                graphics.setColor(this.textColor);
                // y is the bottom edge of the text; scrollOffset is reset to 0 by initLayout.
                graphics.drawString(this.currentLine.text, this.currentLine.originX + this.currentLine.indent, this.currentLine.originY + this.currentLine.drawOffset - this.scrollOffset, Graphics.BOTTOM | Graphics.LEFT);
            }
            // the part of the line up to the cursor is drawn again in the highlight color
            final int highlightCount = this.cursor - this.currentLine.startIndex + 1;
            // Example: startIndex 20 and cursor 24 give 5 characters. Math.min caps the count at
            // the line length, since the cursor can pass the drawn characters. This runs on every
            // mode-2 paint, even when the line itself was not redrawn.
            if (highlightCount > 0) {
                final String highlighted = this.currentLine.text.substring(0, Math.min(highlightCount, this.currentLine.text.length()));
                graphics.setColor(this.highlightColor);
                graphics.drawString(highlighted, this.currentLine.originX + this.currentLine.indent, this.currentLine.originY + this.currentLine.drawOffset - this.scrollOffset, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }
    
    /**
     * Only key codes -21 and -20 act; every other key, including KEY_NUM1, does nothing.
     */
    protected void keyPressed(final int keyCode) {
        switch (keyCode) {
            default: {
                if (Resource.aborted) {
                    break;
                }
                break;
            }
            case Canvas.KEY_NUM1: {
                break;
            }
            // Clearing thread stops the timing loop before the help menu replaces this screen.
            case -21: {
                this.thread = null;
                this.playBackgroundMusic(null, false);
                // readResource returns null when the resource cannot be read, so the fixed
                // fallback name is tried next.
                String text = this.readResource(this.helpName);
                if (text == null) {
                    text = this.readResource(TextScreen.strings[20]);
                }
                final MenuCanvas current = new MenuCanvas(this, this, text);
                this.display.setCurrent(current);
                break;
            }
            // Same teardown as onUpdate, but it also drops the image loader.
            case -20: {
                this.thread = null;
                this.imageLoader = null;
                this.playBackgroundMusic(null, false);
                this.lines.removeAllElements();
                this.midlet.shutdown();
                break;
            }
        }
    }
    
    /**
     * Stops the run loop and drops the loader and lines; unlike key -20 it neither stops music nor
     * shuts down the midlet. Exceptions are printed with a fixed prefix.
     */
    protected void stop() {
        try {
            this.thread = null;
            this.imageLoader = null;
            this.lines.removeAllElements();
        }
        catch (Exception ex) {
            System.out.println(TextScreen.strings[0].concat(String.valueOf(ex)));
        }
    }
    
    /**
     * Reads a bundled resource whole in 512-byte chunks and decodes it with
     * DataReader.decodeChars. Any exception returns null; for a missing resource
     * getResourceAsStream returns null, so the first read throws.
     */
    private String readResource(final String name) {
        final boolean aborted = Resource.aborted;
        try {
            final byte[] buffer = new byte[512];
            final InputStream resourceAsStream = this.getClass().getResourceAsStream(name);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int done = 0;
            int total = 0;
            while (done == 0) {
                final int read = resourceAsStream.read(buffer);
                if (read == -1) {
                    done = 1;
                    if (!aborted) {
                        break;
                    }
                }
                byteArrayOutputStream.write(buffer, 0, read);
                total += read;
                if (aborted) {
                    break;
                }
            }
            // the first two bytes are skipped before decoding
            final String text = DataReader.decodeChars(byteArrayOutputStream.toByteArray(), 2, total - 2);
            resourceAsStream.close();
            byteArrayOutputStream.close();
            return text;
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Static accessors give other classes the private line height, midlet, background and
     * language.
     */
    static int getLineHeight(final TextScreen textScreen) {
        return textScreen.lineHeight;
    }
    
    static GameMidlet getController(final TextScreen textScreen) {
        return textScreen.midlet;
    }
    
    /**
     * Returns the image just stored, which may be null, since ImageLoader uses it to clear the old
     * one.
     */
    static Image setBackground(final TextScreen textScreen, final Image background) {
        return textScreen.background = background;
    }
    
    static int getLanguage(final TextScreen textScreen) {
        return textScreen.language;
    }
    
    /**
     * Same scheme as FileHeader's helpers, but a one-character string is XORed with '|'.
     */
    private static char[] toXorChars(final String s) {
        final char[] chars = s.toCharArray();
        while (chars.length < 2) {
            if (chars.length == 0) {
                continue;
            }
            chars[0] ^= '|';
            break;
        }
        return chars;
    }
    
    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5.
     */
    private static String xorToString(final char[] chars) {
        int i = 0;
        final int length = chars.length;
        while (i < length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] ^= key;
            ++i;
        }
        return new String(chars);
    }
    
    static {
        // Runs once at class load, before any constructor reads strings; each entry's position is
        // its index, so inserting one shifts every strings[n] lookup.
        labelPairs = new String[][] { { xorToString(toXorChars("\037|B\\")), xorToString(toXorChars("\026{AY\010")) }, { xorToString(toXorChars("\037pBJ\031")), xorToString(toXorChars("\036wHC")) }, { xorToString(toXorChars("\026pJI")), xorToString(toXorChars("\0269^^\023'v]")) }, { xorToString(toXorChars("\026p[X\023")), xorToString(toXorChars("\036wHC")) }, { xorToString(toXorChars("\026`[H\035")), xorToString(toXorChars("\026zK^\03769JI")) }, { xorToString(toXorChars("\026s[H\035")), xorToString(toXorChars("\004vL^\031")) }, { xorToString(toXorChars("\037|B\\")), xorToString(toXorChars("\030oK^")) }, { xorToString(toXorChars("\037s\u00ca@\014")), xorToString(toXorChars("\030t")) }, { xorToString(toXorChars("\007vCC\037")), xorToString(toXorChars("\0309^^\0230kOA\0252")) } };
        appTitle = xorToString(toXorChars("\007kAK\0166t"));
        strings = new String[] { xorToString(toXorChars("\022k\\C\016m9")), xorToString(toXorChars("xjAB\033ytGH")), xorToString(toXorChars("zqK@\014ymVX")), xorToString(toXorChars(":pM^\0232}GX\0258w\000@\0234xBI")), xorToString(toXorChars("\024vBC\016z[OO\0270kAY\0223")), xorToString(toXorChars("$o")), xorToString(toXorChars("9u")), xorToString(toXorChars("3|")), xorToString(toXorChars("'m")), xorToString(toXorChars("\024vBC\016zMKT\010")), xorToString(toXorChars("\024vBC\016zQGK\024;pID\010")), xorToString(toXorChars("2j")), xorToString(toXorChars("1k")), xorToString(toXorChars(">m")), xorToString(toXorChars("'u")), xorToString(toXorChars("xj^@\035$q\000\\\0220")), xorToString(toXorChars("\007Wi")), xorToString(toXorChars("\035Ii")), xorToString(toXorChars("\033@|")), xorToString(toXorChars("\033@|{")), xorToString(toXorChars("xqK@\014ymVX")) };
    }
}
