/**
 * One wrapped line of text, its source index range and drawing position.
 */
class TextLine
{
    public String text;
    public int originX;
    public int originY;
    public int startIndex;
    public int endIndex;
    public int indent;
    public int drawOffset;
    
    TextLine(final TextScreen textScreen) {
    }
}
