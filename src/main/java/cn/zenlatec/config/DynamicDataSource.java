/*
 * Routes each connection request to the target DataSource whose lookup key matches the thread's
 * current DataSourceHolder value. The first target lookup throws InfoException once and clears a
 * flag. Later lookups that the parent cannot resolve fall back to the "siteMaster" entry.
 */
package cn.zenlatec.config;

import cn.zenlatec.exception.InfoException;
import cn.zenlatec.holder.DataSourceHolder;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * @description: 动态数据源
 * <li> 动态数据源返回类 </li>
 **/
public class DynamicDataSource extends AbstractRoutingDataSource {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Cleared by the first determineTargetDataSource call, so only that call throws.
     */
    private Boolean isInit = true;

    /**
     * @description: 获取数据源KEY
     * @return: java.lang.Object
     */
    @Override
    protected Object determineCurrentLookupKey() {
        return DataSourceHolder.getDataSource();
    }


    /**
     * @description: 获取数据源
     * @return: javax.sql.DataSource
     */
    @Override
    protected DataSource determineTargetDataSource() {

        if (this.isInit) {
            isInit = false;
            logger.warn("因为选择了动态多数据源模式,初始化时无法确定默认数据源，成功启动后忽略该信息");
            throw new InfoException("因为选择了动态多数据源模式,初始化时无法确定默认数据源，成功启动后忽略该信息");
        }

        try {
            return super.determineTargetDataSource();
        } catch (Exception e) {
            return getResolvedDataSources().get("siteMaster");
        }
    }
}
