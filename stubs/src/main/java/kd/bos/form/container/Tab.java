// Stand-in of the host platform: a tab control; the current page is view state (first page at start).
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.stub.View;

public class Tab extends Control {
    private final List<TabSelectListener> listeners = new ArrayList<>();
    private final String firstPage;

    public Tab(String key, View view, String firstPage) {
        super(key, view);
        this.firstPage = firstPage;
    }

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    public List<TabSelectListener> getTabSelectListeners() {
        return listeners;
    }

    public String getCurrentTab() {
        return (String) view.state().getOrDefault("tab:" + key, firstPage);
    }
}
