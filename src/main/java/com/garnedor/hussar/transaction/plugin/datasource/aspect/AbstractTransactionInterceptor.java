/*
 * Abstract interceptor base whose nested TransactionInfo is an immutable holder for one
 * TransactionStatus, which the Hussar manager's commit and rollback unwrap.
 */
package com.garnedor.hussar.transaction.plugin.datasource.aspect;

import org.springframework.transaction.TransactionStatus;

/**
 * 事务拦截器
 */
public abstract class AbstractTransactionInterceptor {

    /**
     * 事务信息，持有其所表示的事务状态
     */
    public static class TransactionInfo {

        private final TransactionStatus transactionStatus;

        public TransactionInfo(TransactionStatus transactionStatus) {
            this.transactionStatus = transactionStatus;
        }

        public TransactionStatus getTransactionStatus() {
            return transactionStatus;
        }
    }
}
