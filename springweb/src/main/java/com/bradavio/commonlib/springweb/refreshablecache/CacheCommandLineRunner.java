/*
 * Refreshes each RefreshableCache bean once when the application has started, but only when
 * cache.refresh-on-startup is true; a missing property leaves it off.
 */
package com.bradavio.commonlib.springweb.refreshablecache;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(
        name = "cache.refresh-on-startup",
        havingValue = "true",
        matchIfMissing = false
)
public class CacheCommandLineRunner implements CommandLineRunner {

    @Autowired
    private List<RefreshableCache> refreshableCacheList;

    @Override
    public void run(String... args) {
        // Caches refresh one after another in list order; an exception from one stops the rest and
        // fails application startup.
        refreshableCacheList.forEach(RefreshableCache::refreshCache);
    }
}
