/*
 * Declares table updates and per-site data setup on a supplied DataSource.
 */
package cn.zenlatec.service;

import java.util.List;

import javax.sql.DataSource;

public interface TableDDLService {


    void updateTable();


    void initDBData(DataSource dataSource, List<String> siteList);

}
