/*
 * Reads and writes Android system properties by calling the android.os.SystemProperties methods
 * reflectively. Each getter loads that class through the given Context's class loader, looks up
 * the matching overload and invokes it statically. Any failure other than IllegalArgumentException
 * is swallowed: the getters then return the caller's default, or "" for get(ctx, key), and set
 * returns silently.
 */
package app.util2;

import android.content.Context;
import android.os.SystemProperties;

import dalvik.system.DexFile;

import java.io.File;
import java.lang.reflect.Method;

public class SystemPropertyUtils {

    /**
     * An exception raised inside the reflective call arrives wrapped in InvocationTargetException
     * and is dropped, so the caller cannot tell whether the write happened; a null key or val
     * makes new String throw NullPointerException, which is dropped the same way.
     */
    public static void set(Context ctx,String key, String val) {
        DexFile dexFile;
        try {
            ClassLoader cl = ctx.getClassLoader();
            Method set = SystemProperties.class.getMethod("set",String.class,String.class);
            set.invoke(SystemProperties.class,new String(key),new String(val));
        }
        catch (IllegalArgumentException e) {
            throw e;
        }
        catch (Exception e) { }
    }


    /**
     * Invoke ignores the receiver for a static method; when the class or method cannot be found,
     * the key is null or the call fails, def is returned as given.
     */
    public static String get(Context ctx,String key, String def) {
        try {
            String className = "android.os.SystemProperties";
            Class<?> c = ctx.getClassLoader().loadClass(className);
            Method get = c.getMethod("get", String.class,String.class);
            String ret = (String) get.invoke(c, new String(key), new String(def));
            def = ret;
        }
        catch (IllegalArgumentException e) {
            throw e;
        }
        catch (Exception e) { }
        return def;
    }

    public static String get(Context ctx,String key) {
        String ret = "";
        try {
            String className = "android.os.SystemProperties";
            Class<?> c = ctx.getClassLoader().loadClass(className);
            Method get = c.getMethod("get", String.class);
            ret = (String) get.invoke(c, new String(key));
        }
        catch (IllegalArgumentException e) {
            throw e;
        }
        catch (Exception e) { }
        return ret;
    }


    /**
     * getMethod needs the primitive int parameter type to match exactly; on failure def is boxed
     * into the Integer result.
     */
    public static Integer getInt(Context ctx,String key, int def) {
        try {
            String className = "android.os.SystemProperties";
            Class<?> c = ctx.getClassLoader().loadClass(className);
            Method get = c.getMethod("getInt", String.class,int.class);
            return (Integer) get.invoke(c, new String(key), new Integer(def));
        }
        catch (IllegalArgumentException e) {
            throw e;
        }
        catch (Exception e) { }
        return def;
    }


    public static Long getLong(Context ctx,String key, long def) {
        try {
            String className = "android.os.SystemProperties";
            Class<?> c = ctx.getClassLoader().loadClass(className);
            Method get = c.getMethod("getLong", String.class,long.class);
            return (Long) get.invoke(c, new String(key), new Long(def));
        }
        catch (IllegalArgumentException e) {
            throw e;
        }
        catch (Exception e) { }
        return def;
    }


    public static Boolean getBoolean(Context ctx,String key, boolean def) {
        try {
            String className = "android.os.SystemProperties";
            Class<?> c = ctx.getClassLoader().loadClass(className);
            Method get = c.getMethod("getBoolean", String.class,boolean.class);
            return (Boolean) get.invoke(c, new String(key), new Boolean(def));
        }
        catch (IllegalArgumentException e) {
            throw e;
        }
        catch (Exception e) { }
        return def;
    }
}
