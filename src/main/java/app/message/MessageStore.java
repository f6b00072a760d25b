/*
 * Holds saved messages under string ids: load(count) returns id-to-message entries, and callers
 * delete them by those ids after sending.
 */
package app.message;

import java.util.Map;
import java.util.Set;

public interface MessageStore {
	public long count();

	public void remove(String id);

	public Map<String,String> load(long count);

	public void save(String message);

	public void removeAll(final Set<String> ids);
}
