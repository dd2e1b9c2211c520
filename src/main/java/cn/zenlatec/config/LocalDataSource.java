/*
 * Binds the multiple-site.data-sources list in the constructor, builds and starts one Hikari pool
 * per entry and keeps the pools by key. It then exposes a DynamicDataSource bean whose targets are
 * a copy of that map. After all singletons exist, each pool is handed with its key to a
 * TableDDLService bean if one exists, followed by one updateTable call. validTableBase maps a
 * requested key to a registered one or to the default.
 */
package cn.zenlatec.config;

import cn.zenlatec.data.DataSourceConfiguration;
import cn.zenlatec.exception.InfoException;
import cn.zenlatec.exception.RegisterException;
import cn.zenlatec.service.TableDDLService;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * @description: 本地数据源
 * <li> 按 multiple-site.data-sources 配置创建并注册各站点连接池 </li>
 **/
@Component
public class LocalDataSource implements SmartInitializingSingleton {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Filled only from the constructor through register; a repeated key replaces the earlier pool
     * in the map.
     */
    private final Map<String, DataSource> dataSourceMap = new HashMap<>();
    private final ObjectProvider<TableDDLService> tableDDLService;
    /**
     * Stays siteMaster unless an entry is marked default; with several marked, the last one bound
     * wins.
     */
    private String defaultTableBase = "siteMaster";

    public LocalDataSource(Environment environment, ObjectProvider<TableDDLService> tableDDLService) {
        this.tableDDLService = tableDDLService;
        // Runs in the constructor, so every pool exists before the dataSource() bean method copies
        // the map; with no such property the list is empty and no pool is made.
        Binder.get(environment).bind("multiple-site.data-sources", Bindable.listOf(DataSourceConfiguration.class))
                .orElse(List.of()).forEach(this::register);
    }

    /**
     * @description: 创建并启动连接池, 以其KEY注册; 失败时停止启动
     */
    private void register(DataSourceConfiguration configuration) {
        try {
            HikariConfig config = new HikariConfig();
            config.setUsername(configuration.getUsername());
            config.setPassword(configuration.getPassword());
            config.setDriverClassName(configuration.getDriverClassName());
            config.setJdbcUrl(configuration.getJdbcUrl());
            config.setMinimumIdle(configuration.getMinimumIdle());
            config.setMaximumPoolSize(configuration.getMaximumPoolSize());
            config.setAutoCommit(configuration.getAutoCommit());
            config.setIdleTimeout(configuration.getIdleTimeout());
            config.setPoolName(configuration.getPoolName());
            config.setMaxLifetime(configuration.getMaxLifetime());
            config.setConnectionTimeout(configuration.getConnectionTimeout());
            // Building HikariDataSource from a config starts the pool at once, so an unreachable
            // URL fails here and is rethrown as RegisterException naming the key.
            this.dataSourceMap.put(configuration.getKey(), new HikariDataSource(config));
        } catch (RuntimeException e) {
            this.logger.error(" register error ===> 连接池注册失败: {}", configuration.getKey(), e);
            throw new RegisterException("连接池注册失败: " + configuration.getKey());
        }
        if (configuration.getDefault()) {
            this.defaultTableBase = configuration.getKey();
        }
    }

    /**
     * @description: 动态数据源, 以各连接池为目标; 在此用掉启动时必然失败的第一次查找
     * @return: cn.zenlatec.config.DynamicDataSource
     */
    @Bean
    public DynamicDataSource dataSource() {
        DynamicDataSource dynamicDataSource = new DynamicDataSource();
        dynamicDataSource.setTargetDataSources(new HashMap<>(this.dataSourceMap));
        try {
            dynamicDataSource.determineTargetDataSource();
        } catch (InfoException e) {
            // Expected: DynamicDataSource has already logged its startup warning.
        }
        return dynamicDataSource;
    }

    /**
     * @description: 启动后把各连接池及其站点交给应用的 TableDDLService, 再更新表
     */
    @Override
    public void afterSingletonsInstantiated() {
        this.tableDDLService.ifAvailable(service -> {
            // Each pool goes with a one-element list of its own key, and all pools are handed
            // before updateTable runs.
            this.dataSourceMap.forEach((key, dataSource) -> service.initDBData(dataSource, List.of(key)));
            service.updateTable();
        });
    }

    public Map<String, DataSource> getDataSourceMap() {
        return dataSourceMap;
    }

    /**
     * @description: 已注册的站点返回其KEY, 否则返回默认站点
     */
    public String validTableBase(String tableBase) {
        // Example: with pools siteMaster and site_a and none marked default, site_a stays site_a
        // and nosuch becomes siteMaster.
        return this.dataSourceMap.containsKey(tableBase) ? tableBase : defaultTableBase();
    }

    /**
     * @description: 标记为 default 的站点KEY, 没有时为 siteMaster
     */
    public String defaultTableBase() {
        return defaultTableBase;
    }
}
