package menu.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>This Annotation marks which order of the item shows on menu</p>
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface MenuOrder {

    /**
     * RUNTIME retention keeps this value readable through reflection while the app runs.
     */
    int value();
}
