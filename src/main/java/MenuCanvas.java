/*
 * Full-screen canvas on a 96 by 65 area that shows either a help text (mode 1) or a fixed about
 * list (mode 2). Each screen has a title bar, a bottom image and a scrolling block of rows. The
 * constructor splits the supplied text into lines, builds the about lines from decoded constants
 * plus an application property, and loads two images. paint redraws the whole frame only when
 * dirty is set and otherwise redraws just the row block. keyPressed changes the mode or scroll and
 * asks for a repaint, and the host TextScreen supplies the line height, titles and controller.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuCanvas extends Canvas {
    /**
     * Help text split at line breaks; entries up to lineCount are filled.
     */
    private String[] lines;

    int lineCount;

    int aboutLineCount;

    /**
     * Index of the first row shown; keyPressed keeps it at 0 or above.
     */
    int scroll;

    private String[] aboutLines;

    /**
     * 1 shows the help lines and 2 the about lines. mode - 1 also selects the title column.
     */
    short mode;

    /**
     * Set when the title bar and image must be redrawn; paint clears it.
     */
    boolean dirty;

    TextScreen navigator;

    Image helpImage;

    Image aboutImage;

    /**
     * Rows that fit in the text area. With a line height of 12 this is (52 - 12 - 1) / 12 = 3.
     */
    int visibleRows;

    private final TextScreen host;

    /**
     * Decoded at class load. Entries 0 and 2 name the images, entry 7 is an application property
     * key, and the rest become about lines.
     */
    private static String[] labels = {xorString(xorChars("6\032-J\0247\002&A")), xorString(xorChars("Z\0358_\026p\025 RD+Bz\020")), xorString(xorChars("6\023*I\021m\\8H\003")), xorString(xorChars("n\035:B\0279\033&\006\020p\037-\010")), xorString(xorChars("O\027:U\rv\034h")), xorString(xorChars("x\034,\006\027q\035?UDp\006;")), xorString(xorChars("I\000'A\026x\037")), xorString(xorChars("T;\014J\001m_\036C\026j\033'H")), xorString(xorChars("I\036)_\0279\023hU\013w\025")), xorString(xorChars("\\\034\"I\0358"))};

    MenuCanvas(TextScreen textScreen, TextScreen navigator, String rawLines) {
        this.host = textScreen;
        this.mode = 1;
        this.dirty = true;
        this.visibleRows = 0;
        this.navigator = navigator;
        this.aboutLines = new String[7];
        this.aboutLines[0] = labels[6];
        // String.valueOf turns a missing property into the text "null" instead of failing.
        this.aboutLines[1] = labels[4].concat(String.valueOf(GameMidlet.midlet.getAppProperty(labels[7])));
        this.aboutLines[2] = labels[8];
        this.aboutLines[3] = labels[5];
        this.aboutLines[4] = labels[3];
        this.aboutLines[5] = labels[1];
        this.aboutLines[6] = labels[9];
        this.aboutLineCount = 7;
        this.scroll = 0;
        this.visibleRows = ((52 - TextScreen.getLineHeight(textScreen)) - 1) / TextScreen.getLineHeight(textScreen);
        int i = 0;
        this.lines = null;
        if (rawLines != null) {
            int lengthRawLines = rawLines.length();
            // Holds at most 100 lines.
            this.lines = new String[100];
            this.lineCount = 0;
            int j = 0;
            while (j < lengthRawLines) {
                // A line ends at each '\n' or at the last char of the text, and that last char is
                // included.
                if (rawLines.charAt(j) == '\n' || j == lengthRawLines - 1) {
                    // i still points at the previous '\n' (or at 0 for the first line), so it
                    // steps past it and past a following '\r'. For "ab\ncd" this gives "ab" and
                    // "cd".
                    if (rawLines.charAt(i) == '\n') {
                        i++;
                    }
                    if (rawLines.charAt(i) == '\r') {
                        i++;
                    }
                    this.lines[this.lineCount++] = rawLines.substring(i, rawLines.charAt(j) == '\n' ? j : j + 1);
                    i = j;
                }
                j++;
                if (Resource.aborted) {
                    break;
                }
            }
        }
        // If an image fails to load, its field stays null and the exception is ignored.
        try {
            this.helpImage = Image.createImage(labels[0]);
            this.aboutImage = Image.createImage(labels[2]);
        } catch (Exception e) {
        }
    }

    protected void paint(Graphics graphics) {
        boolean aborted = Resource.aborted;
        if (this.dirty) {
            // A mode of 0 or less draws nothing here but still clears dirty.
            if (this.mode > 0) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 96, 65);
                int lineHeight = TextScreen.getLineHeight(this.host);
                graphics.setColor(8947967);
                graphics.fillRect(0, 0, 96, lineHeight);
                graphics.setColor(0);
                graphics.drawLine(0, lineHeight, 95, lineHeight);
                // The title comes from the host's label table for its current language, column
                // mode - 1.
                graphics.drawString(TextScreen.labelPairs[TextScreen.getLanguage(this.host)][this.mode - 1], 2, 1 + lineHeight, Graphics.BOTTOM | Graphics.LEFT);
                if (this.mode == 1) {
                    graphics.drawImage(this.helpImage, 0, 65, Graphics.BOTTOM | Graphics.LEFT);
                    if (aborted) {
                        graphics.drawImage(this.aboutImage, 0, 65, Graphics.BOTTOM | Graphics.LEFT);
                    }
                } else {
                    graphics.drawImage(this.aboutImage, 0, 65, Graphics.BOTTOM | Graphics.LEFT);
                }
                paintList(graphics);
            }
            this.dirty = false;
            if (!aborted) {
                return;
            }
        }
        paintList(graphics);
    }

    /**
     * In help mode with no text, nothing is drawn. Otherwise it clears the area under the title
     * bar and draws up to visibleRows rows starting at scroll.
     */
    protected void paintList(Graphics graphics) {
        if (this.lines == null && this.mode == 1) {
            return;
        }
        graphics.setColor(16777215);
        graphics.fillRect(0, 1 + TextScreen.getLineHeight(this.host), 96, ((52 - TextScreen.getLineHeight(this.host)) - 1));
        // The unused height is split evenly above and below the rows. With line height 12 and 3
        // rows this is (39 - 36) / 2 = 1 pixel.
        int margin = (((52 - TextScreen.getLineHeight(this.host)) - 1) - (this.visibleRows * TextScreen.getLineHeight(this.host))) / 2;
        if (margin < 0) {
            margin = 0;
        }
        // Rows are anchored at their bottom edge, so the first row's bottom sits one line below
        // the title bar.
        int y = 1 + (2 * TextScreen.getLineHeight(this.host));
        int length = this.lineCount;
        String[] shownLines = this.lines;
        if (this.mode == 2) {
            length = this.aboutLineCount;
            shownLines = this.aboutLines;
        }
        graphics.setColor(0);
        int row = this.scroll;
        while (row < this.scroll + this.visibleRows && row < length) {
            graphics.drawString(shownLines[row], 2, y + margin, Graphics.BOTTOM | Graphics.LEFT);
            y += TextScreen.getLineHeight(this.host);
            row++;
            if (Resource.aborted) {
                return;
            }
        }
    }

    /**
     * Key -21 switches from help to about. Key -20 goes back: from help it asks the host's
     * controller to leave, and from about it returns to help. The up and down game actions move
     * scroll by one.
     */
    protected void keyPressed(int keyCode) {
        boolean aborted = Resource.aborted;
        switch (keyCode) {
            case -21:
                if (this.mode == 1) {
                    this.mode = 2;
                    this.scroll = 0;
                    this.dirty = true;
                    repaint();
                    return;
                }
                return;
            case -20:
                break;
            default:
                if (aborted) {
                    break;
                }
                switch (getGameAction(keyCode)) {
                    case Canvas.UP:
                        this.scroll--;
                        if (this.scroll < 0) {
                            this.scroll = 0;
                        }
                        repaint();
                        if (!aborted) {
                            return;
                        }
                    case Canvas.DOWN:
                        this.scroll++;
                        // Down is capped so scroll never exceeds count - 2. With 7 about lines the
                        // largest scroll is 5.
                        if (this.mode == 1 && this.scroll >= this.lineCount - 1) {
                            this.scroll = this.lineCount - 2;
                        }
                        if (this.mode == 2 && this.scroll >= this.aboutLineCount - 1) {
                            this.scroll = this.aboutLineCount - 2;
                        }
                        // With one line or none the cap would be negative, so scroll is raised
                        // back to 0.
                        if (this.scroll < 0) {
                            this.scroll = 0;
                        }
                        break;
                    default:
                        return;
                }
                repaint();
                return;
        }
        if (this.mode == 1) {
            TextScreen.getController(this.host).goBack();
            if (!aborted) {
                return;
            }
        }
        if (this.mode == 2) {
            this.mode = 1;
            this.scroll = 0;
            this.dirty = true;
            repaint();
        }
    }

    // First stage of the string constant decoding: flips the first char of one-char strings.
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 'd';
        return chars;
    }

    // Second stage of the string constant decoding: XORs every char with a five-value key.
    private static String xorString(char[] chars) {
        int length = chars.length;
        int index = 0;
        boolean checkEnd = length > 1;
        while (true) {
            if (checkEnd) {
                if (length <= index) {
                    return new String(chars);
                }
                checkEnd = false;
                continue;
            }
            int key;
            switch (index % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
            checkEnd = true;
        }
    }
}
