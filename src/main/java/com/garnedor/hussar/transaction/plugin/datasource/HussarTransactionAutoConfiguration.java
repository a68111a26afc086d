/*
 * Registers a HussarDataSourceTransactionManager built on the application's DataSource and
 * configured by HussarTransactionProperties.
 */
package com.garnedor.hussar.transaction.plugin.datasource;

import com.garnedor.hussar.transaction.plugin.datasource.properties.HussarTransactionProperties;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * 事务模块自动配置
 */
@AutoConfiguration(after = DataSourceAutoConfiguration.class, before = DataSourceTransactionManagerAutoConfiguration.class)
@EnableConfigurationProperties(HussarTransactionProperties.class)
public class HussarTransactionAutoConfiguration {

    /**
     * 以应用的数据源构建Hussar事务管理器
     */
    @Bean
    public HussarDataSourceTransactionManager transactionManager(DataSource dataSource, HussarTransactionProperties properties) {
        // The ordering puts this after DataSourceAutoConfiguration, so a DataSource bean already
        // exists. It also puts it before DataSourceTransactionManagerAutoConfiguration, whose own
        // manager is only created when no TransactionManager bean is present, so Boot's manager
        // backs off and this one is used.
        return new HussarDataSourceTransactionManager(dataSource, properties);
    }
}
