/*
 * Implemented by beans whose cache contents CacheCommandLineRunner reloads at startup.
 */
package com.bradavio.commonlib.springweb.refreshablecache;

import org.springframework.stereotype.Component;

@Component
public interface RefreshableCache {
    void refreshCache();
}
