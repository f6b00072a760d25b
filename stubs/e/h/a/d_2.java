// Stand-in for the captcha SDK's utils (see e_2): runs the flow with a plain dialog in place of
// the maker's puzzle. g() asks the listener for API1 (e()); c() opens the dialog from the API1 data,
// and its verify button hands the solved puzzle's result to h(); f() and e() show success (then
// a(result)) or failure; b() dismisses; a() releases. Missing or bad API1 data ends in f(error).
package e.h.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class d_2 {
    private Context context;
    private b_2 config;
    private Dialog dialog;
    private TextView status;
    private String result;

    public d_2(Context context) {
        this.context = context;
    }

    public void d(b_2 config) {
        this.config = config;
    }

    public void g() {
        config.listener.e();
    }

    public void c() {
        JSONObject api1 = config.api1;
        String challenge = api1 == null ? "" : api1.optString("challenge");
        String gt = api1 == null ? "" : api1.optString("gt");
        if (challenge.isEmpty() || gt.isEmpty()) {
            config.listener.f(new c_2("_01", "API1 data is missing challenge or gt: " + api1));
            return;
        }
        showDialog(challenge, gt);
        config.listener.g(api1.toString());
    }

    public void f() {
        setStatus("验证成功", Color.rgb(0x2E, 0x9E, 0x4F));
        config.listener.a(result);
    }

    public void e() {
        setStatus("验证失败，请重试", Color.rgb(0xD9, 0x3B, 0x3B));
    }

    public void b() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }

    public void a() {
        b();
        dialog = null;
        context = null;
    }

    private void showDialog(String challenge, String gt) {
        b();
        dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(48, 48, 48, 48);
        status = new TextView(context);
        status.setTextColor(Color.DKGRAY);
        status.setText("请点击按钮完成验证");
        Button verify = new Button(context);
        verify.setText("验证");
        verify.setOnClickListener(v -> {
            try {
                result = new JSONObject()
                        .put("geetest_challenge", challenge)
                        .put("geetest_validate", Integer.toHexString((challenge + gt).hashCode()))
                        .put("geetest_seccode", Integer.toHexString((challenge + gt).hashCode()) + "|jordan")
                        .toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            config.listener.h(result);
        });
        layout.addView(status);
        layout.addView(verify);
        dialog.setContentView(layout);
        dialog.setCancelable(config.cancelable);
        dialog.setOnDismissListener(d -> config.listener.d(1));
        dialog.show();
    }

    private void setStatus(String text, int color) {
        if (status != null) {
            status.setText(text);
            status.setTextColor(color);
        }
    }
}
