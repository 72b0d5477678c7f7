/*
 * Stand-in for the phone's SMS service. MicroEmulator's Connector.open("sms://...") loads this
 * class by name. It opens a client connection for the address, and send delivers a text message
 * by printing one line to standard output: "SMS to <address>: <payload>".
 */
package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        Text message = new Text();
        message.setAddress(address);
        return message;
    }

    public void send(Message msg) {
        Text text = (Text) msg;
        System.out.println("SMS to " + text.address + ": " + text.payload);
    }

    public void close() {
    }

    static class Text implements TextMessage {

        String address;
        String payload;

        public void setAddress(String addr) {
            address = addr;
        }

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
