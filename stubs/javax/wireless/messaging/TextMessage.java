// Stand-in for the phone's Wireless Messaging API (JSR 120, javax.wireless.messaging.TextMessage),
// which no registry serves. Only what the game's Controller uses.
package javax.wireless.messaging;

public interface TextMessage extends Message {

  void setPayloadText(String data);
}
