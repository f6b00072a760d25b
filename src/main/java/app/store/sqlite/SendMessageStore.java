package app.store.sqlite;

import android.content.Context;

/**
 * Messages waiting to be sent in the next batch.
 */
public class SendMessageStore extends BaseMessageStore {
	public SendMessageStore(Context context, String dbName) {
		super(context, dbName, "send_message");
	}
}
