package com.garnedor.hussar.transaction.plugin.datasource.utils;

import com.alibaba.druid.pool.DruidDataSource;
import com.baomidou.dynamic.datasource.ds.ItemDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.transaction.support.DefaultTransactionDefinition;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

class TransactionUtilsTest {

    private static final String SQLSERVER_URL = "jdbc:sqlserver://localhost:1433;databaseName=hussar";

    private final DataSource h2 = new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).generateUniqueName(true).build();

    private final DataSource sqlserver = new ItemDataSource(h2, SQLSERVER_URL, "com.microsoft.sqlserver.jdbc.SQLServerDriver");

    @Test
    void inspectsItemAndDruidDataSources() {
        DruidDataSource druid = new DruidDataSource();
        druid.setUrl("jdbc:h2:mem:druid");
        druid.setDriverClassName("org.h2.Driver");
        assertThat(TransactionUtils.getUrlByDatasource(sqlserver)).isEqualTo(SQLSERVER_URL);
        assertThat(TransactionUtils.getDriverNameByDatasource(sqlserver)).isEqualTo("com.microsoft.sqlserver.jdbc.SQLServerDriver");
        assertThat(TransactionUtils.getUrlByDatasource(druid)).isEqualTo("jdbc:h2:mem:druid");
        assertThat(TransactionUtils.getDriverNameByDatasource(druid)).isEqualTo("org.h2.Driver");
        assertThat(TransactionUtils.getUrlByDatasource(h2)).isNull();
        assertThat(TransactionUtils.getDriverNameByDatasource(null)).isNull();
        assertThat(TransactionUtils.isSqlserver(sqlserver)).isTrue();
        assertThat(TransactionUtils.isSqlserver(druid)).isFalse();
        assertThat(TransactionUtils.isSqlserver(null)).isFalse();
    }

    @Test
    void appliesIsolationLevel() throws SQLException {
        DefaultTransactionDefinition definition = new DefaultTransactionDefinition();
        try (Connection con = sqlserver.getConnection()) {
            assertThat(TransactionUtils.prepareConnectionForTransaction(sqlserver, con, definition)).isEqualTo(Connection.TRANSACTION_READ_COMMITTED);
            assertThat(con.getTransactionIsolation()).isEqualTo(Connection.TRANSACTION_READ_UNCOMMITTED);
        }
        try (Connection con = h2.getConnection()) {
            assertThat(TransactionUtils.prepareConnectionForTransaction(h2, con, definition)).isNull();
            assertThat(TransactionUtils.prepareConnectionForTransaction(h2, con, null)).isNull();
            definition.setIsolationLevel(Connection.TRANSACTION_SERIALIZABLE);
            assertThat(TransactionUtils.prepareConnectionForTransaction(h2, con, definition)).isEqualTo(Connection.TRANSACTION_READ_COMMITTED);
            assertThat(con.getTransactionIsolation()).isEqualTo(Connection.TRANSACTION_SERIALIZABLE);
        }
    }

    @Test
    void setsReadOnlyAndThrowsOnlyTimeouts() throws SQLException {
        DefaultTransactionDefinition definition = new DefaultTransactionDefinition();
        definition.setReadOnly(true);
        Connection con = mock(Connection.class);
        doNothing().doThrow(new IllegalStateException(new SQLTimeoutException()))
                .doThrow(new SQLException("read-only not supported")).when(con).setReadOnly(true);
        TransactionUtils.prepareConnectionForTransaction(h2, con, definition);
        assertThatThrownBy(() -> TransactionUtils.prepareConnectionForTransaction(h2, con, definition))
                .hasCauseInstanceOf(SQLTimeoutException.class);
        TransactionUtils.prepareConnectionForTransaction(h2, con, definition);
        verify(con, times(3)).setReadOnly(true);
    }
}
