/*
 * Holds the settings for one connection pool, plus a routing key and a default flag. Builder()
 * returns a new instance whose setters each return this, so calls chain as
 * Builder().setKey(k).setJdbcUrl(u). Unset fields keep the initialisers below: the MySQL
 * Connector/J driver class, 10 minimum idle connections, at most 500 connections, auto-commit on,
 * pool name "default_1", and 30000 for both maxLifetime and connectionTimeout.
 */
package cn.zenlatec.data;

import java.util.concurrent.TimeUnit;

/**
 * @description: 数据源配置类
 **/

public class DataSourceConfiguration {


    private String username;

    private String password;

    private String driverClassName = "com.mysql.cj.jdbc.Driver";

    private String jdbcUrl;

    private Integer minimumIdle=10;

    private Integer maximumPoolSize=500;

    private Boolean autoCommit=true;

    /**
     * 3000, a tenth of the 30000 that maxLifetime and connectionTimeout start with.
     */
    private long idleTimeout= 3000;

    private String poolName="default_1";

    /**
     * TimeUnit.SECONDS.toMillis(30) gives 30 * 1000 = 30000 milliseconds.
     */
    private long maxLifetime= TimeUnit.SECONDS.toMillis(30);

    private long connectionTimeout=30000;

    private String key;

    /**
     * Stays false unless setDefault is called; the all-arguments constructor never touches it.
     */
    private Boolean isDefault=false;

    public Boolean getDefault() {
        return isDefault;
    }

    public DataSourceConfiguration setDefault(Boolean aDefault) {
        isDefault = aDefault;
        return this;
    }

    /**
     * Returns a plain new instance, not a separate builder type, so every default above applies.
     */
    public static DataSourceConfiguration Builder() {
        return new DataSourceConfiguration();
    }

    public DataSourceConfiguration() {
    }

    /**
     * idleTimeout, maxLifetime and connectionTimeout are boxed parameters unboxed into primitive
     * long fields, so passing null for any of them throws NullPointerException.
     */
    public DataSourceConfiguration(String username, String password, String driverClassName, String jdbcUrl, Integer minimumIdle, Integer maximumPoolSize, Boolean autoCommit, Long idleTimeout, String poolName, Integer maxLifetime, Integer connectionTimeout, String key) {
        this.username = username;
        this.password = password;
        this.driverClassName = driverClassName;
        this.jdbcUrl = jdbcUrl;
        this.minimumIdle = minimumIdle;
        this.maximumPoolSize = maximumPoolSize;
        this.autoCommit = autoCommit;
        this.idleTimeout = idleTimeout;
        this.poolName = poolName;
        // The Integer argument is unboxed and widened to long, so values are capped at
        // Integer.MAX_VALUE.
        this.maxLifetime = maxLifetime;
        this.connectionTimeout = connectionTimeout;
        this.key = key;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public Integer getMinimumIdle() {
        return minimumIdle;
    }

    public Integer getMaximumPoolSize() {
        return maximumPoolSize;
    }

    public Boolean getAutoCommit() {
        return autoCommit;
    }

    /**
     * Boxes the primitive field, so this never returns null.
     */
    public Long getIdleTimeout() {
        return idleTimeout;
    }

    public String getPoolName() {
        return poolName;
    }

    public long getMaxLifetime() {
        return maxLifetime;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public String getKey() {
        return key;
    }

    public DataSourceConfiguration setUsername(String username) {
        this.username = username;
        return this;
    }

    public DataSourceConfiguration setPassword(String password) {
        this.password = password;
        return this;
    }

    public DataSourceConfiguration setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
        return this;
    }

    public DataSourceConfiguration setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
        return this;
    }

    public DataSourceConfiguration setMinimumIdle(Integer minimumIdle) {
        this.minimumIdle = minimumIdle;
        return this;
    }

    public DataSourceConfiguration setMaximumPoolSize(Integer maximumPoolSize) {
        this.maximumPoolSize = maximumPoolSize;
        return this;
    }

    public DataSourceConfiguration setAutoCommit(Boolean autoCommit) {
        this.autoCommit = autoCommit;
        return this;
    }

    /**
     * Unboxing a null argument throws NullPointerException.
     */
    public DataSourceConfiguration setIdleTimeout(Long idleTimeout) {
        this.idleTimeout = idleTimeout;
        return this;
    }

    public DataSourceConfiguration setPoolName(String poolName) {
        this.poolName = poolName;
        return this;
    }

    /**
     * Takes Integer, so no value above Integer.MAX_VALUE can be set through this setter.
     */
    public DataSourceConfiguration setMaxLifetime(Integer maxLifetime) {
        this.maxLifetime = maxLifetime;
        return this;
    }

    /**
     * Same Integer limit and null unboxing rule as setMaxLifetime.
     */
    public DataSourceConfiguration setConnectionTimeout(Integer connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        return this;
    }

    public DataSourceConfiguration setKey(String key) {
        this.key = key;
        return this;
    }
}
