// Stand-in of the host platform: the runner that does the host's part. It loads the data file,
// then runs the script one line per user action and prints after each line what a user would see.
// Usage: Runner DATAFILE SCRIPT
package kd.bos.stub;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

public class Runner {
    private static final Pattern FIELD = Pattern.compile("(\\w+)(?:\\[(\\d+)])?");
    private final Deque<View> views = new ArrayDeque<>();
    private final StringBuilder out = new StringBuilder();

    public static void main(String[] args) throws Exception {
        System.out.print(run(Path.of(args[0]), Files.readAllLines(Path.of(args[1]), StandardCharsets.UTF_8)));
    }

    /** Runs a script on a data file and returns what it printed. */
    public static String run(Path dataFile, List<String> script) throws Exception {
        Store.reset(JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject());
        Runner runner = new Runner();
        for (String line : script) {
            if (line.isBlank() || line.trim().startsWith("#")) {
                continue;
            }
            runner.print("> " + line.trim());
            runner.step(line.trim());
        }
        return runner.out.toString();
    }

    static Object instantiate(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    private void print(String line) {
        out.append(line).append('\n');
    }

    private void step(String line) {
        View view = views.peek();
        Map<String, String> before = view == null || view.model == null ? null : flatten(view.model.getDataEntity());
        boolean changed = view != null && view.model != null && view.model.getDataChanged();
        try {
            String[] words = line.split("\\s+", 2);
            run(words[0], words.length > 1 ? words[1] : "", view);
        } catch (Throwable t) {
            Throwable cause = t;
            while ((cause instanceof InvocationTargetException || cause instanceof IllegalStateException) && cause.getCause() != null) {
                cause = cause.getCause();
            }
            print(cause instanceof KDBizException ? "error: " + cause.getMessage()
                    : "error: " + cause.getClass().getSimpleName() + ": " + cause.getMessage());
        }
        View now = views.peek();
        if (now != view && now != null && now.model != null) {
            before = now.opened;
            changed = false;
        }
        if (before != null && now != null && now.model != null) {
            printChanges(before, flatten(now.model.getDataEntity()));
            if (changed != now.model.getDataChanged()) {
                print("data changed: " + now.model.getDataChanged());
            }
        }
    }

    private void run(String command, String rest, View view) {
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (command) {
            case "new": openForm(args[0], null, new FormShowParameter()); break;
            case "open": openForm(args[0], args[1], new FormShowParameter()); break;
            case "list": openList(args[0], new ListShowParameter()); break;
            case "set": set(view, args[0], rest.contains(" ") ? rest.substring(rest.indexOf(' ') + 1).trim() : null); break;
            case "lookup": lookup(view, args[0]); break;
            case "pick": pick(view, args); break;
            case "confirm": confirm(view, "yes".equalsIgnoreCase(args[0])); break;
            case "return": returnData(view, rest); break;
            case "click": view.request(() -> {
                Control control = view.getControl(args[0]);
                control.getClickListeners().forEach(l -> l.click(new EventObject(control)));
            }); break;
            case "item": item(view, args[0]); break;
            case "tab": view.state().put("tab:" + args[0], args[1]);
                view.request(() -> ((Tab) view.getControl(args[0])).getTabSelectListeners()
                        .forEach(l -> l.tabSelected(new TabSelectEvent(args[1])))); break;
            case "selectrows": selectRows(view, args); break;
            case "selectlist": view.selectedRows.clear();
                Arrays.stream(args).forEach(id -> view.selectedRows.add(new ListSelectedRow(Long.valueOf(id)))); break;
            case "op": operate(view, args[0], args.length > 1 ? args[1] : "entrys"); break;
            case "tick": tick(view); break;
            case "openshown": openShown(view); break;
            case "convert": convert(args[0]); break;
            case "print": flatten(view.model.getDataEntity()).forEach((k, v) -> {
                if (!isDefault(v)) {
                    print("  " + k + " = " + v);
                }
            }); break;
            default: throw new IllegalArgumentException("unknown command " + command);
        }
    }

    private void openForm(String formId, Object id, FormShowParameter parameter) {
        JsonObject meta = Store.meta(formId);
        DynamicObject data = id == null ? new DynamicObject(Store.type(formId)) : Store.load(formId, id);
        if (data == null) {
            throw new IllegalArgumentException("no record " + formId + " " + id);
        }
        parameter.setFormId(formId);
        if (id == null) {
            parameter.setStatus(OperationStatus.ADDNEW);
        } else if (parameter.getStatus() == OperationStatus.ADDNEW) {
            parameter.setStatus(OperationStatus.EDIT);
        }
        Map<String, String> defaults = new HashMap<>();
        if (meta != null && meta.has("defaults")) {
            meta.getAsJsonObject("defaults").entrySet().forEach(d -> defaults.put(d.getKey(), d.getValue().getAsString()));
        }
        AbstractFormDataModel model = new AbstractFormDataModel(data, defaults) { };
        View view = new View(formId, meta, parameter, model, this::print);
        if (id == null) {
            model.applyDefaults(data);
            if (meta != null && meta.has("rows")) {
                meta.getAsJsonObject("rows").entrySet().forEach(r -> {
                    for (int i = 0; i < r.getValue().getAsInt(); i++) {
                        model.newRow(r.getKey());
                    }
                });
            }
        }
        view.opened = flatten(data);
        views.push(view);
        print("opened " + formId + " " + parameter.getStatus() + (id == null ? "" : " " + id));
        view.request(() -> {
            if (id == null) {
                view.plugins.forEach(p -> p.afterCreateNewData(new EventObject(view)));
            }
            view.plugins.forEach(p -> p.beforeBindData(new EventObject(view)));
            view.plugins.forEach(p -> p.afterBindData(new EventObject(view)));
        });
    }

    private void openList(String entity, ListShowParameter parameter) {
        JsonObject meta = Store.meta(entity);
        JsonObject listMeta = meta.has("list") ? meta.getAsJsonObject("list") : new JsonObject();
        parameter.setBillFormId(entity);
        View view = new View(entity, listMeta, parameter, null, this::print);
        views.push(view);
        print("opened list " + entity);
        view.request(() -> { });
        ListDataProvider provider = (ListDataProvider) instantiate(listMeta.has("provider")
                ? listMeta.get("provider").getAsString() : ListDataProvider.class.getName());
        List<ListField> fields = new ArrayList<>();
        for (JsonElement column : listMeta.getAsJsonArray("columns")) {
            String key = column.getAsString();
            EntryProp entry = key.contains(".") ? (EntryProp) Store.type(entity).getProperty(key.split("\\.")[0]) : null;
            DynamicProperty prop = entry != null ? entry.getComplexType().getProperty(key.split("\\.")[1])
                    : Store.type(entity).getProperty(key);
            fields.add(new ListField(key, prop == null ? null : new DynamicProperty(key, prop.getKind(), prop.getComplexType())));
        }
        provider.setContext(entity, fields, parameter.getListFilterParameter().getQFilters());
        for (DynamicObject row : provider.getData(0, 1000)) {
            print("row " + row.getPkValue() + ": " + fields.stream().map(f -> f.getKey() + "="
                    + (f.getFieldProp() == null ? "-" : display(row.get(f.getFieldProp().getName()))))
                    .collect(Collectors.joining(", ")));
        }
    }

    private int row(View view, Matcher field) {
        EntryProp entry = view.model.entryOf(field.group(1));
        if (entry == null) {
            return -1;
        }
        if (field.group(2) != null) {
            view.model.setEntryCurrentRowIndex(entry.getName(), Integer.parseInt(field.group(2)));
        }
        return view.model.getEntryCurrentRowIndex(entry.getName());
    }

    private void set(View view, String target, String value) {
        Matcher field = matchField(target);
        int row = row(view, field);
        view.request(() -> view.model.setValue(field.group(1), "null".equals(value) ? null : value, row));
    }

    private static Matcher matchField(String text) {
        Matcher field = FIELD.matcher(text);
        if (!field.matches()) {
            throw new IllegalArgumentException("not a field: " + text);
        }
        return field;
    }

    private void lookup(View view, String target) {
        Matcher field = matchField(target);
        String key = field.group(1);
        int row = row(view, field);
        view.lookupParameter = null;
        view.request(() -> {
            EntryProp entry = view.model.entryOf(key);
            DynamicProperty prop = (entry == null ? view.model.getDataEntityType() : entry.getComplexType()).getProperty(key);
            ListShowParameter parameter = new ListShowParameter();
            parameter.setFormId("bos_listf7");
            parameter.setBillFormId(prop.getComplexType().getName());
            BeforeF7SelectEvent evt = new BeforeF7SelectEvent(row, parameter);
            for (var listener : ((BasedataEdit) view.getControl(key)).getBeforeF7SelectListeners()) {
                listener.beforeF7Select(evt);
            }
            if (evt.isCancel()) {
                print("lookup " + key + " cancelled");
                return;
            }
            List<QFilter> filters = new ArrayList<>(evt.getCustomQFilters());
            filters.addAll(parameter.getListFilterParameter().getQFilters());
            print("lookup " + key + " filter: " + (filters.isEmpty() ? "none" : filters.stream().map(QFilter::toString).collect(Collectors.joining(" ; ")))
                    + (parameter.isMultiSelect() ? "" : " single-select")
                    + (parameter.getCustomParams().isEmpty() ? "" : " " + parameter.getCustomParams()));
            for (Query.Row record : Query.rows(parameter.getBillFormId(), null, filters.toArray(new QFilter[0]), false)) {
                print("  " + display(record.header));
            }
            view.lookupField = key;
            view.lookupRow = row;
            view.lookupParameter = parameter;
        });
    }

    private void pick(View view, String[] ids) {
        if (view.lookupParameter == null) {
            throw new IllegalStateException("no lookup is open");
        }
        CloseCallBack callBack = view.lookupParameter.getCloseCallBack();
        String key = view.lookupField;
        int row = view.lookupRow;
        view.lookupParameter = null;
        view.request(() -> {
            if (callBack != null) {
                ListSelectedRowCollection rows = new ListSelectedRowCollection();
                Arrays.stream(ids).forEach(id -> rows.add(new ListSelectedRow(Long.valueOf(id))));
                view.plugin(callBack.getClassName()).closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), rows));
                return;
            }
            view.model.setValue(key, ids[0], row);
            AfterF7SelectEvent evt = new AfterF7SelectEvent(Long.valueOf(ids[0]));
            ((BasedataEdit) view.getControl(key)).getAfterF7SelectListeners().forEach(l -> l.afterF7Select(evt));
        });
    }

    private void confirm(View view, boolean yes) {
        ConfirmCallBackListener listener = view.pendingConfirm;
        if (listener == null) {
            throw new IllegalStateException("no confirmation is open");
        }
        view.pendingConfirm = null;
        view.request(() -> view.plugin(listener.getClassName()).confirmCallBack(
                new MessageBoxClosedEvent(listener.getCallBackId(), yes ? MessageBoxResult.Yes : MessageBoxResult.No)));
    }

    /** Returns data from the child form last shown with a close callback; "@entity:id" is a record. */
    private void returnData(View view, String json) {
        CloseCallBack callBack = view.pendingClose;
        if (callBack == null) {
            throw new IllegalStateException("no child form waits for data");
        }
        view.pendingClose = null;
        HashMap<String, Object> data = new HashMap<>();
        JsonObject values = JsonParser.parseString(json).getAsJsonObject();
        for (String key : values.keySet()) {
            String value = values.get(key).getAsString();
            data.put(key, value.startsWith("@") ? Store.load(value.substring(1, value.indexOf(':')), value.substring(value.indexOf(':') + 1)) : value);
        }
        view.request(() -> view.plugin(callBack.getClassName()).closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), data)));
    }

    private void item(View view, String key) {
        view.request(() -> {
            ItemClickEvent evt = new ItemClickEvent(view, key);
            if (view.model == null) {
                view.plugins.forEach(p -> p.itemClick(evt));
                return;
            }
            for (String toolbar : view.toolbarsOf(key)) {
                ((Toolbar) view.getControl(toolbar)).getItemClickListeners().forEach(l -> l.itemClick(evt));
            }
        });
    }

    private void selectRows(View view, String[] args) {
        int[] rows = Arrays.stream(args).skip(1).mapToInt(Integer::parseInt).toArray();
        view.state().put("rows:" + args[0], rows);
        if (rows.length > 0) {
            view.model.setEntryCurrentRowIndex(args[0], rows[0]);
        }
    }

    private void operate(View view, String key, String entry) {
        view.request(() -> {
            BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate(key));
            view.plugins.forEach(p -> p.beforeDoOperation(before));
            if (before.isCancel()) {
                print("operation " + key + " cancelled");
                return;
            }
            // Save here only writes the record to the store and clears the changed flag; a
            // platform save also runs the operation's plug-ins and validation before it writes.
            if ("save".equals(key)) {
                Store.save(view.model.getDataEntity());
                view.model.setDataChanged(false);
                print("saved " + view.formId + " " + view.model.getDataEntity().getPkValue());
            } else if ("newentry".equals(key)) {
                view.model.createNewEntryRow(entry);
            } else if ("deleteentry".equals(key)) {
                int[] rows = ((EntryGrid) view.getControl(entry)).getSelectRows();
                EntryProp prop = (EntryProp) view.model.getDataEntityType().getProperty(entry);
                BeforeDeleteRowEventArgs args = new BeforeDeleteRowEventArgs(prop, rows);
                view.plugins.forEach(p -> p.beforeDeleteRow(args));
                if (args.isCancel()) {
                    print("delete rows cancelled");
                } else {
                    for (int row : rows) {
                        print("deleted " + entry + "[" + row + "] " + flatten(view.model.getEntryEntity(entry).get(row)).entrySet().stream()
                                .filter(v -> !isDefault(v.getValue())).map(Object::toString).collect(Collectors.joining(" ")));
                    }
                    view.model.deleteEntryRows(entry, rows);
                    view.state().remove("rows:" + entry);
                }
            }
            // This fires for every key that was not cancelled, including keys other than save,
            // newentry and deleteentry, which do nothing here; the platform would carry out the
            // named operation first.
            view.plugins.forEach(p -> p.afterDoOperation(new AfterDoOperationEventArgs(key)));
        });
    }

    private void tick(View view) {
        view.request(() -> {
            for (String key : view.controlMeta().keySet()) {
                if (!Boolean.TRUE.equals(view.state().get("progress:" + key))) {
                    continue;
                }
                ProgressBar bar = view.getControl(key);
                bar.getProgressListeners().forEach(l -> l.onProgress(new ProgressEvent(bar)));
            }
        });
    }

    private void openShown(View view) {
        FormShowParameter shown = view.lastShown;
        if (shown == null) {
            throw new IllegalStateException("no form was shown");
        }
        if (shown instanceof ListShowParameter) {
            openList(((ListShowParameter) shown).getBillFormId(), (ListShowParameter) shown);
        } else {
            Object id = shown instanceof BillShowParameter ? ((BillShowParameter) shown).getPkId() : null;
            openForm(shown.getFormId(), id, shown);
        }
    }

    /**
     * Only the row-condition event of the conversion plug-ins is raised, and the matching source
     * rows are listed; no target record is built, whereas a platform conversion goes on to create
     * the target bills.
     */
    private void convert(String ruleId) {
        JsonObject rule = Store.meta(ruleId);
        BeforeBuildRowConditionEventArgs args = new BeforeBuildRowConditionEventArgs();
        for (JsonElement plugin : rule.getAsJsonArray("plugins")) {
            ((AbstractConvertPlugIn) instantiate(plugin.getAsString())).beforeBuildRowCondition(args);
        }
        String source = rule.get("source").getAsString();
        print("convert " + source + " -> " + rule.get("target").getAsString() + " filter: " + args.getCustFilterExpression());
        print("description: " + args.getCustFilterDesc());
        for (Query.Row row : Query.rows(source, rule.get("entry").getAsString(), args.getCustQFilters().toArray(new QFilter[0]), true)) {
            print("  converts " + display(row.header) + " row " + row.row.get("seq"));
        }
    }

    /** The values a user sees of a record: header fields, and entry fields as entry[row].field. */
    static Map<String, String> flatten(DynamicObject data) {
        Map<String, String> values = new LinkedHashMap<>();
        for (DynamicProperty prop : data.getDataEntityType().getProperties()) {
            if ("entry".equals(prop.getKind())) {
                DynamicObjectCollection rows = data.getDynamicObjectCollection(prop.getName());
                values.put(prop.getName(), rows.size() + " rows");
                for (int i = 0; i < rows.size(); i++) {
                    for (DynamicProperty field : prop.getComplexType().getProperties()) {
                        if (!"seq".equals(field.getName())) {
                            values.put(prop.getName() + "[" + i + "]." + field.getName(), display(rows.get(i).get(field.getName())));
                        }
                    }
                }
            } else {
                values.put(prop.getName(), display(data.get(prop.getName())));
            }
        }
        return values;
    }

    private void printChanges(Map<String, String> before, Map<String, String> after) {
        after.forEach((key, value) -> {
            String old = before.get(key);
            if (old == null ? !isDefault(value) : !Objects.equals(old, value)) {
                print("  " + key + ": " + (old == null ? "" : old + " -> ") + value);
            }
        });
    }

    private static boolean isDefault(String value) {
        return value.matches("-|0|false|\\[]|0 rows|");
    }

    /** A value as a user reads it: a record as id(name), a decimal plainly. */
    static String display(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject record = (DynamicObject) value;
            for (String name : new String[]{"name", "billno", "number"}) {
                if (record.containsProperty(name) && !Objects.toString(record.get(name), "").isEmpty()) {
                    return record.getPkValue() + "(" + record.get(name) + ")";
                }
            }
            return String.valueOf(record.getPkValue());
        }
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).stream()
                    .map(e -> e.containsProperty("fbasedataid_id") ? String.valueOf(e.get("fbasedataid_id")) : display(e))
                    .collect(Collectors.joining(",", "[", "]"));
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return value == null ? "-" : value.toString();
    }
}
