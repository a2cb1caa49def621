package RalnoRo;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Low level event introspector.
 *
 * This class relies on a naming convention for event handling.
 */

public class OMNISEventIntrospector
{

    /**
     * Builds a chain of introspectors, one per superclass, so each level only reflects its own
     * declared methods.
     */
    public OMNISEventIntrospector(Class eventClass)
    {
        // The cache is static and shared by every instance, keyed by event class.
        if (reflectedCache == null)
        {
            reflectedCache = new Hashtable();
        }

        try
        {
            this.eventClass  = eventClass;

            // stop recursing up the hierarchy at java.util.EventObject
            if ((eventClass != Class.forName("java.util.EventObject")) && 
                 (eventClass.getSuperclass() != null))
            {
                // Recursion ends at java.util.EventObject, or at a class whose superclass is null.
                superIntrospector = new OMNISEventIntrospector(eventClass.getSuperclass());
            }
        }
        catch(Exception ex)
        {
            /* not going to get here */
        }
    }

    public PropertyDescriptor[] getEventPropertyDescriptors() throws IntrospectionException
    {
        try
        {
            // A cached array already includes superclass descriptors, so it is returned as-is.
            PropertyDescriptor[] result = (PropertyDescriptor[]) reflectedCache.get(eventClass);
            if (result != null)
            {
                return result;
            }
        }
        catch(Exception ex)
        {
            return null;
        }

        try 
        {
            reflect();
        } 
        catch (Exception ex1) 
        {
        }

        Vector         results = new Vector();
        // Keys have the form "Name:type" as built in reflect(), e.g. getCount() returning int
        // gives "Count:int".
        Enumeration    keys    = gets.keys();
        PropertyDescriptor pd;
        String         propertyName, compound;

        while (keys.hasMoreElements())
        {
            compound = (String)keys.nextElement();

            // A setter matches only when its key has the same name and type as the getter.
            if (sets.get(compound) != null)
            {
                propertyName = compound.substring(0, compound.indexOf(':'));
				// The two-argument constructor locates the is/get and set methods itself by naming
				// convention.
				pd = new PropertyDescriptor(decapitalize(propertyName), eventClass);
                results.addElement(pd);
            }
            else
            {
                // just a getter
                propertyName = compound.substring(0, compound.indexOf(':'));
                pd = new PropertyDescriptor(decapitalize(propertyName),
                                            eventClass,
                                            "get" + propertyName,
                                            null);
                results.addElement(pd);
            }
        }

        // now check the IS methods
        keys = iss.keys();
        while (keys.hasMoreElements())
        {
            compound = (String)keys.nextElement();

            if (sets.get(compound) != null)
            {
                propertyName = compound.substring(0, compound.indexOf(':'));
                pd = new PropertyDescriptor(decapitalize(propertyName),
                                            eventClass,
                                            "is" + propertyName,
                                            "set" + propertyName);
                results.addElement(pd);
            }
            else
            {
                // just a getter
                propertyName = compound.substring(0, compound.indexOf(':'));
                pd = new PropertyDescriptor(decapitalize(propertyName),
                                            eventClass,
                                            "is" + propertyName,
                                            null);
                results.addElement(pd);
            }
        }

        // now we recurse up the parent chain
        if (superIntrospector != null)
        {
            // Superclass descriptors are appended after this class's own, so the order is subclass
            // first.
            PropertyDescriptor[] supers = superIntrospector.getEventPropertyDescriptors();
            for (int i = 0; i < supers.length; i++)
            {
                results.addElement(supers[i]);
            }
        }

		PropertyDescriptor result[] = new PropertyDescriptor[results.size()];
        results.copyInto(result);

        // Later calls for the same class skip reflection and return this same array.
        reflectedCache.put(eventClass, result);
        return result;

    }

    /*
     * Utility method to take a string and convert it to normal Java variable
     * name capitalization.  This normally means converting the first
     * character from upper case to lower case, but in the (unusual) special
     * case when there is more than one character and both the first and
     * second characters are upper case, we leave it alone.
     * <p>
     * Thus "FooBah" becomes "fooBah" and "X" becomes "x", but "URL" stays
     * as "URL".
     *
     * @param  name The string to be decapitalized.
     * @return  The decapitalized version of the string.
     */
    public static String decapitalize(String name)
    {
        // Null and empty input are returned unchanged.
        if (name == null || name.length() == 0)
        {
            return name;
        }
        if (name.length() > 1 && Character.isUpperCase(name.charAt(1)) &&
                                 Character.isUpperCase(name.charAt(0)))
        {
            return name;
        }
        char chars[] = name.toCharArray();
        chars[0] = Character.toLowerCase(chars[0]);
        return new String(chars);
    }

    /*
     * Private initialization of the introspector.
     *
     * The first time this runs, we initialize the cache of methods.
     * For each method we build compound keys out of the property name and
     * type.  This makes it easy to test whether a given property
     * accessor is found in a given class by checking our hashtable for keys
     * of the form:
     *
     *     "propertyName:propertyType"
     *
     * If there is an entry, it means the given class defines a
     * method of the appropriate name and type.  The "found it"
     * flag, gets, sets and iss variables are also initialized.
     * 
     */
    private void reflect()
    {
        // reflect() runs at most once per instance, even if it failed part way.
        if (reflected)
        {
            return;
        }
        reflected = true;

        try
        {
            String name, compound;
            Class  argTypes[], resultType;
            Method method;

            // getDeclaredMethods excludes inherited methods; superIntrospector covers those.
            Method methodList[] = eventClass.getDeclaredMethods();

            for (int i = 0; i < methodList.length; i++)
            {
                method = methodList[i];
                if (Modifier.isPublic(method.getModifiers()))
                {
                    name       = method.getName();
                    argTypes   = method.getParameterTypes();
                    resultType = method.getReturnType();

                    // Any public zero-argument method starting with "get" counts, whatever its
                    // return type.
                    if (name.startsWith("get") && argTypes.length == 0)
                    {
                        // getX() method
                        compound = name.substring(3) + ":" + resultType;
                        gets.put(compound, compound);
                    }
                    else if (name.startsWith("set") && argTypes.length == 1 &&
                             method.getReturnType().toString().equals("void"))
                    {
                        // setX() method
                        compound = name.substring(3) + ":" + argTypes[0];
                        sets.put(compound, compound);
                    }
                    else if (name.startsWith("is") && argTypes.length == 0 &&
                             resultType.toString().equals("boolean"))
                    {
                        // isX() method
                        compound = name.substring(2) + ":" + resultType;
                        iss.put(compound, compound);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            System.out.println(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Values mirror their keys; the tables are used only as sets of "Name:type" strings.
     */
    private Hashtable         gets = new Hashtable();
    private Hashtable         sets = new Hashtable();
    private Hashtable         iss  = new Hashtable();
    private Class             eventClass;
    private boolean           reflected = false;
    private OMNISEventIntrospector   superIntrospector;
    private static Hashtable  reflectedCache;
}
