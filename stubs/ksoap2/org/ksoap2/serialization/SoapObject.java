// Stand-in for the ksoap2-android library's SoapObject: a named element of a namespace with its
// properties in order, used both for a request's method element and for a reply's body element.
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {
    public final String namespace;
    public final String name;
    public final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    public String getPropertyAsString(String name) {
        if (!properties.containsKey(name)) {
            throw new RuntimeException("illegal property: " + name);
        }
        return String.valueOf(properties.get(name));
    }

    @Override
    public String toString() {
        return name + properties;
    }
}
