/*
 * Putting this on a type imports CacheCommandLineRunner; the runner still registers only when
 * cache.refresh-on-startup is true.
 */
package com.bradavio.commonlib.springweb.refreshablecache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(value = { CacheCommandLineRunner.class})
public @interface EnableCacheRefreshOnStartup {
}
