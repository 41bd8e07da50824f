// Replacement for the AndroidAutowire library's @AndroidView (outside code no registry serves):
// marks a field to be set by AndroidAutowire to the view with the given id.
package com.cardinalsolutions.android.arch.autowire;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AndroidView {

    int value();
}
