/*
 * Keeps one data source key per thread in a static ThreadLocal; a thread reads only what it set
 * itself, or null.
 */
package cn.zenlatec.holder;

/**
 * @description: 数据源KEY持有类
 * <li> 保存当前线程调用所用的数据源KEY </li>
 **/
public class DataSourceHolder {

    private static final ThreadLocal<String> DATA_SOURCE = new ThreadLocal<>();

    public static void setDataSource(String dataSource) {
        DATA_SOURCE.set(dataSource);
    }

    public static String getDataSource() {
        return DATA_SOURCE.get();
    }
}
