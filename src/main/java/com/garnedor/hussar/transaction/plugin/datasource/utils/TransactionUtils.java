/*
 * Prepares a JDBC connection for a transaction by applying read-only and isolation settings, and
 * works out whether a data source is SQL Server from its URL and driver class. The read-only and
 * isolation logic is in prepareConnectionForTransaction. Database detection reads those two values
 * from the pool and passes them to Druid's type lookup.
 */
package com.garnedor.hussar.transaction.plugin.datasource.utils;

import com.alibaba.druid.DbType;
import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.util.JdbcUtils;
import com.baomidou.dynamic.datasource.ds.ItemDataSource;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.lang.Nullable;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.util.Assert;

/**
 * 事务工具类
 */
public class TransactionUtils {
    private static final Log logger = LogFactory.getLog(TransactionUtils.class);


    /**
     * Returns the connection's previous isolation level only when it was changed, so it can be
     * restored later; otherwise returns null.
     */
    public static Integer prepareConnectionForTransaction(DataSource dataSource, Connection con,
                                                          @Nullable TransactionDefinition definition) throws SQLException {

        Assert.notNull(con, "No Connection specified");

        // 根据需要应用只读隔离级别。此调用的开销是最小的，因此没有必要优化的情况是否实际应用了。
        boolean debugEnabled = logger.isDebugEnabled();
        if (definition != null && definition.isReadOnly()) {
            try {
                if (debugEnabled) {
                    logger.debug("Setting JDBC Connection [" + con + "] read-only");
                }
                con.setReadOnly(true);
            }
            catch (SQLException | RuntimeException ex) {
                // Walks the whole cause chain. Any exception whose class simple name contains
                // "Timeout" rethrows the original exception. Any other failure is only logged, and
                // the transaction goes on without the read-only flag.
                Throwable exToCheck = ex;
                while (exToCheck != null) {
                    if (exToCheck.getClass().getSimpleName().contains("Timeout")) {
                        // 不尝试忽略超时异常，以避免长时间超时的故障难以重试，或者事务的提交没有结果。
                        throw ex;
                    }
                    exToCheck = exToCheck.getCause();
                }
                // 连接不支持只读标志?把它和其他标志混为一谈…
                logger.debug("Could not set JDBC Connection read-only", ex);
            }
        }

        // 如果请求，应用任何隔离级别。
        // 仅当显式指定非默认隔离级别时才会应用。
        Integer previousIsolationLevel = null;
        // With no definition the isolation step is skipped and null is returned, even if a
        // read-only flag was set above.
        if (HussarUtils.isEmpty(definition)) {
            return previousIsolationLevel;
        }

        //如果是sqlserver数据库且事务隔离没有指定 默认读未提交
        boolean sqlserver = isSqlserver(dataSource);
        int adapterIsolation = definition.getIsolationLevel();
        // On SQL Server an unspecified level is replaced. For example, ISOLATION_DEFAULT (-1)
        // becomes ISOLATION_READ_UNCOMMITTED (1), so the connection is then switched below.
        if(sqlserver && definition.getIsolationLevel() == TransactionDefinition.ISOLATION_DEFAULT) {
            adapterIsolation = TransactionDefinition.ISOLATION_READ_UNCOMMITTED;
        }

        if (adapterIsolation != TransactionDefinition.ISOLATION_DEFAULT) {
            if (debugEnabled) {
                logger.debug("Changing isolation level of JDBC Connection [" + con + "] to " + definition.getIsolationLevel());
            }
            int currentIsolation = con.getTransactionIsolation();
            // Example: the connection is at READ_COMMITTED (2) and the target is 1. The method
            // records 2, sets 1 and returns 2. Equal levels leave the connection untouched and
            // return null.
            if (currentIsolation != adapterIsolation) {
                previousIsolationLevel = currentIsolation;
                con.setTransactionIsolation(adapterIsolation);
            }
        }
        return previousIsolationLevel;
    }


    /**
     * Reads the URL only from dynamic-datasource ItemDataSource or Druid pools; any other
     * DataSource type yields null.
     */
    public static String getUrlByDatasource(DataSource dataSource) {
        if (HussarUtils.isEmpty(dataSource)) {
            return null;
        }
        if (dataSource instanceof ItemDataSource itemDataSource) {
            return itemDataSource.getUrl();
        }
        if (dataSource instanceof DruidDataSource druidDataSource) {
            return druidDataSource.getUrl();
        }
        return null;
    }


    /**
     * Returns the driver class name, with the same type support and null results as
     * getUrlByDatasource.
     */
    public static String getDriverNameByDatasource(DataSource dataSource) {
        if (HussarUtils.isEmpty(dataSource)) {
            return null;
        }
        if (dataSource instanceof ItemDataSource itemDataSource) {
            return itemDataSource.getDriverClassName();
        }
        if (dataSource instanceof DruidDataSource druidDataSource) {
            return druidDataSource.getDriverClassName();
        }
        return null;
    }


    public static boolean isSqlserver(DataSource dataSource) {
        if (HussarUtils.isEmpty(dataSource)) {
            return false;
        }

        String driverNameByDatasource = getDriverNameByDatasource(dataSource);
        String urlByDatasource = getUrlByDatasource(dataSource);

        DbType dbType = JdbcUtils.getDbTypeRaw(urlByDatasource, driverNameByDatasource);

        // A type that cannot be resolved counts as not SQL Server.
        return !HussarUtils.isEmpty(dbType) && dbType.equals(DbType.sqlserver);
    }

}
