// Stand-in for the phone's SMS network and the billing service behind it: the "sms" connection that
// MicroEmulator's Connector opens for "sms://..." (it looks for org.microemu.cldc.<scheme>.Connection).
// It answers unpaid: every send fails with an IOException. Only a test may make sends succeed,
// through setPaid; nothing in the game calls it.
package org.microemu.cldc.sms;

import java.io.IOException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

  private static boolean paid = false;
  private static String lastAddress;
  private static String lastText;

  /** For tests only: whether the next sends are answered as paid. */
  public static void setPaid(boolean answer) {
    paid = answer;
  }

  /** For tests only: the address and text of the last message sent, paid or not. */
  public static String getLastAddress() {
    return lastAddress;
  }

  public static String getLastText() {
    return lastText;
  }

  public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
    return this;
  }

  public Message newMessage(String type, String address) {
    return new Text(address);
  }

  public void send(Message msg) throws IOException {
    Text text = (Text) msg;
    lastAddress = text.address;
    lastText = text.payload;
    if (!paid) {
      throw new IOException("sms: not paid");
    }
  }

  public void close() throws IOException {
  }

  private static class Text implements TextMessage {
    String address;
    String payload;

    Text(String address) {
      this.address = address;
    }

    public void setPayloadText(String data) {
      payload = data;
    }
  }
}
