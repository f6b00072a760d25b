// Stand-in for the captcha SDK's config bean (see e_2): the API1 data, the listener and the
// dialog's options.
package e.h.a;

import org.json.JSONObject;

public class b_2 {
    JSONObject api1;
    e_2 listener;
    boolean cancelable;
    String language;
    int pattern;
    int timeout;
    int webTimeout;

    /** The API1 reply: challenge, gt and success. */
    public void m(JSONObject api1) {
        this.api1 = api1;
    }

    public void n(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void o(String language) {
        this.language = language;
    }

    public void p(e_2 listener) {
        this.listener = listener;
    }

    public void q(int pattern) {
        this.pattern = pattern;
    }

    public void r(int timeout) {
        this.timeout = timeout;
    }

    public void s(int webTimeout) {
        this.webTimeout = webTimeout;
    }
}
