/*
 * Switches the current thread's data source key around each call to a method or class marked with
 * MultipleSite. The before advice takes the key from tableBase, passes it through
 * LocalDataSource.validTableBase, stores it in DataSourceHolder and pushes it onto a per-thread
 * stack. The after advice pops that entry and restores the key of the enclosing marked call.
 * tableBase is the public hook for choosing the key.
 */
package cn.zenlatec.aop.asp;

import cn.zenlatec.config.LocalDataSource;
import cn.zenlatec.exception.DataSourceNullPointException;
import cn.zenlatec.holder.DataSourceHolder;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;

import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Aspect
public abstract class MultipleSiteAsp {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 当前线程中尚未返回的注解调用所用的站点KEY, 最内层在顶部
     */
    private static final ThreadLocal<Deque<String>> SITE_KEYS = ThreadLocal.withInitial(ArrayDeque::new);

    @Autowired
    private LocalDataSource localDataSource;

    @Before(value = "@annotation(cn.zenlatec.aop.MultipleSite) || @within(cn.zenlatec.aop.MultipleSite)")
   private void before() {
        // Fails with DataSourceNullPointException before anything is pushed when no pools exist.
        DataSourceHolder.setDataSource(getTableBase());
        // Pushes the value read back from the holder, so the stack mirrors exactly what routing
        // will see.
        SITE_KEYS.get().push(DataSourceHolder.getDataSource());
    }

   @After(value = "@annotation(cn.zenlatec.aop.MultipleSite) || @within(cn.zenlatec.aop.MultipleSite)")
   private void after() {
        // Runs after both return and throw, and restores the key of the enclosing annotated call,
        // or "siteMaster" when there is none.
        SITE_KEYS.get().pop();
        DataSourceHolder.setDataSource(Objects.requireNonNullElse(SITE_KEYS.get().peek(), "siteMaster"));
    }


    private String getTableBase() {
        // An empty pool map means no key could route anywhere, so it stops here.
        if (this.localDataSource.getDataSourceMap().isEmpty()) {
            this.logger.error(" connection pool error ===> 连接池为空");
            throw new DataSourceNullPointException("无可用链接池");
        }
        return localDataSource.validTableBase(this.tableBase());
    }


    /**
     * @description: 返回当前用户 站点database 值
     * @return: java.lang.String
     */
    public String tableBase() {
        // Returns LocalDataSource's default key unless a subclass overrides this method.
        return localDataSource.defaultTableBase();
    }

}
