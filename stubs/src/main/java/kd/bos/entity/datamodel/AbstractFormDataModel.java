// Stand-in of the host platform: the data model of a form over one record. setValue converts the
// value to the field's kind (a reference is loaded from an object, an id or an id as text) and,
// outside beginInit/endInit, marks the data changed and raises propertyChanged on the listeners.
// A field of an entry without a row index means that entry's current row.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.stub.Store;

public abstract class AbstractFormDataModel implements IDataModel {
    private final DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final Map<String, String> defaults;
    private List<? extends IDataModelChangeListener> listeners = new ArrayList<>();
    private int initDepth;
    private boolean dataChanged;

    /** defaults: the values new rows (and the runner's new records) start with, by field. */
    protected AbstractFormDataModel(DynamicObject dataEntity, Map<String, String> defaults) {
        this.dataEntity = dataEntity;
        this.defaults = defaults;
    }

    public void setListeners(List<? extends IDataModelChangeListener> listeners) {
        this.listeners = listeners;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return dataEntity.getDataEntityType();
    }

    /** The entry that holds a field, or null for a header field. */
    public EntryProp entryOf(String field) {
        for (DynamicProperty prop : getDataEntityType().getProperties()) {
            if (prop instanceof EntryProp && prop.getComplexType().getProperty(field) != null) {
                return (EntryProp) prop;
            }
        }
        return null;
    }

    private DynamicObject target(String field, int rowIndex) {
        EntryProp entry = entryOf(field);
        if (entry == null) {
            return dataEntity;
        }
        DynamicObjectCollection rows = getEntryEntity(entry.getName());
        int row = rowIndex < 0 ? getEntryCurrentRowIndex(entry.getName()) : rowIndex;
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public Object getValue(String name) {
        return getValue(name, -1);
    }

    @Override
    public Object getValue(String name, int rowIndex) {
        DynamicObject target = target(name, rowIndex);
        return target == null ? null : target.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, -1);
    }

    @Override
    public void setValue(String name, Object value, int rowIndex) {
        DynamicObject target = target(name, rowIndex);
        if (target == null) {
            return;
        }
        DynamicProperty prop = target.getDataEntityType().getProperty(name);
        Object newValue = convert(prop, value);
        Object oldValue = target.get(name);
        if (Objects.equals(text(oldValue), text(newValue))) {
            return;
        }
        target.set(name, newValue);
        if (initDepth == 0) {
            dataChanged = true;
            int row = target == dataEntity ? 0 : getEntryEntity(entryOf(name).getName()).indexOf(target);
            PropertyChangedArgs args = new PropertyChangedArgs(prop, new ChangeData[]{new ChangeData(row, oldValue, newValue)});
            new ArrayList<>(listeners).forEach(l -> l.propertyChanged(args));
        }
    }

    private static String text(Object value) {
        return value instanceof DynamicObject ? String.valueOf(((DynamicObject) value).getPkValue()) : value == null ? null : value.toString();
    }

    private static Object convert(DynamicProperty prop, Object value) {
        if (prop == null || value instanceof DynamicObject) {
            return value;
        }
        if ("ref".equals(prop.getKind())) {
            return Store.load(prop.getComplexType().getName(), value);
        }
        return value == null ? null : Store.convert(prop.getKind(), value.toString());
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return dataEntity.getDynamicObjectCollection(entryName);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryName) {
        int size = getEntryEntity(entryName).size();
        int row = currentRows.getOrDefault(entryName, 0);
        return row < size ? row : size - 1;
    }

    public void setEntryCurrentRowIndex(String entryName, int rowIndex) {
        currentRows.put(entryName, rowIndex);
    }

    /** Adds a row holding the default values, raising no event. */
    public DynamicObject newRow(String entryName) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
        applyDefaults(row);
        row.set("seq", rows.size() + 1);
        rows.add(row);
        return row;
    }

    public void applyDefaults(DynamicObject data) {
        defaults.forEach((field, value) -> {
            DynamicProperty prop = data.getDataEntityType().getProperty(field);
            if (prop != null) {
                data.set(field, convert(prop, value));
            }
        });
    }

    @Override
    public int createNewEntryRow(String entryName) {
        newRow(entryName);
        int index = getEntryEntity(entryName).size() - 1;
        currentRows.put(entryName, index);
        dataChanged = true;
        AfterAddRowEventArgs args = new AfterAddRowEventArgs((EntryProp) getDataEntityType().getProperty(entryName));
        new ArrayList<>(listeners).forEach(l -> l.afterAddRow(args));
        return index;
    }

    public void batchCreateNewEntryRow(String entryName, TableValueSetter values) {
        for (Object[] rowValues : values.getRows()) {
            DynamicObject row = newRow(entryName);
            for (int i = 0; i < rowValues.length; i++) {
                String field = values.getFields().get(i);
                row.set(field, convert(row.getDataEntityType().getProperty(field), rowValues[i]));
            }
        }
    }

    @Override
    public void deleteEntryData(String entryName) {
        getEntryEntity(entryName).clear();
    }

    public void deleteEntryRows(String entryName, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        int[] sorted = rowIndexes.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            rows.remove(sorted[i]);
        }
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
        dataChanged = true;
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth--;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }
}
