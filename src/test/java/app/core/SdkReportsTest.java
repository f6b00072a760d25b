package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.model.EventInfo;
import app.model.PayInfo;
import app.model.RoleInfo;
import app.model.SdkApi;
import app.model.SdkFactory;

import com.fenredor.gamemgr.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkReportsTest {

    private static int count(String msgType) throws Exception {
        int n = 0;
        for (JSONObject message : Collector.messages()) {
            if (message.getString("msgType").equals(msgType)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void reportsReachTheCollectorWithTheCommonAttributes() throws Exception {
        Collector.SERVER.startCollector();
        SdkApi api = SdkFactory.getApi();
        api.init(RuntimeEnvironment.getApplication());

        api.onAccountLogin("account-1");
        api.onAccountRegist("", null);
        api.onAccountRegist("account-1", Collections.singletonMap("from", "test"));
        RoleInfo role = new RoleInfo();
        role.setRoleId("role-1");
        role.setRoleLevel("12");
        api.onRoleLogin(role);
        RoleInfo other = new RoleInfo();
        other.setRoleId("role-2");
        api.onRoleLogin(other);
        PayInfo pay = new PayInfo();
        pay.setPayAmount(600);
        pay.setGameTradeNo("trade-1");
        api.onPayFinish(pay);
        Map<String, String> body = new HashMap<>();
        body.put("level", "3");
        api.onEvent(new EventInfo("level.up", "升级", 1, body));

        JSONObject login = Collector.await("account.login", null);
        assertEquals("account-1", login.getString("accountId"));
        assertFalse(login.getString("onlineSessionId").isEmpty());
        JSONObject regist = Collector.await("account.regist", null);
        assertEquals("account-1", regist.getString("$bt_account_regist"));
        assertEquals("test", regist.getJSONObject("ext").getString("from"));
        JSONObject roleLogin = Collector.await("role.login", null);
        assertEquals("role-1", roleLogin.getString("roleId"));
        assertEquals(12, roleLogin.getInt("roleLevel"));
        JSONObject heartbeat = Collector.await("device.heartbeat", null);
        assertEquals(roleLogin.getString("onlineSessionId"), heartbeat.getString("onlineSessionId"));
        JSONObject recharge = Collector.await("role.recharge", null);
        assertEquals(600, recharge.getInt("money"));
        assertEquals("trade-1", recharge.getString("gameTradeNo"));
        JSONObject event = Collector.await("custom.event", "level.up");
        assertEquals("3", event.getJSONObject("eventBody").getString("level"));
        for (JSONObject message : new JSONObject[] {login, regist, roleLogin, recharge, event}) {
            assertTrue(message.has("msgId") && message.has("timestamp") && message.has("msgSeq"));
            assertEquals("account-1", message.getString("accountId"));
        }
        assertTrue(recharge.getLong("msgSeq") > login.getLong("msgSeq"));
        assertEquals(1, count("account.regist"));
        assertEquals(1, count("role.login"));

        api.onRoleLogout();
        assertEquals(null, api.getRoleInfo());
        Map<String, Object> jsRole = new HashMap<>();
        jsRole.put("roleId", "role-3");
        jsRole.put("uid", "account-2");
        Host.call("TrackModule", "onRoleLogin", jsRole);
        Map<String, Object> jsBody = Collections.singletonMap("stage", 7);
        Host.call("TrackModule", "onEvent", "stage.clear", "过关", jsBody);
        JSONObject jsEvent = Collector.await("custom.event", "stage.clear");
        assertEquals("7", jsEvent.getJSONObject("eventBody").getString("stage"));
        assertEquals("account-2", jsEvent.getString("accountId"));
        assertEquals("role-3", jsEvent.getString("roleId"));
    }
}
