/*
 * Turns a collection of message strings into one combined message string.
 */
package app.message;

import java.util.Collection;

public interface MessageBuilder {
	public String build(final Collection<String> messages);
}
