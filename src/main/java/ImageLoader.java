/*
 * Decodes an image from a byte-array slice on a minimum-priority thread started by the
 * constructor, installs it as the screen's background and asks the listener to repaint.
 */
import javax.microedition.lcdui.Image;

class ImageLoader implements Runnable
{
    int length;
    int offset;
    byte[] data;
    private final TextScreen screen;
    private TextScreen listener;
    
    ImageLoader(final TextScreen screen, final byte[] data, final int offset, final int length, final TextScreen listener) {
        this.screen = screen;
        this.listener = listener;
        this.data = data;
        this.offset = offset;
        this.length = length;
        final Thread thread = new Thread(this);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }
    
    public void run() {
        // The old background is dropped first, so it is not still held while the new image is
        // decoded.
        TextScreen.setBackground(this.screen, null);
        TextScreen.setBackground(this.screen, Image.createImage(this.data, this.offset, this.length));
        this.listener.requestRepaint();
    }
}
