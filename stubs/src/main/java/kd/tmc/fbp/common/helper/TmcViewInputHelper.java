// Stand-in of the base library: adds a lookup filter to a reference field; the function returns
// the filter, or null when it cancelled the lookup.
package kd.tmc.fbp.common.helper;

import java.util.function.Function;

import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;

public class TmcViewInputHelper {
    public static void addF7Filter(IFormView view, String field, Function<BeforeF7SelectEvent, QFilter> filter) {
        BasedataEdit edit = view.getControl(field);
        edit.addBeforeF7SelectListener(evt -> {
            QFilter result = filter.apply(evt);
            if (result != null) {
                evt.getCustomQFilters().add(result);
            }
        });
    }
}
