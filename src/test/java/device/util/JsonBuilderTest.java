/*
 * Checks JsonBuilder.fromPairs: plain values stay as given, model objects are spread into the top
 * level under their own field rules, maps stay nested, and null values are dropped.
 */
package device.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.model.PayInfo;
import app.model.RoleInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class JsonBuilderTest {

    @Test
    public void modelsAreSpreadFlatWithTheirFieldRules() throws Exception {
        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        // A level that is not numeric comes out as 0, and serverId comes out under the key server.
        role.setRoleLevel("12a");
        role.setServerId("s9");
        PayInfo pay = new PayInfo();
        // An empty trade number is left out, and unset money comes out as 0.
        pay.setGameTradeNo("");
        JSONObject json = JsonBuilder.fromPairs("msgType", "role.recharge", "roleInfo", role, "payInfo", pay,
                "ext", Collections.singletonMap("k", "v"), "skipped", null);

        assertEquals("role.recharge", json.getString("msgType"));
        assertEquals("r1", json.getString("roleId"));
        assertEquals(0, json.getInt("roleLevel"));
        assertEquals("s9", json.getString("server"));
        assertEquals(0, json.getInt("money"));
        assertFalse(json.has("gameTradeNo"));
        assertFalse(json.has("roleInfo"));
        assertFalse(json.has("skipped"));
        assertEquals("v", json.getJSONObject("ext").getString("k"));
    }
}
