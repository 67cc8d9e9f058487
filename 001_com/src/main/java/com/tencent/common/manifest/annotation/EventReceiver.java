package com.tencent.common.manifest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Declares a method taking an EventMessage as the receiver of the named event. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventReceiver {
    String eventName();

    CreateMethod createMethod() default CreateMethod.NONE;

    int priority() default 1073741823;

    String threadMode() default "EMITER";
}
