// Stand-in of the host platform: text values kept for one page across requests.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class PageCache {
    private final Map<String, String> values = new LinkedHashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public Map<String, String> getAll() {
        return values;
    }
}
