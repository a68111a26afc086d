/*
 * Extends Spring's JDBC transaction manager so Hussar code can commit or roll back through a
 * TransactionInfo holder. When the sqlserver-isolation flag is on, each new transactional
 * connection also gets an extra setup step that depends on the data source. Everything else is
 * inherited Spring behaviour.
 */
package com.garnedor.hussar.transaction.plugin.datasource;

import com.garnedor.hussar.transaction.plugin.datasource.aspect.AbstractTransactionInterceptor;
import com.garnedor.hussar.transaction.plugin.datasource.properties.HussarTransactionProperties;
import com.garnedor.hussar.transaction.plugin.datasource.utils.TransactionUtils;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionDefinition;

/**
 * Hussar数据源事务管理器
 */
public class HussarDataSourceTransactionManager extends DataSourceTransactionManager implements HussarPlatformTransactionManager {

    private final HussarTransactionProperties properties;

    public HussarDataSourceTransactionManager(DataSource dataSource, HussarTransactionProperties properties) {
        super(dataSource);
        this.properties = properties;
    }

    @Override
    public void commit(AbstractTransactionInterceptor.TransactionInfo txInfo) {
        // Only unwraps the held status and calls the inherited commit, so Spring's rollback-only
        // and propagation handling apply unchanged.
        commit(txInfo.getTransactionStatus());
    }

    @Override
    public void rollback(AbstractTransactionInterceptor.TransactionInfo txInfo) {
        rollback(txInfo.getTransactionStatus());
    }

    /**
     * 开启sqlserver隔离级别适配时，按数据源准备事务的新连接
     */
    @Override
    protected void prepareTransactionalConnection(Connection con, TransactionDefinition definition) throws SQLException {
        // Super runs first, so Spring's own read-only handling is finished before TransactionUtils
        // adjusts the same connection, which it judges by this manager's DataSource.
        super.prepareTransactionalConnection(con, definition);
        if (properties.isSqlserverIsolation()) {
            TransactionUtils.prepareConnectionForTransaction(obtainDataSource(), con, definition);
        }
    }
}
