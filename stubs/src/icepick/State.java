// Stand-in for the icepick runtime (icepick.State): marks a field that the generated $$Icepick class
// saves and restores; the value names a Bundler for types a Bundle does not hold directly.
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State {
    Class<? extends Bundler> value() default Bundler.class;
}
