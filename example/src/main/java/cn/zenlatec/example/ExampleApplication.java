/*
 * Starts a Spring Boot context over cn.zenlatec and, for each command-line argument, stores it in
 * site, which SiteAsp returns as the table base. It then prints the database named by an
 * @MultipleSite call and by a plain call that Java evaluates right after it.
 */
package cn.zenlatec.example;

import cn.zenlatec.aop.MultipleSite;
import cn.zenlatec.aop.asp.MultipleSiteAsp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * @description: 示例应用 对命令行给出的每个站点, 打印 @MultipleSite 调用和其后普通调用所用的数据库
 */
@SpringBootApplication(scanBasePackages = "cn.zenlatec")
public class ExampleApplication {

    /**
     * Set by main before each pair of calls and read by SiteAsp.tableBase, so the chosen site
     * follows the argument being printed.
     */
    static String site;

    public static void main(String[] args) {
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
            Sites sites = context.getBean(Sites.class);
            for (String arg : args) {
                site = arg;
                System.out.println(arg + ": @MultipleSite -> " + sites.site() + ", plain -> " + sites.plain());
            }
        }
    }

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
            return plain();
        }

        public String plain() {
            return jdbcTemplate.queryForObject("SELECT DATABASE()", String.class);
        }
    }
}
