// Stand-in for the Adobe AIR runtime's FREArray: an ActionScript Array.
package com.adobe.fre;

import java.util.ArrayList;
import java.util.List;

public class FREArray extends FREObject
{
    private final List<FREObject> items = new ArrayList<FREObject>();

    private FREArray()
    {
        super(null);
    }

    public static FREArray newArray(int numElements)
    {
        FREArray array = new FREArray();
        for (int i = 0; i < numElements; i++)
        {
            array.items.add(null);
        }
        return array;
    }

    public long getLength()
    {
        return items.size();
    }

    public FREObject getObjectAt(long index)
    {
        return items.get((int) index);
    }

    /** Like an ActionScript Array, setting past the end grows it. */
    public void setObjectAt(long index, FREObject value)
    {
        while (items.size() <= index)
        {
            items.add(null);
        }
        items.set((int) index, value);
    }
}
