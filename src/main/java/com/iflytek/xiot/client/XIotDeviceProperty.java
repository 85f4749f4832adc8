/*
 * A runtime-retained annotation that names a device property, with reporting and updates allowed
 * unless turned off.
 */
package com.iflytek.xiot.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 注解属性
 */

@Retention(RetentionPolicy.RUNTIME)
public @interface XIotDeviceProperty {

    String name() default "";

    boolean enableReport() default true;

    boolean allowUpdate() default true;
}
