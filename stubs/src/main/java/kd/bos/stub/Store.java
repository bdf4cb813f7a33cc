// Stand-in of the host platform: the in-memory record store filled from the data file, the
// metadata read from metadata/<id>.json on the class path, and the H2 database behind kd.bos.db.DB.
package kd.bos.stub;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

/**
 * Keeps records per entity in insertion order keyed by id, and each reset opens a new numbered
 * in-memory H2 database, then creates and fills its tables with every cell bound as a string.
 * Metadata files are parsed on first use and cached, missing ones as null. type() registers a
 * BillEntityType before adding its fields, so metadata that refers to itself still terminates. A
 * kind starting with '*' becomes a multi-reference, a listed plain kind becomes a property, and
 * any other kind becomes a reference. load() follows references through a per-call map, so a cycle
 * returns the same object. save() gives a zero id the next counter value, which starts above
 * 900000 and is not reset.
 */
public class Store {
    private static final Map<String, JsonObject> METAS = new HashMap<>();
    private static final Map<String, BillEntityType> TYPES = new HashMap<>();
    private static final Map<String, LinkedHashMap<Long, JsonObject>> RECORDS = new HashMap<>();
    private static JsonObject data = new JsonObject();
    private static Connection connection;
    private static long nextId = 900000;
    private static int databases;

    /** Replaces the whole store with the data file's content and builds its SQL tables. */
    public static void reset(JsonObject dataFile) throws SQLException {
        data = dataFile;
        RECORDS.clear();
        JsonObject records = dataFile.has("records") ? dataFile.getAsJsonObject("records") : new JsonObject();
        for (String entity : records.keySet()) {
            LinkedHashMap<Long, JsonObject> byId = new LinkedHashMap<>();
            for (JsonElement record : records.getAsJsonArray(entity)) {
                byId.put(record.getAsJsonObject().get("id").getAsLong(), record.getAsJsonObject());
            }
            RECORDS.put(entity, byId);
        }
        connection = DriverManager.getConnection("jdbc:h2:mem:fca" + (++databases));
        JsonObject tables = dataFile.has("tables") ? dataFile.getAsJsonObject("tables") : new JsonObject();
        for (String table : tables.keySet()) {
            JsonObject def = tables.getAsJsonObject(table);
            List<String> columns = new ArrayList<>();
            def.getAsJsonArray("columns").forEach(c -> columns.add(c.getAsString()));
            connection.createStatement().execute("create table " + table + " (" + String.join(", ", columns) + ")");
            String marks = String.join(", ", Collections.nCopies(columns.size(), "?"));
            try (PreparedStatement insert = connection.prepareStatement("insert into " + table + " values (" + marks + ")")) {
                for (JsonElement row : def.getAsJsonArray("rows")) {
                    JsonArray values = row.getAsJsonArray();
                    for (int i = 0; i < values.size(); i++) {
                        insert.setString(i + 1, values.get(i).getAsString());
                    }
                    insert.executeUpdate();
                }
            }
        }
    }

    public static Connection connection() {
        return connection;
    }

    /** A list section of the data file (grants, params, balances), empty when absent. */
    public static JsonArray section(String name) {
        return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
    }

    public static long userId() {
        return data.has("user") ? data.get("user").getAsLong() : 0L;
    }

    public static long nextId() {
        return ++nextId;
    }

