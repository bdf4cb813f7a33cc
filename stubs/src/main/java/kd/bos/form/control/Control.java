// Stand-in of the host platform: a control of a form; lives for one request, its state in the view.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ClickListener;
import kd.bos.stub.View;

public class Control {
    protected final String key;
    protected final View view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public Control(String key, View view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }
}
