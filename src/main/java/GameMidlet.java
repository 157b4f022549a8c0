/*
 * Turns on the backlight, shows a TextScreen, reads a bundled resource into bytes and hands them
 * to that screen to load. If the screen's loadBlock check fails, the app sleeps briefly and shuts
 * down. If the screen asks for timing, a form with two numeric fields and two sign choices is
 * shown, and commandAction reads it back, range-checks both values, passes them to the screen and
 * starts it. The static display and midlet fields are set only in the constructor. shutdown stops
 * the screen before notifying the platform.
 */
import com.motorola.multimedia.Lighting;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet implements CommandListener
{
  public static int mode = 0;

  /**
   * Both statics are built when the class loads, by running decodeChars and then decodeString;
   * resourcePath is the name readResource opens.
   */
  public static String label = decodeString(decodeChars("\010If d9V"));
  public static String resourcePath = decodeString(decodeChars("wHf)qv_h3"));
  public static MIDlet midlet;
  public static Display display = null;
  private boolean         running = true;
  private TextScreen      gameView;
  private boolean         loaded = false;

  /**
   * Indexed by position: 0 labels the OK command, 1 to 3 title the form and its fields, 4 and 5
   * fill the range alert, and 6 and 7 are four-character markers compared in readResource.
   */
  private static String[] strings = {decodeString(decodeChars("\027p")), decodeString(decodeChars("\027]o4s,")), decodeString(decodeChars("\014Rd.x?")), decodeString(decodeChars("\013Kl\"r")), decodeString(decodeChars("\035I{(d")), decodeString(decodeChars("\016Ze2s+\033d2e,\033e.sxL`3~1U)j%j\0139w8v\010;w&h")), decodeString(decodeChars("\013tG\000")), decodeString(decodeChars("\013bG\004"))};
  private Form timingForm;

  private Command okCommand;

  public GameMidlet()
  {
    display = Display.getDisplay(this);
    gameView = new TextScreen(display, this);
    midlet = this;
  }

  public void startApp() throws MIDletStateChangeException
  {
    // Snapshot of the shared Resource.aborted flag; while it is false, each guarded return below
    // ends the method at that point.
    boolean aborted = Resource.aborted;

    Lighting.backlightOn();
    display.setCurrent(gameView);
    gameView.data = readResource();
    // loaded records whether the screen accepted the bytes; when it is false, reloadMusic runs
    // before start, both here and in commandAction.
    loaded = gameView.load(gameView.data);
    if (!gameView.loadBlock())
    {
      try
      {
        Thread.sleep(100L);
      }
      catch (Exception ignored) {}
      shutdown();
      return;
    }
    TextField speedField;
    if (gameView.asksTiming())
    {
      // Fields are appended as offset field, offset sign, speed field, speed sign; commandAction
      // reads them back by indexes 0 to 3, so this order must be kept.
      timingForm = new Form(strings[2]);
      TextField offsetField = new TextField(strings[1], "", 6, TextField.NUMERIC);
      timingForm.append(offsetField);
      ChoiceGroup offsetSign = new ChoiceGroup(null, Choice.EXCLUSIVE);
      // Two choices; commandAction negates the entered value when the first one is selected.
      offsetSign.append("", null);
      offsetSign.append("", null);
      timingForm.append(offsetSign);

      speedField = new TextField(strings[3], "", 6, TextField.NUMERIC);
      timingForm.append(speedField);
      ChoiceGroup speedSign = new ChoiceGroup(null, Choice.EXCLUSIVE);
      speedSign.append("", null);
      speedSign.append("", null);
      timingForm.append(speedSign);

      okCommand = new Command(strings[0], Command.SCREEN, 1);
      timingForm.addCommand(okCommand);
      timingForm.setCommandListener(this);

      // Without abort, startApp ends here, and start happens only after OK is pressed.
      display.setCurrent(timingForm);
      if (!aborted) {
        return;
      }
    }

    if (!loaded)
    {
      gameView.reloadMusic();
      if (!aborted) {
        return;
      }
    }
    gameView.start();
  }

  /**
   * Reads the whole resource. If its first four bytes equal strings[6], a 4-byte big-endian length
   * and that many bytes are skipped. Then 4-byte tags are read, each followed by a length and a
   * skipped body, until a tag equals strings[7]. Everything from that point is copied out. Any
   * exception yields null.
   */
  private byte[] readResource() {
    boolean aborted = Resource.aborted;
    InputStream input = null;
    try
    {
      byte buffer[] = new byte[512];
      boolean eof = false;

      input = getClass().getResourceAsStream(resourcePath);
      ByteArrayOutputStream output = new ByteArrayOutputStream();

      input.read(buffer, 0, 4);
      if (new String(buffer, 0, 4).equals(strings[6]))
      {
        // skip length-prefixed chunks until the marker chunk is found
        input.read(buffer, 0, 4);
        // Big-endian: bytes 00 00 01 0A give 10 + 256 = 266.
        int skipCount = (buffer[0] & 0xFF) << 24 | (buffer[1] & 0xFF) << 16 | (buffer[2] & 0xFF) << 8 | buffer[3] & 0xFF;
        input.skip(skipCount);
        do {
          input.read(buffer, 0, 4);
          if (new String(buffer, 0, 4).equals(strings[7]))
          {
            // The matching tag is written out and the loop exits before its length is read. The
            // output therefore starts with the tag, then that length field, then the remaining
            // bytes.
            output.write(buffer, 0, 4);
            if (!aborted) {
              break;
            }
          }
          input.read(buffer, 0, 4);
          skipCount = (buffer[0] & 0xFF) << 24 | (buffer[1] & 0xFF) << 16 | (buffer[2] & 0xFF) << 8 | buffer[3] & 0xFF;
          input.skip(skipCount);
        }
        while (!aborted);
      }

      while (!eof)
      {
        // Fills up to 512 bytes at a time; -1 marks the end of the stream.
        int n = input.read(buffer);

        if (n == -1)
        {
          eof = true;
          if (!aborted) {
            break;
          }
        }
        output.write(buffer, 0, n);
        if (aborted) {
          break;
        }
      }
      byte[] returnBytes = output.toByteArray();

      input.close();
      output.close();
      input = null;

      return returnBytes;
    }
    catch (Exception e)
    {
    }
    return null;
  }

  /**
   * Only the OK command is handled; any other command leaves the form showing.
   */
  public void commandAction(Command command, Displayable displayable)
  {
    boolean aborted = Resource.aborted;

    if (command == okCommand)
    {
      TextField offsetField = (TextField)timingForm.get(0);
      ChoiceGroup offsetSign = (ChoiceGroup)timingForm.get(1);
      int elapsedOffset;

      // An empty field counts as 0.
      if (offsetField.getString() != null && offsetField.getString().length() > 0) {
        elapsedOffset = Integer.parseInt(offsetField.getString());
      } else {
        elapsedOffset = 0;
      }

      // With the first sign choice, an entry of 250 becomes -250.
      if (offsetSign.getSelectedIndex() == 0) {
        elapsedOffset = -elapsedOffset;
      }
      TextField speedField = (TextField)timingForm.get(2);
      ChoiceGroup speedSign = (ChoiceGroup)timingForm.get(3);

      int speedFactor = 0;
      if (speedField.getString() != null && speedField.getString().length() > 0) {
        speedFactor = Integer.parseInt(speedField.getString());
      }

      if (speedSign.getSelectedIndex() == 0) {
        speedFactor = -speedFactor;
      }
      // Both values must lie within -32000 to 32000 inclusive. For example, 32001 shows the alert
      // and returns without applying anything.
      if ((elapsedOffset < -32000) || (elapsedOffset > 32000) || (speedFactor < -32000) || (speedFactor > 32000))
      {
        Alert alert = new Alert(strings[4]);
        alert.setTimeout(3000);
        alert.setString(strings[5]);
        display.setCurrent(alert);
        try {
          // Whether wait returns or throws, the method ends here unless aborted is set.
          this.wait(3000L);
          return;
        }
        catch (Exception e) {
          if (!aborted) {
            return;
          }
        }
      }
      // The values are applied before the screen becomes current and starts.
      gameView.setElapsedOffset(elapsedOffset);
      gameView.setSpeedFactor(speedFactor);
      display.setCurrent(gameView);
      if (!loaded)
      {
        gameView.reloadMusic();
        if (!aborted) {
          return;
        }
      }
      gameView.start();
    }
  }

  // back from the help screen: the song screen plays the song again from its start
  public void goBack()
  {
    try
    {
      // Running startApp again reads and loads the resource again and may show the timing form
      // again.
      startApp();
    }
    catch (MIDletStateChangeException ignored) {}
  }

  protected void pauseApp()
  {
    // Pausing ends the application instead of suspending it.
    shutdown();
  }

  protected void destroyApp(boolean unconditional)
  {
    // shutdown clears running before calling here, so the screen is stopped once.
    if (running) {
      gameView.stop();
    }
  }

  public void shutdown()
  {
    // The screen is stopped first, then destroyApp, and notifyDestroyed comes last.
    gameView.stop();
    running = false;
    destroyApp(true);
    notifyDestroyed();
  }

  // first stage of unmasking: a one-character string gets an extra xor
  private static char[] decodeChars(String text)
  {
    // An empty string throws here on chars[0].
    char[] chars = text.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x16;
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
      // The key cycles with index mod 5, so index 7 uses the case-2 key.
      switch (index % 5)
      {
        case 0:
          key = 88;
          break;
        case 1:
          key = 59;
          break;
        case 2:
          key = 9;
          break;
        case 3:
          key = 71;
          break;
        default:
          key = 22;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    }
    while (index < chars.length);
    return new String(chars);
  }
}
