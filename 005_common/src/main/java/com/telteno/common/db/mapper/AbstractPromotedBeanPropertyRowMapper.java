/*
 * Base class for row mappers that add extra column-name aliases to Spring's BeanPropertyRowMapper.
 * After the parent builds its column-to-property lookup in initialize, this class uses reflection
 * to read the parent's private mappedFields map and mappedProperties set. It keeps them in
 * protected fields, so subclasses can add entries to the same collections the parent consults when
 * it maps each row.
 */
package com.telteno.common.db.mapper;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import org.springframework.jdbc.core.BeanPropertyRowMapper;

public abstract class AbstractPromotedBeanPropertyRowMapper<T> extends BeanPropertyRowMapper<T> {

    protected Map<String, PropertyDescriptor> mappedFieldsFromParent;

    protected Set<String> mappedPropertiesFromParent;

    public AbstractPromotedBeanPropertyRowMapper() {
    }

    public AbstractPromotedBeanPropertyRowMapper(Class<T> mappedClass) {
        super(mappedClass);
    }

    public AbstractPromotedBeanPropertyRowMapper(Class<T> mappedClass, boolean checkFullyPopulated) {
        super(mappedClass, checkFullyPopulated);
    }

    @Override
    protected void initialize(Class<T> mappedClass) {
        super.initialize(mappedClass);
        // This call must follow super.initialize, so the captured fields are the collections that
        // initialize has just built for the current mapped class.
        makeParentPrivateMembersAvailable();
    }

    private void makeParentPrivateMembersAvailable() {
        try {
            // The superclass is always BeanPropertyRowMapper, whatever the runtime subclass is,
            // because the private fields are declared there.
            Class<? super AbstractPromotedBeanPropertyRowMapper> superclass = AbstractPromotedBeanPropertyRowMapper.class.getSuperclass();

            Field mappedFields = superclass.getDeclaredField("mappedFields");
            mappedFields.setAccessible(true);
            mappedFieldsFromParent = (Map<String, PropertyDescriptor>) mappedFields.get(this);

            Field mappedProperties = superclass.getDeclaredField("mappedProperties");
            mappedProperties.setAccessible(true);
            mappedPropertiesFromParent = (Set<String>) mappedProperties.get(this);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot initialize PrefixedBeanPropertyRowMapper. " +
                            "Seems like parent class has been changed - need to update class.", e);
        }
    }

}
