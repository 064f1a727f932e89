import java.io.IOException;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the purchase text messages of the SMS shop. Each send runs on its own thread, since
 * sending may block, and its outcome goes back to the DialogScreen through setChoice: true when
 * the message was sent (paid), false when it was not.
 */
public class Controller implements Runnable {
  private DialogScreen screen;
  private MessageConnection connection;
  private String number;
  private String text;

  // Throws ClassNotFoundException on phones without the messaging API (JSR 120).
  public Controller(DialogScreen screen) throws ClassNotFoundException {
    Class.forName("javax.wireless.messaging.MessageConnection");
    this.screen = screen;
  }

  // Opens the message connection; when it cannot be opened, connection stays null and every
  // send reports failure.
  public void open(String url) {
    try {
      connection = (MessageConnection) Connector.open(url);
    } catch (IOException e) {
      connection = null;
    } catch (SecurityException e) {
      connection = null;
    }
  }

  // Sends text to number; the outcome is reported to the screen when the thread ends.
  public void send(String number, String text, Object extra) {
    this.number = number;
    this.text = text;
    new Thread(this).start();
  }

  public void run() {
    boolean sent = false;
    if (connection != null) {
      try {
        TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE, "sms://" + number);
        message.setPayloadText(text);
        connection.send(message);
        sent = true;
      } catch (IOException e) {
      } catch (SecurityException e) {
      }
    }
    screen.setChoice(sent);
  }
}
