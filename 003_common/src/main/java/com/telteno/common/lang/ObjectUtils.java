/*
 * Adds object helpers on top of Apache Commons Lang ObjectUtils: null-safe equality and ordering,
 * plus reflection-based equality and hashing over the fields declared by an object's runtime
 * class. lambdasEqual and lambdaHashCode both read fields through getField, so giving both the
 * same field predicate keeps equality and hash codes consistent. reflectionToString formats
 * objects through ReflectionToStringStyle, which prints epoch-millisecond time fields as dates,
 * expands lambdas with LambdaToStringBuilder and prints maps and collections in its own form.
 * Throwables get a separately configured builder.
 */
package com.telteno.common.lang;

import com.telteno.common.util.time.DateUtils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.StandardToStringStyle;

public abstract class ObjectUtils extends org.apache.commons.lang3.ObjectUtils
{
    /**
     * One shared style instance serves reflectionToString and LambdaToStringBuilder.
     */
    private static final StandardToStringStyle toStringStyle = new ReflectionToStringStyle();
    
    public static boolean equal(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }
    
    public static boolean notEqual(Object o1, Object o2) {
        return !equal(o1, o2);
    }
    
    public static boolean lambdasEqual(Object o1, Object o2) {
        return lambdasEqual(o1, o2, f->true);
    }
    
    @SuppressWarnings("SameParameterValue")
    public static boolean lambdasEqualExcludingArgsOfType(Object o1, Object o2, Class<?>... excludedArgType) {
        // A field is excluded only when its declared type equals one of the given classes; fields
        // of a subtype are still compared.
        return lambdasEqual(o1, o2, f->!Arrays.asList(excludedArgType).contains(f.getType()));
    }
    
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private static boolean lambdasEqual(Object o1, Object o2, Predicate<Field> fieldPredicate) {
        Class<?> o1Class = o1.getClass();
        Class<?> o2Class = o2.getClass();
        if (!o1Class.equals(o2Class)) {
            return false;
        }
        @SuppressWarnings("JavaReflectionMemberAccess") Field[] fields = o1Class.getDeclaredFields();
        // Makes private fields readable by Field.get, which otherwise throws
        // IllegalAccessException and is then wrapped by getField.
        AccessibleObject.setAccessible(fields, true);
        return Arrays.stream(fields).
                filter(fieldPredicate).
                allMatch(f-> fieldsEqual(f, o1, o2));
    }
    
    private static boolean fieldsEqual(Field f, Object o1, Object o2) {
        Object field1 = getField(f, o1);
        Object field2 = getField(f, o2);
        // Array fields go through EqualsBuilder, which compares elements; Objects.equals on arrays
        // would only compare references.
        if (f.getType().isArray()) {
            return new EqualsBuilder().append(field1, field2).isEquals();
        }
        else {
            return Objects.equals(field1, field2);
        }
    }
    
    public static int lambdaHashCode(Object o) {
        return lambdaHashCode(o, f->true);
    }
    
    @SuppressWarnings("SameParameterValue")
    public static int lambdaHashCodeExcludingArgsOfType(Object o, Class<?> excludedArgType) {
        return lambdaHashCode(o, f->!f.getType().equals(excludedArgType));
    }
    
    private static int lambdaHashCode(Object o, Predicate<Field> fieldPredicate) {
        Class<?> oClass = o.getClass();
        @SuppressWarnings("JavaReflectionMemberAccess") Field[] fields = oClass.getDeclaredFields();
        AccessibleObject.setAccessible(fields, true);
        // Hashes the accepted field values in declared-field order with Arrays.deepHashCode, which
        // hashes arrays by content to match the element-wise equality.
        return Arrays.deepHashCode(Arrays.stream(fields).
                filter(fieldPredicate).
                map(f->getField(f, o)).
                toArray());
    }
    
