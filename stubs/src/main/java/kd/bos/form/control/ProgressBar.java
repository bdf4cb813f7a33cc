// Stand-in of the host platform: a progress bar; once started, each tick raises onProgress.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgresssListener;
import kd.bos.stub.View;

public class ProgressBar extends Control {
    private final List<ProgresssListener> listeners = new ArrayList<>();

    public ProgressBar(String key, View view) {
        super(key, view);
    }

    public void start() {
        view.state().put("progress:" + key, Boolean.TRUE);
        view.print("progress " + key + " started");
    }

    public void addProgressListener(ProgresssListener listener) {
        listeners.add(listener);
    }

    public List<ProgresssListener> getProgressListeners() {
        return listeners;
    }
}
