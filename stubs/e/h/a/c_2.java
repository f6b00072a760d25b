// Stand-in for the captcha SDK's error bean (see e_2).
package e.h.a;

public class c_2 {
    private final String code;
    private final String description;

    public c_2(String code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "{\"code\":\"" + code + "\",\"description\":\"" + description + "\"}";
    }
}
