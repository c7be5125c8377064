/*
 * Pool implementations whose statistics the scheduled pool logger knows how to read.
 */
package com.bradavio.commonlib.springweb.resttemplate.monitor;

public enum DataSourceType {

    TOMCAT_JDBC_POOL, HIKARI
}
