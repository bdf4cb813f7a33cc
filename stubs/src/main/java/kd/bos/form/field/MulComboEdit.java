// Stand-in of the host platform: the editor of a multi-select drop-down; its items are printed.
package kd.bos.form.field;

import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.stub.View;

public class MulComboEdit extends Control {
    public MulComboEdit(String key, View view) {
        super(key, view);
    }

    public void setComboItems(List<ComboItem> items) {
        view.print("combo " + key + " items " + items);
    }
}
