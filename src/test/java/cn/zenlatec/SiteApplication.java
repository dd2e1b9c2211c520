/*
 * Test application scanned from cn.zenlatec, whose SiteAsp returns the static site as the table
 * base. Sites reports the current database from plain, annotated and throwing calls. NestedSites
 * wraps annotated calls in a class-level @MultipleSite, and TableDDL records what LocalDataSource
 * hands it.
 */
package cn.zenlatec;

import cn.zenlatec.aop.MultipleSite;
import cn.zenlatec.aop.asp.MultipleSiteAsp;
import cn.zenlatec.service.TableDDLService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * @description: 测试用应用 扫描 cn.zenlatec, 当前站点取自 site
 */
@SpringBootApplication
class SiteApplication {

    /**
     * Static and shared by every test, so each test sets it before the calls that read it.
     */
    static String site;

    @Component
    static class SiteAsp extends MultipleSiteAsp {
        @Override
        public String tableBase() {
            return site;
        }
    }

    @Component
    static class Sites {
        @Autowired
        private JdbcTemplate jdbcTemplate;

        @MultipleSite
        public String site() {
            // A self-call, so it reaches this object directly and not through any Spring proxy
            // around Sites.
            return plain();
        }

        @MultipleSite
        public String fail() {
            throw new IllegalStateException("ran");
        }

        public String plain() {
            return jdbcTemplate.queryForObject("SELECT DATABASE()", String.class);
        }
    }

    @Component
    @MultipleSite
    static class NestedSites {
        @Autowired
        private Sites sites;

        public String nested() {
            sites.site();
            return sites.plain();
        }
    }

    @Component
    static class TableDDL implements TableDDLService {
        final Map<List<String>, DataSource> handed = new HashMap<>();
        int handedBeforeUpdate;

        @Override
        public void initDBData(DataSource dataSource, List<String> siteList) {
            // Keyed by site list, so two pools handed the same list keep only the last.
            handed.put(siteList, dataSource);
        }

        @Override
        public void updateTable() {
            handedBeforeUpdate = handed.size();
        }
    }
}
