import com.motorola.multimedia.Lighting;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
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

  public static String label = decodeString(decodeChars("\010If d9V"));
  public static String resourcePath = decodeString(decodeChars("wHf)qv_h3"));
  public static MIDlet midlet;
  public static Display display = null;
  private boolean         running = true;
  private TextScreen      gameView;
  private boolean         loaded = false;

  private static String[] strings = {decodeString(decodeChars("\027p")), decodeString(decodeChars("\027]o4s,")), decodeString(decodeChars("\014Rd.x?")), decodeString(decodeChars("\013Kl\"r")), decodeString(decodeChars("\035I{(d")), decodeString(decodeChars("\016Ze2s+\033d2e,\033e.sxL`3~1U)j%j\0139w8v\010;w&h")), decodeString(decodeChars("\013tG\000")), decodeString(decodeChars("\013bG\004"))};
  private Form mainForm;

  private Command okCommand;

  public GameMidlet()
  {
    display = Display.getDisplay(this);
    gameView = new TextScreen(display, this);
    midlet = this;
  }

  public void startApp() throws MIDletStateChangeException
  {
    boolean flag = Resource.aborted;

    Lighting.backlightOn();
    display.setCurrent(gameView);
    gameView.data = readResource();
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
    TextField textField1;
    if (gameView.asksTiming())
    {
      mainForm = new Form(strings[2]);
      TextField textField0 = new TextField(strings[1], "", 6, 2);
      mainForm.append(textField0);
      ChoiceGroup posNegGroup0 = new ChoiceGroup(null, 1);
      posNegGroup0.append("", null);
      posNegGroup0.append("", null);
      mainForm.append(posNegGroup0);

      textField1 = new TextField(strings[3], "", 6, 2);
      mainForm.append(textField1);
      ChoiceGroup posNegGroup1 = new ChoiceGroup(null, 1);
      posNegGroup1.append("", null);
      posNegGroup1.append("", null);
      mainForm.append(posNegGroup1);

      okCommand = new Command(strings[0], 1, 1);
      mainForm.addCommand(okCommand);
      mainForm.setCommandListener(this);

      display.setCurrent(mainForm);
      if (!flag) {
        return;
      }
    }

    if (!loaded)
    {
      gameView.reloadMusic();
      if (!flag) {
        return;
      }
    }
    gameView.start();
  }

  private byte[] readResource() {
    boolean flag = Resource.aborted;
    InputStream input = null;
    try
    {
      byte buffer[] = new byte[512];
      boolean eof = false;

      input = getClass().getResourceAsStream(resourcePath);
      ByteArrayOutputStream output = new ByteArrayOutputStream();

      input.read(buffer, 0, 4);
      if (new String(buffer, 0, 4).equals(new String(strings[6])))
      {
        // skip length-prefixed chunks until the marker chunk is found
        input.read(buffer, 0, 4);
        int skipCount = (buffer[0] & 0xFF) << 24 | (buffer[1] & 0xFF) << 16 | (buffer[2] & 0xFF) << 8 | buffer[3] & 0xFF;
        input.skip(skipCount);
        do {
          input.read(buffer, 0, 4);
          if (new String(buffer, 0, 4).equals(new String(strings[7])))
          {
            output.write(buffer, 0, 4);
            if (!flag) {
              break;
            }
          }
          input.read(buffer, 0, 4);
          skipCount = (buffer[0] & 0xFF) << 24 | (buffer[1] & 0xFF) << 16 | (buffer[2] & 0xFF) << 8 | buffer[3] & 0xFF;
          input.skip(skipCount);
        }
        while (!flag);
      }

      while (!eof)
      {
        int n = input.read(buffer);

        if (n == -1)
        {
          eof = true;
          if (!flag) {
            break;
          }
        }
        output.write(buffer, 0, n);
        if (flag) {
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

  public void commandAction(Command command, Displayable displayable)
  {
    boolean flag = Resource.aborted;

    if (command == okCommand)
    {
      TextField textField0 = (TextField)mainForm.get(0);
      ChoiceGroup choiceGroup0 = (ChoiceGroup)mainForm.get(1);
      int elapsedOffset;

      if (textField0.getString() != null && textField0.getString().length() > 0) {
        elapsedOffset = Integer.parseInt(textField0.getString());
      } else {
        elapsedOffset = 0;
      }

      if (choiceGroup0.getSelectedIndex() == 0) {
        elapsedOffset = -elapsedOffset;
      }
      TextField textField1 = (TextField)mainForm.get(2);
      ChoiceGroup choiceGroup1 = (ChoiceGroup)mainForm.get(3);

      int speedFactor = 0;
      if (textField1.getString() != null && textField1.getString().length() > 0) {
        speedFactor = Integer.parseInt(textField1.getString());
      }

      if (choiceGroup1.getSelectedIndex() == 0) {
        speedFactor = -speedFactor;
      }
      if ((elapsedOffset < -32000) || (elapsedOffset > 32000) || (speedFactor < -32000) || (speedFactor > 32000))
      {
        Alert alert = new Alert(strings[4]);
        alert.setTimeout(3000);
        alert.setString(strings[5]);
        display.setCurrent(alert);
        try {
          this.wait(3000L);
          return;
        }
        catch (Exception e) {
          if (!flag) {
            return;
          }
        }
      }
      gameView.setElapsedOffset(elapsedOffset);
      gameView.setSpeedFactor(speedFactor);
      display.setCurrent(gameView);
      if (!loaded)
      {
        gameView.reloadMusic();
        if (!flag) {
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
      startApp();
    }
    catch (MIDletStateChangeException ignored) {}
  }

  protected void pauseApp()
  {
    shutdown();
  }

  protected void destroyApp(boolean unconditional)
  {
    if (running) {
      gameView.reset2();
    }
  }

  public void shutdown()
  {
    gameView.reset2();
    running = false;
    destroyApp(true);
    notifyDestroyed();
  }

  // first stage of unmasking: a one-character string gets an extra xor
  private static char[] decodeChars(String text)
  {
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
