package app.store.sqlite;

import android.content.Context;

/**
 * Batches whose send failed, waiting to be sent again.
 */
public class ResendMessageStore extends BaseMessageStore {
	public ResendMessageStore(Context context, String dbName) {
		super(context, dbName, "resend_message");
	}
}
