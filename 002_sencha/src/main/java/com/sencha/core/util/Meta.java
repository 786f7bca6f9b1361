/*
 * Looks up annotations by exact type, either in a given array or on a reflective element, and
 * reads the annotations on an enum constant through its public field.
 */
package com.sencha.core.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;

public class Meta {
    public static <T extends Annotation> T getAnnotation(Annotation[] meta, Class<T> type) {
        for (Annotation a : meta) {
            // Compares annotation types by equality, so the first annotation of exactly that type
            // wins; an empty array or no match returns null.
            if (type.equals(a.annotationType())) {
                return (T) a;
            }
        }

        return null;
    }

    public static <T extends Annotation> T getAnnotation(AnnotatedElement meta, Class<T> type) {
        return getAnnotation(meta.getAnnotations(), type);
    }
    
    /**
     * Returns the annotations declared on an enum constant, looked up through
     * the public field of the same name.
     *
     * @param en the enum constant
     * @return The annotations for the enum constant, never returns null.
     */
    public static Annotation[] getEnumConstantAnnotations(Enum en) {
        Class c = en.getClass();
        Field field;

        try {
            // The field is looked up by the constant's name(), so an enum whose toString() gives a
            // display label still resolves.
            field = c.getField(en.name());
        } catch (NoSuchFieldException e) {
            // A missing field is rethrown unchecked rather than returned as null.
            throw new RuntimeException("Cannot get field for " + en, e);
        }

        return field.getAnnotations();
    }
}
