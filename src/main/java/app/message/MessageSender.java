/*
 * Delivers one message string; the senders here wrap one another to add behaviour.
 */
package app.message;

public interface MessageSender {
	public void send(final String msg);
}
