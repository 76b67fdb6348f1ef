/*
 * Keeps one process-wide ClassLoader in a static field; getClassLoader returns null until
 * setClassLoader has been called.
 */
package za.co.cyrivel.bookingapp.servicelib.classes;

public class ClassLoaderHelper {
    private static ClassLoader _classLoader = null;

    public static void setClassLoader(ClassLoader classLoader) {
        _classLoader = classLoader;
    }

    public static ClassLoader getClassLoader() {
        return _classLoader;
    }
}
