/**
 * Pixel rectangle given by its left and top corner and size.
 */
class Rect
{
    public int left;
    public int top;
    public int width;
    public int height;
    
    Rect(final TextScreen textScreen) {
    }
}
