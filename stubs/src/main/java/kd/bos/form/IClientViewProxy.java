// Stand-in of the host platform: actions sent to the client after the request.
package kd.bos.form;

import java.util.Map;

public interface IClientViewProxy {
    void addAction(String action, Map<String, Object> param);
}
