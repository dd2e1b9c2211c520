/*
 * Starts the test application against a local database server, with one pool per given key. It
 * checks site routing, default fallback, the startup lookup, pool settings and the TableDDLService
 * handoff. Each key gets its own database named by the lowercased key, so SELECT DATABASE() shows
 * which pool served a call. Contexts are closed by try-with-resources so their pools stop between
 * tests.
 */
package cn.zenlatec;

import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.zenlatec.config.DynamicDataSource;
import cn.zenlatec.config.LocalDataSource;
import cn.zenlatec.exception.DataSourceNullPointException;
import cn.zenlatec.exception.InfoException;
import cn.zenlatec.exception.RegisterException;

import com.zaxxer.hikari.HikariDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * @description: 多站点数据源测试, 连接本机 MariaDB (127.0.0.1:3306, root, 空密码)
 */
class MultipleSiteTest {

    @Test
    void annotatedCallRunsOnItsSiteAndOtherCallsOnMaster() {
        // site_b is marked default but site_a is requested, so only the annotated calls should
        // read site_a; every plain() between them must read sitemaster.
        try (ConfigurableApplicationContext context = start("site_b", "siteMaster", "site_a", "site_b")) {
            SiteApplication.Sites sites = context.getBean(SiteApplication.Sites.class);
            SiteApplication.site = "site_a";
            assertEquals("sitemaster", sites.plain());
            assertEquals("site_a", sites.site());
            assertEquals("sitemaster", sites.plain());
            // fail throws inside the annotated call, and the plain() after it shows the site did
            // not stay set past the exception.
            assertThrows(IllegalStateException.class, sites::fail);
            assertEquals("sitemaster", sites.plain());
            // NestedSites is annotated at class level and calls site() before plain(), so site_a
            // here means the inner call's end did not reset the outer site.
            assertEquals("site_a", context.getBean(SiteApplication.NestedSites.class).nested());
            assertEquals("sitemaster", sites.plain());
        }
    }

    @Test
    void unknownSiteRunsOnDefaultThenOnMaster() {
        // nosuch matches no key, so the annotated call is expected on the marked default site_b,
        // and on siteMaster when none is marked.
        SiteApplication.site = "nosuch";
        try (ConfigurableApplicationContext context = start("site_b", "siteMaster", "site_a", "site_b")) {
            assertEquals("site_b", context.getBean(SiteApplication.Sites.class).site());
        }
        try (ConfigurableApplicationContext context = start(null, "siteMaster", "site_a")) {
            assertEquals("sitemaster", context.getBean(SiteApplication.Sites.class).site());
        }
    }

    @Test
    void noPoolsRefuseAnnotatedCallBeforeItRuns() {
        try (ConfigurableApplicationContext context = start(null)) {
            // DataSourceNullPointException rather than the body's IllegalStateException shows the
            // call is refused before fail runs.
            assertThrows(DataSourceNullPointException.class, context.getBean(SiteApplication.Sites.class)::fail);
        }
    }

    @Test
    void newDynamicDataSourceRefusesOnlyItsFirstLookup() {
        try (ConfigurableApplicationContext context = start(null, "siteMaster")) {
            DynamicDataSource dataSource = new DynamicDataSource();
            dataSource.setTargetDataSources(new HashMap<>(context.getBean(LocalDataSource.class).getDataSourceMap()));
            dataSource.afterPropertiesSet();
            // Only the first getConnection should throw InfoException; the next, made by
            // JdbcTemplate, must reach sitemaster.
            assertThrows(InfoException.class, dataSource::getConnection);
            assertEquals("sitemaster", new JdbcTemplate(dataSource).queryForObject("SELECT DATABASE()", String.class));
        }
    }

    @Test
    void poolTakesItsSettingsAndUnreachablePoolStopsStart() {
        try (ConfigurableApplicationContext context = start(null, "site_a")) {
            HikariDataSource pool = (HikariDataSource) context.getBean(LocalDataSource.class).getDataSourceMap().get("site_a");
            assertEquals("site_a", pool.getPoolName());
            assertEquals(2, pool.getMaximumPoolSize());
        }
        // Only key, username and URL are set here; the pool must still come up with minimum idle
        // below its maximum size.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(SiteApplication.class).properties(
                "multiple-site.data-sources[0].key=defaults", "multiple-site.data-sources[0].username=root",
                "multiple-site.data-sources[0].jdbc-url=jdbc:mysql://127.0.0.1:3306/sitemaster").run()) {
            HikariDataSource pool = (HikariDataSource) context.getBean(LocalDataSource.class).getDataSourceMap().get("defaults");
            assertTrue(pool.getMinimumIdle() < pool.getMaximumPoolSize());
        }
        // The unreachable pool uses port 1, so start fails and the root cause must be a
        // RegisterException naming it.
        assertThatThrownBy(() -> start(null, "siteMaster", "unreachable"))
                .rootCause().isInstanceOf(RegisterException.class).hasMessageContaining("unreachable");
    }

    @Test
    void tableDDLServiceGetsEachPoolWithItsSitesThenUpdates() {
        try (ConfigurableApplicationContext context = start(null, "siteMaster", "site_a")) {
            Map<List<String>, DataSource> expected = new HashMap<>();
            context.getBean(LocalDataSource.class).getDataSourceMap().forEach((key, pool) -> expected.put(List.of(key), pool));
            SiteApplication.TableDDL tableDDL = context.getBean(SiteApplication.TableDDL.class);
            assertEquals(expected, tableDDL.handed);
            // Both pools must have been handed before updateTable recorded the map size.
            assertEquals(2, tableDDL.handedBeforeUpdate);
        }
    }

    /**
     * @description: 每个KEY一个连接池, 数据库为KEY的小写; unreachable 指向无人监听的端口
     */
    private static ConfigurableApplicationContext start(String defaultSite, String... keys) {
        List<String> properties = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            String pool = "multiple-site.data-sources[" + i + "].";
            String port = keys[i].equals("unreachable") ? "1" : "3306";
            // default is true only for the key equal to defaultSite, so a null defaultSite marks
            // no pool.
            properties.addAll(List.of(pool + "key=" + keys[i], pool + "username=root", pool + "pool-name=" + keys[i],
                    pool + "minimum-idle=1", pool + "maximum-pool-size=2", pool + "default=" + keys[i].equals(defaultSite),
                    pool + "jdbc-url=jdbc:mysql://127.0.0.1:" + port + "/" + keys[i].toLowerCase() + "?createDatabaseIfNotExist=true"));
        }
        return new SpringApplicationBuilder(SiteApplication.class).properties(properties.toArray(String[]::new)).run();
    }
}
