// Stand-in for the engine platform's managed object registry.
package com.kabira.platform;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of managed objects: constructing one registers it among this JVM's live objects until it
 * is deleted.
 */
public abstract class ManagedObject
{
    private static final List<Object> s_live = new ArrayList<>();

    /**
     * Registers this object as live.
     */
    protected ManagedObject()
    {
        s_live.add(this);
    }

    /**
     * Deletes a managed object: it is no longer live.
     *
     * @param object the object to delete
     */
    public static void delete(Object object)
    {
        s_live.removeIf(o -> o == object);
    }

    /**
     * Returns the live instances of a class, in their order of creation.
     *
     * @param <T> the class's type
     * @param type the class
     * @return a new list of the live instances
     */
    public static <T> List<T> extent(Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (Object o : s_live)
        {
            if (type.isInstance(o))
            {
                found.add(type.cast(o));
            }
        }
        return found;
    }

    /**
     * Counts the live instances of a class.
     *
     * @param type the class
     * @return their number
     */
    public static int cardinality(Class<?> type)
    {
        return extent(type).size();
    }
}
