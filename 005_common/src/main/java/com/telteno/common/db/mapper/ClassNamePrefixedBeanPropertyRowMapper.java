/*
 * Row mapper that also accepts column names formed from the mapped class's simple name plus the
 * property name, in two spellings. For a class OrderItem and a property unitPrice,
 * initializeWithPrefix registers orderitemunitprice and order_item_unit_price in the parent's
 * lookup, next to the plain names the parent already holds.
 */
package com.telteno.common.db.mapper;

import com.telteno.common.lang.StringUtils;

import java.beans.PropertyDescriptor;

import org.springframework.beans.BeanUtils;

public class ClassNamePrefixedBeanPropertyRowMapper<T> extends AbstractPromotedBeanPropertyRowMapper<T> {

    /**
     * With this constructor no prefixed names exist until setMappedClass is called.
     */
    public ClassNamePrefixedBeanPropertyRowMapper() {
    }

    public ClassNamePrefixedBeanPropertyRowMapper(Class<T> mappedClass) {
        super(mappedClass);
        initializeWithPrefix(mappedClass);
    }

    public ClassNamePrefixedBeanPropertyRowMapper(Class<T> mappedClass, boolean checkFullyPopulated) {
        super(mappedClass, checkFullyPopulated);
        initializeWithPrefix(mappedClass);
    }

    @Override
    public void setMappedClass(Class<T> mappedClass) {
        super.setMappedClass(mappedClass);
        // This call runs after super.setMappedClass, whose initialize rebuilds the lookup
        // collections and would drop prefixed entries added before it.
        initializeWithPrefix(mappedClass);
    }

    protected void initializeWithPrefix(Class<T> mappedClass) {
        String className = mappedClass.getSimpleName();
        String camelPrefix = StringUtils.toLowerCase(className);
        String underscoredPrefix = underscoreName(className) + "_";

        PropertyDescriptor[] pds = BeanUtils.getPropertyDescriptors(mappedClass);
        for (PropertyDescriptor pd : pds) {
            if (pd.getWriteMethod() != null) {
                mappedFieldsFromParent.put(camelPrefix + StringUtils.toLowerCase(pd.getName()), pd);
                mappedFieldsFromParent.put(underscoredPrefix + underscoreName(pd.getName()), pd);
                mappedPropertiesFromParent.add(pd.getName());
            }
        }
    }

}