    private static Object getField(Field f, Object o) {
        try {
            return f.get(o);
        }
        catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Nulls sort before any non-null value. The same reference, including two nulls, gives 0
     * without calling compareTo.
     */
    public static <T extends Comparable<T>> int compareTo(T c1, T c2) {
        if (c1 == c2) {
            return 0;
        }
        if (c1 == null) {
            return -1;
        }
        if (c2 == null) {
            return 1;
        }
        return c1.compareTo(c2);
    }
    
    public static String toStringIfNotNull(Object o) {
        return (o != null ? o.toString() : null);
    }

    public static String reflectionToString(Object obj) {
        if (obj instanceof Throwable) {  // special handling of Throwables to avoid infinite recursion (in case of cyclic problems) and unnecessary call stacks
            ReflectionToStringBuilder builder = new ReflectionToStringBuilder(obj,
                    new ReflectionToStringStyle() {
                        @Override
                        protected void appendCyclicObject(StringBuffer buffer, String fieldName, Object value) {
                            // A Throwable whose cause was never set holds itself in its cause
                            // field, which the builder would report as a cyclic object; that case
                            // prints "<not set>".
                            if (fieldName.equals("cause") && (value == obj)) {
                                buffer.append("<not set>");
                            }
                            else {
                                super.appendCyclicObject(buffer, fieldName, value);
                            }
                        }
                    });
            builder.setExcludeFieldNames("stackTrace");
            return builder.toString();
        }
        else {
            return ReflectionToStringBuilder.toString(obj, toStringStyle);
        }
    }

    private static class ReflectionToStringStyle extends StandardToStringStyle
    {
        private static final long serialVersionUID = -5702515438697188676L;

        private static final DateTimeFormatter englishTimeFormatter = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss z", Locale.ENGLISH).withZone(DateUtils.printableServerTimeZone);
 
        /**
         * With this style, output looks like Foo [a=1, b=x]: short class name, " [" before the
         * fields, ", " between them and no identity hash code.
         */
        private ReflectionToStringStyle() {
            setFieldSeparator(", ");
            setContentStart(" [");
            setUseShortClassName(true);
            setUseIdentityHashCode(false);
        }

        @Override
        @SuppressWarnings("IfCanBeSwitch")
        protected void appendDetail(StringBuffer buffer, String fieldName, Object value) {
            // A Long field whose lower-cased name ends in "time", such as startTime, is read as
            // epoch milliseconds and formatted in the formatter's zone. The formatted String
            // re-enters this method, matches neither branch and reaches the superclass.
            if (value instanceof Long && StringUtils.toLowerCase(fieldName).endsWith("time")) {
                String timeString = englishTimeFormatter.format(Instant.ofEpochMilli((Long)value));
                appendDetail(buffer, fieldName, timeString);
            }
            else
            if (value != null && value.getClass().getName().contains("$Lambda$")) {
                appendDetail(buffer, fieldName, new LambdaToStringBuilder(value).toString());
            }
            else {
                super.appendDetail(buffer, fieldName, value);
            }
        }
        
        /**
         * Replaces the library's map detail with {key=value, key=value}. Keys and values go
         * through appendInternal in detail mode, null keys or values print as the style's null
         * text, and an empty map prints {}.
         */
        protected void appendDetail(StringBuffer buffer, String fieldName, Map<?, ?> map) {
            if (map.isEmpty()) {
                buffer.append("{}");
            }
            else {
                buffer.append('{');
                boolean firstItem = true;
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    if (firstItem) {
                        firstItem = false;
                    }
                    else {
                        buffer.append(',').append(' ');
                    }
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    if (key != null) {
                        appendInternal(buffer, fieldName, key, true);
                    }
                    else {
                        appendNullText(buffer, fieldName);
                    }
                    buffer.append('=');
                    if (value != null) {
                        appendInternal(buffer, fieldName, value, true);
                    }
                    else {
                        appendNullText(buffer, fieldName);
                    }
                }
                buffer.append('}');
            }
        }

        /**
         * Converting to an array makes collections print with the style's array formatting.
         */
        protected void appendDetail(StringBuffer buffer, String fieldName, Collection<?> coll) {
            //noinspection SuspiciousToArrayCall
            super.appendDetail(buffer, fieldName, coll.toArray(new Object[0]));
        }
    }
    
    // Reflects every field of a lambda instance, including its captured arguments
    private static final class LambdaToStringBuilder extends ReflectionToStringBuilder
    {
        /**
         * Uses the shared style, so lambda output looks like that of other reflected objects.
         */
        public LambdaToStringBuilder(Object object) {
            super(object, toStringStyle);
        }

        @Override
        protected boolean accept(Field field) {
            // Accepting every field overrides the builder's default filter, which rejects static
            // and transient fields and field names containing '$'.
            return true;
        }
    }
}
