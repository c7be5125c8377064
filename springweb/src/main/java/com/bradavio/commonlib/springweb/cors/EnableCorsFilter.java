package com.bradavio.commonlib.springweb.cors;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Add these annotation to your configuration for cors filter
 * Example:
 *  <pre>
 *      &#064;EnableCorsFilter
 *      public class AppConfig {}
 *  </pre>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({CorsFilterConfig.class})
public @interface EnableCorsFilter {
}
