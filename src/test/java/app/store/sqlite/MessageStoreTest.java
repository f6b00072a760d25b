/*
 * Shows that the send and resend stores are separate tables in one shared database. Rows saved in
 * one never count in the other, load(n) returns the oldest n rows keyed by id in insertion order,
 * and removeAll or remove drop rows by those keys.
 */
package app.store.sqlite;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

    @Test
    public void storesShareTheDatabaseAndHandBackOldestFirst() {
        Context context = RuntimeEnvironment.getApplication();
        SendMessageStore send = new SendMessageStore(context, "whalesdk_message_db");
        ResendMessageStore resend = new ResendMessageStore(context, "whalesdk_message_db");
        send.save("{\"n\":1}");
        send.save("{\"n\":2}");
        send.save("{\"n\":3}");
        resend.save("{\"batch\":1}");
        assertEquals(3, send.count());
        assertEquals(1, resend.count());

        Map<String, String> firstTwo = send.load(2);
        assertEquals(Arrays.asList("{\"n\":1}", "{\"n\":2}"), new ArrayList<>(firstTwo.values()));
        send.removeAll(new HashSet<>(firstTwo.keySet()));
        // Asking for 50 when one row is left returns just that row.
        Map<String, String> rest = send.load(50);
        assertEquals(Arrays.asList("{\"n\":3}"), new ArrayList<>(rest.values()));
        send.remove(rest.keySet().iterator().next());
        assertEquals(0, send.count());
        // Emptying the send store leaves the resend row in place.
        assertEquals(1, resend.count());
    }
}
