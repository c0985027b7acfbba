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
        private final Object v2;

        private PropertyReflect(Object v2) {
            this.v2 = v2;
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
        public Object getV2() {
            return v2;
        }
    }
}
