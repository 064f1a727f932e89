// Stand-in for the phone's Wireless Messaging API (JSR 120, javax.wireless.messaging.MessageConnection),
// which no registry serves. Only what the game's Controller uses.
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

  String TEXT_MESSAGE = "text";

  Message newMessage(String type, String address);

  void send(Message msg) throws IOException;
}
