/*
 * Reads one named field of an object through Hutool's ReflectUtil and hands the value back in an
 * immutable wrapper. Only getProperty builds the wrapper, and getValue returns the value it
 * captured at that moment.
 */
package com.jl;

import cn.hutool.core.util.ReflectUtil;

/**
 * 反射工具
 */
public class JReflect {

    /**
     * 属性反射
     */
    public static class PropertyReflect {

        /**
         * 属性值
         */
        private final Object value;

        private PropertyReflect(Object value) {
            this.value = value;
        }

        /**
         * 读取对象的属性（本类或父类声明的字段，含private）
         * @param obj
         * @param name 属性名
         * @return
         */
        public static PropertyReflect getProperty(Object obj, String name) {
            return new PropertyReflect(ReflectUtil.getFieldValue(obj, name));
        }

        /**
         * @return 属性值
         */
        public Object getValue() {
            return value;
        }
    }
}
