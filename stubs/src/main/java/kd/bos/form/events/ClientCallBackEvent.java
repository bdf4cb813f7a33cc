// Stand-in of the host platform: the client answers an action sent by addClientCallBack.
package kd.bos.form.events;

public class ClientCallBackEvent {
    private final String name;

    public ClientCallBackEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
