// Stand-in of the host platform: the grid of an entry; its selected rows are view state.
package kd.bos.form.control;

import kd.bos.stub.View;

public class EntryGrid extends Control {
    public EntryGrid(String key, View view) {
        super(key, view);
    }

    public int[] getSelectRows() {
        return (int[]) view.state().getOrDefault("rows:" + key, new int[0]);
    }
}
