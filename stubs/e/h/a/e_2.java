// Stand-in for the captcha SDK's listener (the SDK verifies a person against its maker's servers,
// which can't be reached): a(result) success, b(statistics), c(button), d(closed), e() asks for
// API1, f(error) failure, g(dialog shown), h(the solved puzzle's result).
package e.h.a;

public abstract class e_2 {
    public abstract void a(String result);

    public abstract void b(String result);

    public abstract void c(int num);

    public abstract void d(int num);

    public abstract void e();

    public abstract void f(c_2 error);

    public abstract void g(String s);

    public abstract void h(String result);
}
