package com.tencent.common.manifest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the class as an implementation of an extension. The filters are glob patterns ('*' =
 * any text) matched against the lookup key; the manifests hold them as regular expressions.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExtensionImpl {
    Class<?> extension();

    CreateMethod createMethod() default CreateMethod.GET;

    String[] filters() default {};
}
