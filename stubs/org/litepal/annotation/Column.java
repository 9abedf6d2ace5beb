// Stand-in for LitePal's org.litepal.annotation.Column (not served by any registry here):
// column options read by the stand-in's table builder (org.litepal.crud.ModelTable).
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /** Adds a UNIQUE constraint to the column. */
    boolean unique() default false;

    /** Value the column takes when a row is written without it ("" means none). */
    String defaultValue() default "";

    /** false adds a NOT NULL constraint. */
    boolean nullable() default true;
}
