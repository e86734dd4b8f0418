// Stand-in for the IntelliJ IDEA host (not the real platform): one file a component's state is kept in.
package com.intellij.openapi.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Storage {

    String id() default "default";

    /**
     * "$APP_CONFIG$/name.xml" (the config folder) or "$PROJECT_FILE$" (the project's own file).
     */
    String file();
}
