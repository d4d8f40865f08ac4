// Stand-in for ksoap2's PropertyInfo: a named, typed property of a SoapObject.
package org.ksoap2.serialization;

public class PropertyInfo {
    public String name;
    public Object type;
    public Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
