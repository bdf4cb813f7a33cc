// Stand-in of the host platform: the query engine over the store. A query whose paths name an
// entry gives one row per entry row (one with empty entry fields for a record without rows);
// each row resolves property paths through header and entry.
package kd.bos.stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

public class Query {
    /** One result row: a header record and, when the query names an entry, one of its rows. */
    public static final class Row {
        public final DynamicObject header;
        public final String entry;
        public final DynamicObject row;
        private final boolean entryFirst;

        Row(DynamicObject header, String entry, DynamicObject row, boolean entryFirst) {
            this.header = header;
            this.entry = entry;
            this.row = row;
            this.entryFirst = entryFirst;
        }

        public Object get(String path) {
            if (row != null && path.startsWith(entry + ".")) {
                return row.get(path.substring(entry.length() + 1));
            }
            if (row != null && entryFirst && row.getDataEntityType().getProperty(path.split("\\.")[0]) != null) {
                return row.get(path);
            }
            return header.get(path);
        }
    }

    /** The entry of the entity that one of the paths starts with, or null. */
    public static String entryOf(String entity, Collection<String> paths) {
        DynamicObjectType type = Store.type(entity);
        for (String path : paths) {
            DynamicProperty prop = type.getProperty(path.split("\\.")[0]);
            if (prop != null && "entry".equals(prop.getKind()) && path.contains(".")) {
                return prop.getName();
            }
        }
        return null;
    }

    /** The property a path ends on (through entries and references), or null. */
    public static DynamicProperty propertyOf(String entity, String path) {
        DynamicObjectType type = Store.type(entity);
        DynamicProperty prop = null;
        for (String segment : path.split("\\.")) {
            prop = type == null ? null : type.getProperty(segment);
            if (prop == null) {
                return null;
            }
            type = prop.getComplexType();
        }
        return prop;
    }

    public static List<Row> select(String entity, Collection<String> paths, QFilter[] filters, String orderBy) {
        List<String> all = new ArrayList<>(paths);
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            all.addAll(filter.properties());
        }
        List<String[]> orders = new ArrayList<>();
        if (orderBy != null && !orderBy.isBlank()) {
            for (String item : orderBy.split(",")) {
                String[] parts = item.trim().split("\\s+");
                orders.add(parts);
                all.add(parts[0]);
            }
        }
        List<Row> rows = rows(entity, entryOf(entity, all), filters, false);
        for (int i = orders.size() - 1; i >= 0; i--) {
            String[] order = orders.get(i);
            Comparator<Row> by = Comparator.comparing(r -> r.get(order[0]), Query::compare);
            rows.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? by.reversed() : by);
        }
        return rows;
    }

    /** The rows of an entity (per row of the given entry, if any) that pass every filter. */
    public static List<Row> rows(String entity, String entry, QFilter[] filters, boolean entryFirst) {
        List<Row> rows = new ArrayList<>();
        for (DynamicObject header : Store.loadAll(entity)) {
            List<DynamicObject> entryRows = new ArrayList<>();
            if (entry == null) {
                entryRows.add(null);
            } else {
                entryRows.addAll(header.getDynamicObjectCollection(entry));
                if (entryRows.isEmpty()) {
                    entryRows.add(null);
                }
            }
            for (DynamicObject entryRow : entryRows) {
                Row row = new Row(header, entry, entryRow, entryFirst);
                boolean pass = true;
                for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                    pass = pass && filter.test(row::get);
                }
                if (pass) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static int compare(Object a, Object b) {
        String x = a == null ? "" : a.toString();
        String y = b == null ? "" : b.toString();
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(x).compareTo(new BigDecimal(y));
        }
        return x.compareTo(y);
    }
}
