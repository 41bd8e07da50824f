package com.lorvelix.common.db.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public field as a table column. SqlBuilder reads it at run time: an empty fieldName
 * uses the Java field name, a Default type writes no SQL type and the type name is written as
 * the SQL type otherwise.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EADBField {

    String fieldName() default "";

    EADBFieldType type() default EADBFieldType.Default;

    EADBFieldMode[] mode() default {};

    enum EADBFieldType {
        Default, Integer, Text
    }

    enum EADBFieldMode {
        Key, Unique, NotNull
    }
}
