package com.baomidou.dynamic.datasource.ds;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * 替身：代替 dynamic-datasource 的 ItemDataSource，包装一个真实数据源（连接取自它），并带有URL与驱动类名
 */
public class ItemDataSource extends DelegatingDataSource {

    private final String url;

    private final String driverClassName;

    public ItemDataSource(DataSource dataSource, String url, String driverClassName) {
        super(dataSource);
        this.url = url;
        this.driverClassName = driverClassName;
    }

    public String getUrl() {
        return url;
    }

    public String getDriverClassName() {
        return driverClassName;
    }
}