    /** The metadata file of an id, or null when there is none. */
    public static JsonObject meta(String id) {
        if (!METAS.containsKey(id)) {
            InputStream in = Store.class.getResourceAsStream("/metadata/" + id + ".json");
            METAS.put(id, in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        return METAS.get(id);
    }

    public static BillEntityType type(String entity) {
        BillEntityType type = TYPES.get(entity);
        if (type == null) {
            JsonObject meta = meta(entity);
            if (meta == null) {
                throw new IllegalArgumentException("no metadata for " + entity);
            }
            type = new BillEntityType(entity);
            TYPES.put(entity, type);
            addFields(type, meta.getAsJsonObject("fields"));
            JsonObject entries = meta.has("entries") ? meta.getAsJsonObject("entries") : new JsonObject();
            for (String entry : entries.keySet()) {
                DynamicObjectType rowType = new DynamicObjectType(entry);
                rowType.addProperty(new DynamicProperty("seq", "int", null));
                addFields(rowType, entries.getAsJsonObject(entry));
                type.addProperty(new EntryProp(entry, rowType));
            }
        }
        return type;
    }

    private static void addFields(DynamicObjectType type, JsonObject fields) {
        type.addProperty(new DynamicProperty("id", "long", null));
        for (String name : fields == null ? Collections.<String>emptySet() : fields.keySet()) {
            String kind = fields.get(name).getAsString();
            if (kind.startsWith("*")) {
                DynamicObjectType element = new DynamicObjectType(name);
                element.addProperty(reference("fbasedataid", kind.substring(1)));
                element.addProperty(new DynamicProperty("fbasedataid_id", "long", null));
                type.addProperty(new DynamicProperty(name, "mref", element));
            } else if (kind.matches("text|long|int|decimal|boolean|date")) {
                type.addProperty(new DynamicProperty(name, kind, null));
            } else {
                type.addProperty(reference(name, kind));
            }
        }
    }

    private static BasedataProp reference(String name, String entity) {
        BasedataProp prop = new BasedataProp();
        prop.setName(name);
        prop.setComplexType(type(entity));
        return prop;
    }

    /** Loads a stored record with its references, or null when there is none. */
    public static DynamicObject load(String entity, Object id) {
        return load(entity, id, new HashMap<>());
    }

    public static List<DynamicObject> loadAll(String entity) {
        List<DynamicObject> all = new ArrayList<>();
        RECORDS.getOrDefault(recordsOf(entity), new LinkedHashMap<>()).keySet().forEach(id -> all.add(load(entity, id)));
        return all;
    }

    private static DynamicObject load(String entity, Object id, Map<String, DynamicObject> loaded) {
        if (id == null || id.toString().isEmpty()) {
            return null;
        }
        long key = new BigDecimal(id.toString()).longValue();
        String cacheKey = entity + ":" + key;
        if (loaded.containsKey(cacheKey)) {
            return loaded.get(cacheKey);
        }
        JsonObject raw = RECORDS.getOrDefault(recordsOf(entity), new LinkedHashMap<>()).get(key);
        if (raw == null) {
            return null;
        }
        DynamicObject object = new DynamicObject(type(entity));
        loaded.put(cacheKey, object);
        fill(object, raw, loaded);
        return object;
    }

    /** The entity whose stored records a form shows: its metadata's "recordsof", else itself. */
    private static String recordsOf(String entity) {
        JsonObject meta = meta(entity);
        return meta != null && meta.has("recordsof") ? meta.get("recordsof").getAsString() : entity;
    }

    private static void fill(DynamicObject object, JsonObject raw, Map<String, DynamicObject> loaded) {
        for (DynamicProperty prop : object.getDataEntityType().getProperties()) {
            JsonElement value = raw.get(prop.getName());
            if (value == null || value.isJsonNull()) {
                continue;
            }
            switch (prop.getKind()) {
                case "ref":
                    object.set(prop.getName(), load(prop.getComplexType().getName(), value.getAsString(), loaded));
                    break;
                case "mref":
                    DynamicObjectCollection elements = object.getDynamicObjectCollection(prop.getName());
                    for (JsonElement id : value.getAsJsonArray()) {
                        DynamicObject element = new DynamicObject(prop.getComplexType());
                        DynamicProperty ref = prop.getComplexType().getProperty("fbasedataid");
                        element.set("fbasedataid", load(ref.getComplexType().getName(), id.getAsString(), loaded));
                        element.set("fbasedataid_id", id.getAsLong());
                        elements.add(element);
                    }
                    break;
                case "entry":
                    DynamicObjectCollection rows = object.getDynamicObjectCollection(prop.getName());
                    for (JsonElement row : value.getAsJsonArray()) {
                        DynamicObject entryRow = new DynamicObject(prop.getComplexType());
                        fill(entryRow, row.getAsJsonObject(), loaded);
                        entryRow.set("seq", rows.size() + 1);
                        rows.add(entryRow);
                    }
                    break;
                default:
                    object.set(prop.getName(), convert(prop.getKind(), value.getAsString()));
            }
        }
    }

    /** A plain value of a field kind from its text. */
    public static Object convert(String kind, String text) {
        if (text == null) {
            return null;
        }
        switch (kind) {
            case "long": return text.isEmpty() ? 0L : new BigDecimal(text).longValue();
            case "int": return text.isEmpty() ? 0 : new BigDecimal(text).intValue();
            case "decimal": return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
            case "boolean": return "true".equals(text) || "1".equals(text);
            default: return text;
        }
    }

    /** Stores a record (header and entries), giving new ids to a new record and new rows. */
    public static void save(DynamicObject object) {
        String entity = object.getDataEntityType().getName();
        RECORDS.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(assignIds(object), toJson(object));
    }

    private static long assignIds(DynamicObject object) {
        if (object.getLong("id") == 0L) {
            object.set("id", nextId());
        }
        for (DynamicProperty prop : object.getDataEntityType().getProperties()) {
            if ("entry".equals(prop.getKind())) {
                object.getDynamicObjectCollection(prop.getName()).forEach(Store::assignIds);
            }
        }
        return object.getLong("id");
    }

    private static JsonObject toJson(DynamicObject object) {
        JsonObject json = new JsonObject();
        for (DynamicProperty prop : object.getDataEntityType().getProperties()) {
            Object value = object.get(prop.getName());
            if ("mref".equals(prop.getKind()) || "entry".equals(prop.getKind())) {
                JsonArray items = new JsonArray();
                for (DynamicObject item : (DynamicObjectCollection) value) {
                    if ("mref".equals(prop.getKind())) {
                        items.add(item.getLong("fbasedataid_id"));
                    } else {
                        items.add(toJson(item));
                    }
                }
                json.add(prop.getName(), items);
            } else if (value instanceof DynamicObject) {
                json.add(prop.getName(), new JsonPrimitive(((DynamicObject) value).getPkValue().toString()));
            } else {
                json.add(prop.getName(), value == null ? JsonNull.INSTANCE : new JsonPrimitive(value.toString()));
            }
        }
        return json;
    }
}
