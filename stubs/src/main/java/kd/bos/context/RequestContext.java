// Stand-in of the host platform: the current request's user, taken from the data file.
package kd.bos.context;

import kd.bos.stub.Store;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return Store.userId();
    }
}
