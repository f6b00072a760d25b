/*
 * Supplies the MessageSender; WhaleSdk takes one during setup and shares it with the heartbeat.
 */
package app.model;

import app.message.MessageSender;

public interface SenderProvider {

	MessageSender getSender();
}
