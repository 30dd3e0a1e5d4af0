// Stand-in for IoTivity (not served): a resource's attributes, as a get returns them and a put sends them.
package org.iotivity.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class OcRepresentation {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private String uri = "";

    public OcRepresentation() {
    }

    OcRepresentation(String uri, Map<String, Object> values) {
        this.uri = uri;
        this.values.putAll(values);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(String key) throws OcException {
        return (T) values.get(key);
    }

    public void setValue(String key, int value) throws OcException {
        values.put(key, value);
    }

    public void setValue(String key, double value) throws OcException {
        values.put(key, value);
    }

    public void setValue(String key, boolean value) throws OcException {
        values.put(key, value);
    }

    public void setValue(String key, String value) throws OcException {
        values.put(key, value);
    }

    public boolean hasAttribute(String key) {
        return values.containsKey(key);
    }

    public Map<String, Object> getValues() {
        return new LinkedHashMap<>(values);
    }

    @Override
    public String toString() {
        return uri + values;
    }
}
