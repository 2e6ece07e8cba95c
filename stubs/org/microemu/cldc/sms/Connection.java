/*
 * Stand-in for the phone network behind MicroEmulator's "sms://" connections. A message to an
 * ordinary number (eleven digits) is delivered to the outbox: a line on standard output with the
 * number and the text. Any other number is a paid service, and its billing answers every message
 * unpaid: it writes a "billing" line and throws an IOException.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
	private String number;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		number = name.substring(name.indexOf("//") + 2);
		return this;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message message) throws IOException {
		if (number.length() != 11) {
			System.out.println("billing " + number + ": unpaid, refused");
			throw new IOException("unpaid: " + number);
		}
		System.out.println("outbox " + number + ": " + ((Text) message).text);
	}

	public void close() {
	}

	static class Text implements TextMessage {
		String text;

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
