// Stand-in of the host platform: a label; its text is view state and is printed when set.
package kd.bos.form.control;

import kd.bos.stub.View;

public class Label extends Control {
    public Label(String key, View view) {
        super(key, view);
    }

    public void setText(String text) {
        view.state().put("label:" + key, text);
        view.print("label " + key + " = " + text);
    }
}
