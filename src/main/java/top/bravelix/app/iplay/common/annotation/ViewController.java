/*
 * Class-level annotation kept at runtime and inherited by subclasses, so reflection on a subclass
 * still finds the parent's id and name.
 */
package top.bravelix.app.iplay.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ViewController {
    String id() default "";

    /**
     * 视图名称
     * @return 视图名称
     */
    String name() default "";
}
