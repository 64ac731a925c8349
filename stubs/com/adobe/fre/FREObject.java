// Stand-in for the Adobe AIR runtime's FREObject: an ActionScript value (String, Boolean, Number or Object).
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

public class FREObject
{
    private final Object value;
    private final Map<String, FREObject> properties = new HashMap<String, FREObject>();

    protected FREObject(Object value)
    {
        this.value = value;
    }

    public static FREObject newObject(String value)
    {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value)
    {
        return new FREObject(value);
    }

    public static FREObject newObject(double value)
    {
        return new FREObject(value);
    }

    public static FREObject newObject(int value)
    {
        return new FREObject(value);
    }

    /** A new instance of an ActionScript class, such as "Object", with no properties set. */
    public static FREObject newObject(String className, FREObject[] constructorArgs)
    {
        return new FREObject(null);
    }

    public String getAsString()
    {
        return (String) value;
    }

    public boolean getAsBool()
    {
        return (Boolean) value;
    }

    public double getAsDouble()
    {
        return ((Number) value).doubleValue();
    }

    public FREObject getProperty(String name)
    {
        return properties.get(name);
    }

    public void setProperty(String name, FREObject value)
    {
        properties.put(name, value);
    }
}
