/*
 * Fills a map supplied by the caller with one entry per result row, taking the key from column 1
 * and the value from column 2. Each column is read according to its target class: Long and Integer
 * use the primitive getters, and any other class uses getObject. The raw value of an enum class
 * that implements Entity is then converted to its constant by EntityKt.resolveEnum.
 */
package com.telteno.common.db.handler;

import com.telteno.common.lang.Entity;
import com.telteno.common.lang.EntityKt;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.RowCallbackHandler;

public class KeyValueRowCallbackHandler<K, V> implements RowCallbackHandler {

    private final Map<K, V> map;

    private final Class<K> keyClass;

    private final Class<V> valueClass;

    public KeyValueRowCallbackHandler(Class<K> keyClass, Class<V> valueClass, Map<K, V> map) {
        this.map = map;
        this.keyClass = keyClass;
        this.valueClass = valueClass;
    }

    @Override
    public void processRow(ResultSet rs) throws SQLException {
        K key = getObject(rs, 1, keyClass);
        V value = getObject(rs, 2, valueClass);
        // A later row with the same key replaces the value stored for the earlier row.
        map.put(key, value);
    }

    private <T> T getObject(ResultSet rs, int columnIndex, Class<T> klass) throws SQLException {
        if (klass == Long.class) {
            // getLong returns 0 for SQL NULL, so a null Long column is stored as 0 rather than
            // null.
            return klass.cast(resolveEnumIfNeeded(rs.getLong(columnIndex), klass));
        } else if (klass == Integer.class) {
            return klass.cast(resolveEnumIfNeeded(rs.getInt(columnIndex), klass));
        } else {
            return klass.cast(resolveEnumIfNeeded(rs.getObject(columnIndex), klass));
        }
    }

    private <ID, T extends Enum & Entity<ID>> Object resolveEnumIfNeeded(Object o, Class<?> klass) {
        if (klass.isEnum() && Entity.class.isAssignableFrom(klass)) {
            // noinspection unchecked,rawtypes
            return EntityKt.resolveEnum(o, (Class) klass);
        } else {
            return o;
        }
    }

}
