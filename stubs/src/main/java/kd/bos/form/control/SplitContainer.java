// Stand-in of the host platform: a split container whose panels can be hidden.
package kd.bos.form.control;

import kd.bos.stub.View;

public class SplitContainer extends Control {
    public SplitContainer(String key, View view) {
        super(key, view);
    }

    public void hidePanel(SplitDirection direction, boolean hide) {
        view.print("panel " + key + "." + direction + (hide ? " hidden" : " shown"));
    }
}
