/*
 * Row mapper that also accepts column names that start with a fixed prefix given at construction.
 * For the prefix o and a property unitPrice, initializeWithPrefix registers ounitprice and
 * o_unit_price in the parent's column lookup, in addition to the plain names. Only properties that
 * have a setter are registered.
 */
package com.telteno.common.db.mapper;

import com.telteno.common.lang.StringUtils;

import java.beans.PropertyDescriptor;

import org.springframework.beans.BeanUtils;

public class PrefixedBeanPropertyRowMapper<T> extends AbstractPromotedBeanPropertyRowMapper<T> {

    private final String beanColumnPrefix;

    public PrefixedBeanPropertyRowMapper(String beanColumnPrefix) {
        // The prefix is stored lower-cased to match how the lookup keys are built. With this
        // constructor nothing is prefixed until setMappedClass runs.
        this.beanColumnPrefix = StringUtils.toLowerCase(beanColumnPrefix);
    }

    public PrefixedBeanPropertyRowMapper(String beanColumnPrefix, Class<T> mappedClass) {
        super(mappedClass);
        // The prefix is assigned before initializeWithPrefix runs, because that method reads it.
        this.beanColumnPrefix = StringUtils.toLowerCase(beanColumnPrefix);
        initializeWithPrefix(mappedClass);
    }

    public PrefixedBeanPropertyRowMapper(String beanColumnPrefix, Class<T> mappedClass, boolean checkFullyPopulated) {
        super(mappedClass, checkFullyPopulated);
        this.beanColumnPrefix = StringUtils.toLowerCase(beanColumnPrefix);
        initializeWithPrefix(mappedClass);
    }

    @Override
    public void setMappedClass(Class<T> mappedClass) {
        super.setMappedClass(mappedClass);
        // This call follows super.setMappedClass because the parent's initialize replaces the
        // collections the prefixed keys go into.
        initializeWithPrefix(mappedClass);
    }

    protected void initializeWithPrefix(Class<T> mappedClass) {
        PropertyDescriptor[] pds = BeanUtils.getPropertyDescriptors(mappedClass);
        for (PropertyDescriptor pd : pds) {
            if (pd.getWriteMethod() != null) {
                mappedFieldsFromParent.put(beanColumnPrefix + StringUtils.toLowerCase(pd.getName()), pd);
                mappedFieldsFromParent.put(beanColumnPrefix + "_" + underscoreName(pd.getName()), pd);
                mappedPropertiesFromParent.add(pd.getName());
            }
        }
    }

}
