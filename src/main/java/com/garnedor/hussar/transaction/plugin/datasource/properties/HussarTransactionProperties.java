/*
 * Binds settings under the hussar.transaction prefix; its one flag, sqlserverIsolation, is on
 * unless configuration sets it to false.
 */
package com.garnedor.hussar.transaction.plugin.datasource.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 事务模块配置
 */
@ConfigurationProperties(prefix = "hussar.transaction")
public class HussarTransactionProperties {

    /**
     * 查询赋值sqlserver隔离级别
     */
    private boolean sqlserverIsolation = true;

    public boolean isSqlserverIsolation() {
        return sqlserverIsolation;
    }

    public void setSqlserverIsolation(boolean sqlserverIsolation) {
        this.sqlserverIsolation = sqlserverIsolation;
    }


}
