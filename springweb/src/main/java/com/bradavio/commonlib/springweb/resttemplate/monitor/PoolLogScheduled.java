/*
 * Periodically logs connection pool statistics at debug level, both for the JDBC data source (when
 * there is one) and for the Apache HttpClient connection pool. After injection, init works out
 * once what kind of pool the data source is and stores the answer in a field that every scheduled
 * run reads. It probes with Class.forName, so a missing Tomcat or Hikari library is only logged.
 * Each run checks the enabled flag. It logs data source figures only when both the data source and
 * its type are known, and then logs the HTTP pool totals.
 */
package com.bradavio.commonlib.springweb.resttemplate.monitor;

import com.zaxxer.hikari.HikariDataSource;

import jakarta.annotation.PostConstruct;

import javax.sql.DataSource;

import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;

public class PoolLogScheduled {

    private static final String H2_DRIVER = "org.h2.Driver";
    private static final String TOMCAT_JDBC_POOL_DATASOURCE_CLASSNAME = "org.apache.tomcat.jdbc.pool.DataSource";
    private static final String HIKARI_DATASOURCE_CLASSNAME = "com.zaxxer.hikari.HikariDataSource";
    private static final Logger logger = LoggerFactory.getLogger(PoolLogScheduled.class);
    /**
     * Optional: when there is no DataSource bean, this stays null and each run logs only the HTTP
     * pool.
     */
    @Autowired(required = false)
    private DataSource dataSource;
    /**
     * Set only by init. It stays null when the data source is absent, of another kind, or a Tomcat
     * pool using the H2 driver, and in those cases data source figures are skipped.
     */
    private DataSourceType dataSourceType;
    private ScheduledPoolLogConfigProperties scheduledPoolLogConfigProperties;
    @Autowired
    private PoolingHttpClientConnectionManager poolingHttpClientConnectionManager;

    public PoolLogScheduled(ScheduledPoolLogConfigProperties scheduledPoolLogConfigProperties) {
        this.scheduledPoolLogConfigProperties = scheduledPoolLogConfigProperties;
    }

    @PostConstruct
    public void init() {
        try {
            // If this probe fails, the catch logs it and the Tomcat-specific code below is never
            // reached, so that class is only touched when its library is present.
            Class.forName(TOMCAT_JDBC_POOL_DATASOURCE_CLASSNAME);
            if (dataSource instanceof org.apache.tomcat.jdbc.pool.DataSource) {
                org.apache.tomcat.jdbc.pool.DataSource tomcatDataSource = (org.apache.tomcat.jdbc.pool.DataSource) dataSource;
                // A Tomcat pool running the H2 driver is left without a type, so it is never
                // logged.
                if (!H2_DRIVER.equals(tomcatDataSource.getDriverClassName())) {
                    dataSourceType = DataSourceType.TOMCAT_JDBC_POOL;
                } else {
                    logger.debug("Database pool logging is not initiated. Datasource (tomcat jdbc) driver classname is {}", H2_DRIVER);
                }
            } else {
                logger.debug("Datasource is not {}", TOMCAT_JDBC_POOL_DATASOURCE_CLASSNAME);
            }
        } catch (ClassNotFoundException e) {
            logger.debug("Datasource {} is not found in classpath", TOMCAT_JDBC_POOL_DATASOURCE_CLASSNAME);
        }

        try {
            // This probe is independent of the Tomcat one. Only a HikariDataSource sets the type
            // to HIKARI.
            Class.forName(HIKARI_DATASOURCE_CLASSNAME);
            if (dataSource instanceof HikariDataSource) {
                dataSourceType = DataSourceType.HIKARI;
            } else {
                logger.debug("Datasource is not {}", HIKARI_DATASOURCE_CLASSNAME);
            }
        } catch (ClassNotFoundException e) {
            logger.debug("Datasource {} is not found in classpath", HIKARI_DATASOURCE_CLASSNAME);
        }
    }

    /**
     * The period is read straight from the pool.log.interval placeholder in milliseconds (default
     * 5000), not from the properties object. At a fixed rate, each run starts one period after the
     * previous run started.
     */
    @Scheduled(fixedRateString = "${pool.log.interval:5000}")
    public void printPoolSize() {
        // The flag is checked on every run, so the schedule keeps firing while disabled but logs
        // nothing.
        if (scheduledPoolLogConfigProperties.isEnabled()) {
            if (dataSource != null && dataSourceType != null) {
                switch (dataSourceType) {
                    case TOMCAT_JDBC_POOL:
                        // This cast matches init, which sets TOMCAT_JDBC_POOL only after an
                        // instanceof check on the same data source.
                        org.apache.tomcat.jdbc.pool.DataSource tomcatDataSource = (org.apache.tomcat.jdbc.pool.DataSource) dataSource;
                        logger.debug(
                                "Datasource Pool Size : total[{}], active[{}], idle[{}], wait[{}]",
                                tomcatDataSource.getPoolSize(),
                                tomcatDataSource.getActive(),
                                tomcatDataSource.getIdle(),
                                tomcatDataSource.getWaitCount());
                        break;
                    case HIKARI:
                        HikariDataSource hikariDataSource = (HikariDataSource) dataSource;
                        // No pool bean until the pool has started; the HTTP pool line still follows.
                        if (hikariDataSource.getHikariPoolMXBean() == null) break;
                        logger.debug(
                                "Datasource Pool Size : total[{}], active[{}], idle[{}], wait[{}]",
                                hikariDataSource.getHikariPoolMXBean().getTotalConnections(),
                                hikariDataSource.getHikariPoolMXBean().getActiveConnections(),
                                hikariDataSource.getHikariPoolMXBean().getIdleConnections(),
                                hikariDataSource.getHikariPoolMXBean().getThreadsAwaitingConnection());
                        break;
                    default:
                        break;
                }
            }
            // getTotalStats is called once per figure, so the four numbers come from separate
            // snapshots and may not agree exactly with each other.
            logger.debug(
                    "Http Connection Pool :max[{}], available[{}], leased[{}], pending[{}]",
                    poolingHttpClientConnectionManager.getTotalStats().getMax(),
                    poolingHttpClientConnectionManager.getTotalStats().getAvailable(),
                    poolingHttpClientConnectionManager.getTotalStats().getLeased(),
                    poolingHttpClientConnectionManager.getTotalStats().getPending());
        }
    }

}
