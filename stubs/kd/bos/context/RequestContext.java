// Stand-in for the platform (kd.bos): the current request's context.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public String getLoginIP() {
        return "127.0.0.1";
    }
}
