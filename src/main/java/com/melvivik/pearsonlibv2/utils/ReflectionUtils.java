package com.melvivik.pearsonlibv2.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Formatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collection of Reflection helper methods.
 *
 */
public class ReflectionUtils {

    public static final Logger logger = LoggerFactory.getLogger(ReflectionUtils.class);

    private ReflectionUtils() {

    }

    /**
     * Get a java object from a byte buffer. This accepts almost anything, but one should be clear about
     * what they are reading before they attempt to read it.
     *
     * @param <T> The expected return object
     * @param data The byte buffer that contains the object
     * @return T The object in the byte buffer
     * @throws IOException If there is a read issue
     * @throws ClassNotFoundException If an expected item is not valid
     */
    public static <T> T objectFromBuffer(ByteBuffer data) throws IOException, ClassNotFoundException {

        // Consumes the buffer: all bytes from position to limit are copied and the position ends
        // at the limit.
        byte[] byteArray = new byte[data.remaining()];
        data.get(byteArray);

        //This byte array to is converted back into a Object using the ByteArrayInputStream and ObjectInputStreams
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            bis = new ByteArrayInputStream(byteArray);
            ois = new ObjectInputStream(bis);

            // Unchecked cast. A wrong T fails with ClassCastException at the caller's assignment,
            // not here.
            return (T) ois.readObject();
        } finally {
            //Close the ByteArrayInputStream and the ObjectInputStream
            if (ois != null) {
                // Both streams close even when readObject throws. If the ObjectInputStream
                // constructor fails on a bad header, ois stays null and only bis is closed.
                ois.close();
            }
            if (bis != null) {
                bis.close();
            }
        }
    }

    /**
     * Reflectively discovers the object type and field names and values. This
     * value is then returned as a string for display. This is mostly helpful
     * for viewing all fields of an object quickly.
     *
     * @param o The object to use
     * @return The string value of the object
     * @throws IllegalAccessException
     */
    public static String createToString(Object o) throws IllegalAccessException {
        // A null o throws NullPointerException. Only fields declared by the runtime class itself
        // are listed, not inherited ones.
        Class clazz = o.getClass();

        int nameWidth = 25;
        int fieldWidth = 110;
        // 25 + 110 + 2 = 137. The loop runs with <=, so the border is 138 dashes, matching a row
        // of "|" + 25 + "|" + 110 + "|".
        int borderWidth = nameWidth + fieldWidth + 2;
        StringBuilder border = new StringBuilder(borderWidth);
        for (int i = 0; i <= borderWidth; i++) {
            border.append("-");
        }
        border.append("\n");

        StringBuilder toReturn = new StringBuilder("Object type: " + clazz + "\n");
        toReturn.append(border);

        Formatter formatterHeader = new Formatter();
        // %-Ns pads on the right to at least N characters but never truncates, so a longer value
        // pushes that row's right border out.
        String format = "|%-" + nameWidth + "s|%-" + fieldWidth + "s|\n";
        toReturn.append(formatterHeader.format(format, "Field Name:", "Field Value:"));
        char rowBorder[] = border.toString().toCharArray();
        // The pipes at 0, 26 and 137 line up with the column separators of the formatted rows.
        // Index length-2 is the last dash before the newline.
        rowBorder[0] = '|';
        rowBorder[nameWidth + 1] = '|';
        rowBorder[rowBorder.length - 2] = '|';
        toReturn.append(rowBorder);

        // get the fields of the class
        Field[] fields = clazz.getDeclaredFields();
        for (Field f : fields) {
            f.setAccessible(true);
            Formatter formatterRow = new Formatter();
            toReturn.append(formatterRow.format(format, f.getName(), f.get(o)));
            formatterRow.close();
        }
        toReturn.append(border);
        formatterHeader.close();
        return toReturn.toString();
    }

    /**
     * Gets a field and that field's value from an object. This include private
     * fields.
     *
     * @param <T> The expected return type
     * @param fieldName The name of the field
     * @param obj The object to extract the field from
     * @return The value of the field or null if field is miss or an exception
     * is thrown
     */
    public static <T> T getFieldFromObject(String fieldName, Object obj) {
        T retVal = null;

        Class<?> clazz = obj.getClass();

        // The first class up the chain that declares the name wins, so a subclass field hides a
        // superclass one. Fields of Object are never searched. A null value cannot be told apart
        // from a missing field.
        while (clazz != null && retVal == null) {
            try {
                final Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                retVal = (T) field.get(obj);
                break; // We know the field at this point or an exception was thrown.
            } catch (Exception e) {
                // The walk stops once the superclass is Object, or is null for interfaces and
                // Object itself.
                if (clazz.getSuperclass() == Object.class) {
                    clazz = null;
                } else {
                    clazz = clazz.getSuperclass();
                }
            }
        }

        return retVal;
    }

    /**
     * Gets a static field and that field's value from a class. This include private
     * fields.
     *
     * @param <T> The expected return type
     * @param fieldName The name of the field
     * @param clazz The class to extract the field from
     * @return The value of the field or null if field is miss or an exception
     * is thrown
     */
    public static <T> T getStaticFieldInClass(String fieldName, Class<?> clazz) {       

        // get(null) on an instance field throws. That exception is caught, so a same-named
        // instance field is skipped and the search moves to the superclass.
        while (clazz != null) {
            try {
                final Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return (T) field.get(null); // We know the field at this point or an exception was thrown.
            } catch (Exception e) {
                if (clazz.getSuperclass() == Object.class) {
                    clazz = null;
                } else {
                    clazz = clazz.getSuperclass();
                }
            }
        }

        return null;
    }

    /**
     * Sets the value of a field in an object reflectively.
     *
     * @param fieldName The name of the field
     * @param obj The object to apply the field and value
     * @param value The value to set on the field
     */
    public static <T> void setFieldInObject(String fieldName, Object obj, Object value) {
        Class<?> clazz = obj.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                // Type mismatches and other set failures are swallowed and the search goes to the
                // superclass. With no match the object is left unchanged and no error is raised.
                field.set(obj, value);
                return; //We know the field at this point or an exception was thrown.
            } catch (Exception e) {
                if (clazz.getSuperclass() == Object.class) {
                    clazz = null;
                } else {
                    clazz = clazz.getSuperclass();
                }
            }
        }
    }

    /**
     * Sets the value of a field in a class reflectively.
     *
     * @param fieldName The name of the field
     * @param clazz The class to apply the field and value
     * @param value The value to set on the field
     */
    public static void setStaticFieldInClass(String fieldName, Class<?> clazz, Object value) {
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                // Any failure here, such as a wrong value type, an instance field or a static
                // final field, is swallowed and the search moves on. If nothing matches, the
                // method returns with nothing changed.
                field.set(null, value); // We know the field at this point or an exception was thrown.
                return;
            } catch (Exception e) {
                if (clazz.getSuperclass() == Object.class) {
                    clazz = null;
                } else {
                    clazz = clazz.getSuperclass();
                }
            }
        }
    }

    /**
     * Calls a method in an object reflectively. Any exceptions are thrown as
     * RuntimeExceptions and return type does not need to be known.
     *
     * @param <T> The expected return type of the method
     * @param methodName The name of the method
     * @param obj The object on which to call the method
     * @param parameterValues The parameter values to apply
     * @return The return of the method or null if the method is not found
     */
    public static <T> T callMethodOnObject(String methodName, Object obj, Object... parameterValues) {
        Class<?>[] parameterTypes = new Class<?>[parameterValues.length];
        for (int i = 0; i < parameterValues.length; i++) {
            // Types come from the runtime classes of the values and must match exactly. A null
            // value throws NullPointerException, and primitives arrive boxed, so a method taking
            // int or a supertype is not found.
            parameterTypes[i] = parameterValues[i].getClass();
        }

        return callMethodOnObject(methodName, obj, parameterTypes, parameterValues);
    }

    /**
     * Calls a method in an object reflectively. Any exceptions are thrown as
     * RuntimeExceptions and return type does not need to be known.
     *
     * @param <T> The expected return type of the method
     * @param methodName The name of the method
     * @param obj The object on which to call the method
     * @param parameterTypes The parameter types to the expect from the method
     * @param parameterValues The parameter values to apply
     * @return The return of the method or null if the method is not found
     */
    public static <T> T callMethodOnObject(String methodName, Object obj, Class<?>[] parameterTypes, Object[] parameterValues) {
        Class<?> clazz = obj.getClass();

        while (clazz != null) {
            try {
                // Finds private methods too, searching the runtime class and then each superclass.
                // Object and interfaces are never searched. null comes back both when no class
                // declares the method and when the method returns null or is void.
                Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                return (T) method.invoke(obj, parameterValues);
            } catch (NoSuchMethodException methodException) {
                if (clazz.getSuperclass() == Object.class) {
                    clazz = null;
                } else {
                    clazz = clazz.getSuperclass();
                }
            } catch (InvocationTargetException e) {
                // The target's own exception becomes the cause, so callers see it one level down.
                if (e.getCause() != null) {
                    throw new RuntimeException(e.getCause());
                } else {
                    throw new RuntimeException(e);
                }
            } catch (Exception e) {
                // Access failures and argument mismatches from invoke are wrapped here.
                throw new RuntimeException(e);
            }
        }

        return null;
    }

    /**
     * Calls a method in an object reflectively. Any exceptions are thrown as
     * Exceptions and return type does not need to be known.
     *
     * @param <T> The expected return type of the method
     * @param methodName The name of the method
     * @param obj The object on which to call the method
     * @param parameterValues The parameter values to apply
     * @return The return of the method or null if the method is not found
     * @throws Exception If there is any issue
     */
    public static <T> T callMethodOnObjectWithException(String methodName, Object obj, Object... parameterValues) throws Exception {
        Class<?>[] parameterTypes = new Class<?>[parameterValues.length];
        for (int i = 0; i < parameterValues.length; i++) {
            parameterTypes[i] = parameterValues[i].getClass();
        }

        return callMethodOnObjectWithException(methodName, obj, parameterTypes, parameterValues);
    }

    /**
     * Calls a method in an object reflectively. Any exceptions are thrown as
     * Exceptions and return type does not need to be known.
     *
     * @param <T> The expected return type of the method
     * @param methodName The name of the method
     * @param obj The object on which to call the method
     * @param parameterTypes The parameter types to the expect from the method
     * @param parameterValues The parameter values to apply
     * @return The return of the method or null if the method is not found
     * @throws Exception If there is any issue
     */
    public static <T> T callMethodOnObjectWithException(String methodName, Object obj, Class<?>[] parameterTypes, Object[] parameterValues) throws Exception {
        try {
            // A wrapped cause is rethrown as a checked Exception around that same cause. A
            // RuntimeException with no cause, such as the NullPointerException from a null obj,
            // passes through unchanged.
            return callMethodOnObject(methodName, obj, parameterTypes, parameterValues);
        } catch (RuntimeException e) {
            if (e.getCause() != null) {
                throw new Exception(e.getCause());
            } else {
                throw e;
            }
        }
    }

    /**
     * Reflectively retrieves and annotation on a method.
     *
     * @param <T> The expected annotation type
     * @param annotationClass The class of the annotation
     * @param m The method to which the method is from
     * @return The annotation requested from the method
     */
    public static <T extends Annotation> T getAnnoationFromMethod(Class<T> annotationClass, Method m) {
        // Null arguments give null rather than an exception.
        if (annotationClass == null || m == null) {
            return null;
        }

        final String methodName = m.getName();
        final Class<?>[] parameterTypes = m.getParameterTypes();

        // The first pass checks only m's declaring class and its superclasses for a method with
        // the same name and parameter types. Annotations found there win over ones found on
        // interfaces.
        Class<?> clazz = m.getDeclaringClass();
        while (clazz != null) {
            try {
                final Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
                if (method.isAnnotationPresent(annotationClass)) {
                    return method.getAnnotation(annotationClass);
                }
            } catch (Exception e) {
                // Noop. Exception means that the method is not declared on this class.
            }

            if (clazz.getSuperclass() == Object.class) {
                clazz = null;
            } else {
                clazz = clazz.getSuperclass();
            }
        }

        clazz = m.getDeclaringClass();
        while (clazz != null) {
            // Only interfaces directly implemented by each class in the chain are checked, not
            // their superinterfaces.
            for (Class<?> currentInterface : clazz.getInterfaces()) {
                try {
                    final Method method = currentInterface.getDeclaredMethod(methodName, parameterTypes);
                    if (method.isAnnotationPresent(annotationClass)) {
                        return method.getAnnotation(annotationClass);
                    }
                } catch (Exception e) {
                    // Noop. Exception means that the method is not declared on this interface.
                }
            }

            if (clazz.getSuperclass() == Object.class) {
                clazz = null;
            } else {
                clazz = clazz.getSuperclass();
            }
        }

        return null; // Exhausted the entire inheritance from the method representation on the class and there is no annotation.
    }

    /**
     * Reflectively retrieves and annotation on a class.
     *
     * @param <T> The expected annotation type
     * @param annotationClass The class of the annotation
     * @param baseClass The class to start the search from
     * @return The annotation requested from the class
     */
    public static <T extends Annotation> T getAnnoationFromClass(Class<T> annotationClass, Class<?> baseClass) {
        if (annotationClass == null || baseClass == null) {
            return null;
        }

        Class<?> clazz = baseClass;
        while (clazz != null) {
            try {
                // Annotations marked @Inherited are already reported by isAnnotationPresent for
                // subclasses. Interface annotations never are, which is why a second pass checks
                // direct interfaces.
                if (clazz.isAnnotationPresent(annotationClass)) {
                    return clazz.getAnnotation(annotationClass);
                }
            } catch (Exception e) {
                // Noop. Continue with the superclass.
            }

            if (clazz.getSuperclass() == Object.class) {
                clazz = null;
            } else {
                clazz = clazz.getSuperclass();
            }
        }

        clazz = baseClass;
        while (clazz != null) {
            for (Class<?> currentInterface : clazz.getInterfaces()) {
                try {
                    if (currentInterface.isAnnotationPresent(annotationClass)) {
                        return currentInterface.getAnnotation(annotationClass);
                    }
                } catch (Exception e) {
                    // Noop. Continue with the next interface.
                }
            }

            if (clazz.getSuperclass() == Object.class) {
                clazz = null;
            } else {
                clazz = clazz.getSuperclass();
            }
        }

        return null; // Exhausted the entire inheritance of the class and there is no annotation.
    }

    /**
     * Reflectively retrieves and annotation on a field.
     *
     * @param <T> The expected annotation type
     * @param annotationClass The class of the annotation
     * @param declaringClass The class to start the search from
     * @param fieldName The name of the field containing the annotation
     * @return The annotation requested from the field
     */
    public static <T extends Annotation> T getAnnoationFromField(Class<T> annotationClass, Class<?> declaringClass, String fieldName) {
        if (annotationClass == null || declaringClass == null || fieldName == null) {
            return null;
        }

        Class<?> clazz = declaringClass;
        while (clazz != null) {
            try {
                // getField sees only public fields, including inherited ones and those from
                // interfaces. Non-public fields never match.
                final Field field = clazz.getField(fieldName);
                if (field.isAnnotationPresent(annotationClass)) {
                    return field.getAnnotation(annotationClass);
                }
            } catch (Exception e) {
                // Noop. Exception means that the field is not found on this class.
            }

            if (clazz.getSuperclass() == Object.class) {
                clazz = null;
            } else {
                clazz = clazz.getSuperclass();
            }
        }

        clazz = declaringClass;
        while (clazz != null) {
            for (Class<?> currentInterface : clazz.getInterfaces()) {
                try {
                    final Field field = currentInterface.getField(fieldName);
                    if (field.isAnnotationPresent(annotationClass)) {
                        return field.getAnnotation(annotationClass);
                    }
                } catch (Exception e) {
                    // Noop. Exception means that the field is not found on this interface.
                }
            }

            if (clazz.getSuperclass() == Object.class) {
                clazz = null;
            } else {
                clazz = clazz.getSuperclass();
            }
        }

        return null; // Exhausted the entire inheritance of the class and there is no annotation.
    }

    /**
     * Compares two objects. It checks that the second object is an instance
     * of the first object's type and then compares them, using compareTo for
     * Comparable objects and equals otherwise.
     *
     * @param obj1 The object to use in the compare
     * @param obj2 The object to use in compare
     * @return true if both objects are considered equal
     */
    public static boolean objectsEqual(Object obj1, Object obj2) {
        if (obj1 == null) {
            if (obj2 == null) {
                return true;
            } else {
                return false;
            }
        }

        if (obj2 == null) {
            return false;
        }

        // obj2 must be an instance of obj1's runtime class, so the check is one-sided: (base, sub)
        // may go on while (sub, base) is false, and Integer 1 against Long 1 is false.
        if (obj1.getClass().isInstance(obj2)) {
            if (obj1 instanceof Comparable) {

                @SuppressWarnings("rawtypes")
                int retVal = (((Comparable) obj1).compareTo(obj2));
                if (retVal == 0) {
                    return true;
                } else if (obj1 instanceof BigDecimal) {
                    // Reached only when compareTo is non-zero. Values that differ beyond double
                    // precision map to the same double and count as equal, e.g.
                    // 0.1000000000000000000001 and 0.1.
                    return ((BigDecimal) obj1).doubleValue() == ((BigDecimal) obj2).doubleValue();
                } else if (obj1 instanceof String) {
                    try {
                        // Both strings are encoded and decoded as UTF-8 before equals. Unpaired
                        // surrogates encode as '?', so strings differing only there compare equal.
                        // UTF-8 is a required charset, so the catch is not reached in practice.
                        final String temp1 = new String(((String) obj1).getBytes("UTF-8"), "UTF-8");
                        final String temp2 = new String(((String) obj2).getBytes("UTF-8"), "UTF-8");

                        return temp1.equals(temp2);
                    } catch (UnsupportedEncodingException e) {
                        ReflectionUtils.logger.warn("Cannot encode string", e);
                        return false;
                    }
                } else {
                    // For other Comparables a non-zero compareTo is final and equals is never
                    // consulted.
                    return false;
                }
            } else {
                // Let's hope.. that .equals was implemented.
                return (obj1.equals(obj2));
            }
        } else {
            return false;
        }
    }

    /**
     * Construct an instance of an object with the specified parameter values.
     *
     * @param <T> The type of the object requested
     * @param clazz The Class object of the object for which an instance is
     * required
     * @param parameterValues The parameter values to use in the construction
     * @return The new instance of the object that was requested
     */
    public static <T> T getInstanceOf(Class<?> clazz, Object... parameterValues) {
        Class<?>[] parameterTypes = new Class<?>[parameterValues.length];
        for (int i = 0; i < parameterValues.length; i++) {
            // A null value throws NullPointerException. Primitive constructor parameters do not
            // match the boxed runtime types.
            parameterTypes[i] = parameterValues[i].getClass();
        }

        return getInstanceOf(clazz, parameterTypes, parameterValues);
    }

    /**
     * Construct an instance of an object with the specified parameter types and
     * corresponding values.
     *
     * @param <T> The type of the object requested
     * @param clazz The Class object of the object for which an instance is
     * required
     * @param parameterTypes The parameter types to use in the construction
     * @param parameterValues The parameter values to use in the construction
     * @return The new instance of the object that was requested
     */
    public static <T> T getInstanceOf(Class<?> clazz, Class<?>[] parameterTypes, Object[] parameterValues) {
        try {
            // Only constructors declared by clazz itself match, and only with exact parameter
            // types. An exception thrown by the constructor arrives two levels down, inside
            // InvocationTargetException inside RuntimeException.
            final Constructor<T> constructor = (Constructor<T>) clazz.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(parameterValues);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
