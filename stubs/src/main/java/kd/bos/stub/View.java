// Stand-in of the host platform: the view of an open form or list. Every user action is one
// request: the plug-ins are created anew, initialized and register their listeners, then the event
// is raised. Model, view state and page cache last across requests; controls and listeners do not.
// What a user would see is printed as it happens.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.PageCache;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;

/**
 * Controls are cached for one request and built from their declared metadata type, from being a
 * toolbar item, or from the model's property: an entry becomes a grid, a reference field a
 * base-data edit, and an unknown key null. Visibility and enable changes are kept in the state map
 * under "kind:key" and printed only when they differ from the last value, with a first value
 * compared against true. Client callbacks queued through the proxy that getService returns for any
 * type are each answered after the event as a new request. Confirms, shown forms and close
 * callbacks wait in fields for a later answer.
 */
public class View implements IListView {
    final String formId;
    final JsonObject meta;
    final FormShowParameter showParameter;
    final AbstractFormDataModel model;
    private final Consumer<String> printer;
    private final PageCache pageCache = new PageCache();
    private final Map<String, Object> state = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<String> clientCallBacks = new ArrayList<>();
    List<AbstractFormPlugin> plugins = new ArrayList<>();
    ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    FormShowParameter lastShown;
    Map<String, String> opened;
    CloseCallBack pendingClose;
    ConfirmCallBackListener pendingConfirm;
    String lookupField;
    int lookupRow;
    FormShowParameter lookupParameter;

    View(String formId, JsonObject meta, FormShowParameter showParameter, AbstractFormDataModel model, Consumer<String> printer) {
        this.formId = formId;
        this.meta = meta == null ? new JsonObject() : meta;
        this.showParameter = showParameter;
        this.model = model;
        this.printer = printer;
    }

    public Map<String, Object> state() {
        return state;
    }

    public void print(String line) {
        printer.accept(line);
    }

    /** Runs one request, then answers the client callbacks it asked for, each as a request. */
    void request(Runnable event) {
        controls.clear();
        plugins = new ArrayList<>();
        if (meta.has("plugins")) {
            for (JsonElement name : meta.getAsJsonArray("plugins")) {
                plugins.add((AbstractFormPlugin) Runner.instantiate(name.getAsString()));
            }
        }
        if (model != null) {
            model.setListeners(plugins);
        }
        plugins.forEach(p -> p.setView(this));
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(new EventObject(this)));
        event.run();
        List<String> callBacks = new ArrayList<>(clientCallBacks);
        clientCallBacks.clear();
        for (String name : callBacks) {
            request(() -> plugins.forEach(p -> p.clientCallBack(new ClientCallBackEvent(name))));
        }
    }

    AbstractFormPlugin plugin(String className) {
        return plugins.stream().filter(p -> p.getClass().getName().equals(className)).findFirst().orElseThrow();
    }

    JsonObject controlMeta() {
        return meta.has("controls") ? meta.getAsJsonObject("controls") : new JsonObject();
    }

    /** The toolbars whose items include the key. */
    List<String> toolbarsOf(String item) {
        List<String> toolbars = new ArrayList<>();
        for (String key : controlMeta().keySet()) {
            JsonObject control = controlMeta().getAsJsonObject(key);
            if (control.has("items") && control.getAsJsonArray("items").contains(new JsonPrimitive(item))) {
                toolbars.add(key);
            }
        }
        return toolbars;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        if (!controls.containsKey(key)) {
            controls.put(key, newControl(key));
        }
        return (T) controls.get(key);
    }

    private Control newControl(String key) {
        JsonObject declared = controlMeta().has(key) ? controlMeta().getAsJsonObject(key) : null;
        if (declared != null) {
            switch (declared.get("type").getAsString()) {
                case "tab": return new Tab(key, this, declared.getAsJsonArray("pages").get(0).getAsString());
                case "split": return new SplitContainer(key, this);
                case "label": return new Label(key, this);
                case "progressbar": return new ProgressBar(key, this);
                case "toolbar": return new Toolbar(key, this);
                case "mulcombo": return new MulComboEdit(key, this);
                default: return new Control(key, this);
            }
        }
        if (!toolbarsOf(key).isEmpty()) {
            return new Control(key, this);
        }
        if (model == null) {
            return null;
        }
        DynamicProperty prop = model.getDataEntityType().getProperty(key);
        if (prop instanceof EntryProp) {
            return new EntryGrid(key, this);
        }
        EntryProp entry = model.entryOf(key);
        prop = entry != null ? entry.getComplexType().getProperty(key) : prop;
        if (prop == null) {
            return null;
        }
        return "ref".equals(prop.getKind()) ? new BasedataEdit(key, this) : new Control(key, this);
    }

    private void change(String kind, String key, Object value) {
        Object old = state.put(kind + ":" + key, value);
        if (!Objects.equals(old == null ? Boolean.TRUE : old, value)) {
            print(kind + " " + key + " = " + value);
        }
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public PageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        IClientViewProxy proxy = (action, param) -> clientCallBacks.add(String.valueOf(param.get("name")));
        return (T) proxy;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            change("visible", key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            change("enable", key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            change("enable", key + "[" + rowIndex + "]", enable);
        }
    }

    @Override
    public void showTipNotification(String message) {
        print("tip: " + message);
    }

    @Override
    public void showTipNotification(String message, int milliseconds) {
        print("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        print("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message, int milliseconds) {
        print("success: " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        print("confirm: " + message);
        pendingConfirm = listener;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        print("show form " + parameter.describe());
        lastShown = parameter;
        if (parameter.getCloseCallBack() != null) {
            pendingClose = parameter.getCloseCallBack();
        }
    }

    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int rowIndex) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        if (metadata.containsKey("vi")) {
            change("visible", key, metadata.get("vi"));
        }
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }
}
