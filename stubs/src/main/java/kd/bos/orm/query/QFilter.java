// Stand-in of the host platform: a filter "property cp value", and-joined with others. and()
// adds to this filter in place and returns it; test() evaluates it on a record through a resolver
// that reads a property path. References compare by id, booleans as "1"/"0", numbers by value.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value);
        ands.forEach(f -> copy.ands.add(f.copy()));
        return copy;
    }

    /** The property paths this filter reads. */
    public List<String> properties() {
        List<String> names = new ArrayList<>();
        names.add(property);
        ands.forEach(f -> names.addAll(f.properties()));
        return names;
    }

    public boolean test(Function<String, Object> resolver) {
        String actual = norm(resolver.apply(property));
        boolean result;
        switch (cp.toLowerCase()) {
            case "=": result = Objects.equals(actual, norm(value)); break;
            case "!=": case "<>": result = !Objects.equals(actual, norm(value)); break;
            case "in": result = values().anyMatch(v -> Objects.equals(actual, v)); break;
            case "not in": result = values().noneMatch(v -> Objects.equals(actual, v)); break;
            // Only % acts as a wildcard here, and every other character must match literally, _
            // included; in a SQL LIKE, _ also matches any single character.
            case "like":
                String regex = Arrays.stream(String.valueOf(value).split("%", -1))
                        .map(java.util.regex.Pattern::quote).collect(Collectors.joining(".*"));
                result = actual != null && actual.matches(regex);
                break;
            // Any other operator throws here, including the ordering comparisons such as > and <
            // that the platform's filters accept.
            default: throw new IllegalArgumentException("compare operator not supported: " + cp);
        }
        return result && ands.stream().allMatch(f -> f.test(resolver));
    }

    private Stream<String> values() {
        Stream<?> items = value instanceof Collection ? ((Collection<?>) value).stream()
                : value instanceof Object[] ? Arrays.stream((Object[]) value) : Stream.of(value);
        return items.map(QFilter::norm);
    }

    static String norm(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString()).stripTrailingZeros().toPlainString();
        }
        return v == null ? null : v.toString();
    }

    public String toSerializedString() {
        return toString();
    }

    @Override
    public String toString() {
        String text;
        if (value instanceof Collection || value instanceof Object[]) {
            text = "(" + values().map(v -> v == null ? "null" : v).collect(Collectors.joining(",")) + ")";
        } else {
            text = value instanceof String ? "'" + value + "'" : String.valueOf(norm(value));
        }
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + text);
        ands.forEach(f -> sb.append(" AND ").append(f));
        return sb.toString();
    }
}
