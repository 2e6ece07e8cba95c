/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: only what the game
 * calls. The phone network behind it is org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

public interface Message {
}
