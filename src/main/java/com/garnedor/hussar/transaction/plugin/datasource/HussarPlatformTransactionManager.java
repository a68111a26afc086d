package com.garnedor.hussar.transaction.plugin.datasource;

import com.garnedor.hussar.transaction.plugin.datasource.aspect.AbstractTransactionInterceptor;

import org.springframework.lang.Nullable;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;

/**
 * <p>
 * Hussar事务管理器
 * </p>
 *
 */
public interface HussarPlatformTransactionManager extends PlatformTransactionManager {

    /**
     *
     * 返回当前活动事务或创建新事务
     *
     * @param definition 事务定义
     * @return 事务状态
     * @throws TransactionException 获取交易所造成的错误
     */
    TransactionStatus getTransaction(@Nullable TransactionDefinition definition) throws TransactionException;

    /**
     * 提交对象所表示的事务 {@link com.garnedor.hussar.transaction.plugin.datasource.aspect.AbstractTransactionInterceptor.TransactionInfo}
     *
     * @throws TransactionException 在提交错误时
     */
    void commit(AbstractTransactionInterceptor.TransactionInfo txInfo) throws TransactionException;

    /**
     * 提交给定的事务，对其事务状态进行明确的决策。
     *
     * @param status 指定的交易
     * @throws TransactionException 在提交错误时
     */
    void commit(TransactionStatus status) throws TransactionException;

    /**
     * 回滚对象所表示的事务 {@link com.garnedor.hussar.transaction.plugin.datasource.aspect.AbstractTransactionInterceptor.TransactionInfo}
     *
     *
     * @throws TransactionException 在回滚错误的情况下
     */
    void rollback(AbstractTransactionInterceptor.TransactionInfo txInfo) throws TransactionException;

    /**
     * 执行给定事务的回滚。
     * @param status 当前事务
     * @throws TransactionException 在回滚错误的情况下
     */
    void rollback(TransactionStatus status) throws TransactionException;


}
