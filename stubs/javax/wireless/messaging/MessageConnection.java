/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no package registry serves: only the
 * members that Midlet uses. The phone's side is org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
