/*
 * Tests TransactionUtils' static helpers: reading the URL and driver name from ItemDataSource and
 * Druid sources, detecting SQL Server, and preparing a connection's isolation level and read-only
 * flag.
 */
package com.garnedor.hussar.transaction.plugin.datasource.utils;

import com.alibaba.druid.pool.DruidDataSource;
import com.baomidou.dynamic.datasource.ds.ItemDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.transaction.support.DefaultTransactionDefinition;

import static com.garnedor.hussar.transaction.plugin.datasource.utils.TransactionUtils.*;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.*;

class TransactionUtilsTest {

    private final DataSource h2 = new DriverManagerDataSource("jdbc:h2:mem:");

    /**
     * Wraps the H2 source under a SQL Server URL, so detection treats it as SQL Server while
     * connections stay on H2.
     */
    private final DataSource sqlserver = new ItemDataSource(h2, "jdbc:sqlserver://localhost", "sqlserver.Driver");

    @Test
    void inspectsItemAndDruidDataSources() {
        DruidDataSource druid = new DruidDataSource();
        druid.setUrl("jdbc:h2:mem:");
        druid.setDriverClassName("org.h2.Driver");
        assertThat(getUrlByDatasource(sqlserver)).isEqualTo("jdbc:sqlserver://localhost");
        assertThat(getDriverNameByDatasource(sqlserver)).isEqualTo("sqlserver.Driver");
        assertThat(getUrlByDatasource(druid)).isEqualTo("jdbc:h2:mem:");
        assertThat(getDriverNameByDatasource(druid)).isEqualTo("org.h2.Driver");
        // A plain data source of neither kind is expected to give null, and so is a null one.
        assertThat(getUrlByDatasource(h2)).isNull();
        assertThat(getDriverNameByDatasource(null)).isNull();
        assertThat(isSqlserver(sqlserver)).isTrue();
        assertThat(isSqlserver(druid)).isFalse();
        assertThat(isSqlserver(null)).isFalse();
    }

    @Test
    void appliesIsolationLevel() throws SQLException {
        DefaultTransactionDefinition definition = new DefaultTransactionDefinition();
        try (Connection con = h2.getConnection()) {
            // The expectations read the return value as the previous isolation level, or null when
            // nothing changed. A non-SQL Server source with a default definition leaves the level
            // alone, and so does a null definition.
            assertThat(prepareConnectionForTransaction(h2, con, definition)).isNull();
            assertThat(prepareConnectionForTransaction(sqlserver, con, null)).isNull();
            // For SQL Server with no explicit level, the H2 default READ COMMITTED is returned and
            // READ UNCOMMITTED is set. The same connection carries that level into the next step.
            assertThat(prepareConnectionForTransaction(sqlserver, con, definition)).isEqualTo(Connection.TRANSACTION_READ_COMMITTED);
            assertThat(con.getTransactionIsolation()).isEqualTo(Connection.TRANSACTION_READ_UNCOMMITTED);
            definition.setIsolationLevel(Connection.TRANSACTION_SERIALIZABLE);
            // An explicit level applies even to non-SQL Server sources, and the returned READ
            // UNCOMMITTED is the level left by the step above.
            assertThat(prepareConnectionForTransaction(h2, con, definition)).isEqualTo(Connection.TRANSACTION_READ_UNCOMMITTED);
            assertThat(con.getTransactionIsolation()).isEqualTo(Connection.TRANSACTION_SERIALIZABLE);
        }
    }

    @Test
    void setsReadOnlyAndThrowsOnlyTimeouts() throws SQLException {
        DefaultTransactionDefinition definition = new DefaultTransactionDefinition();
        definition.setReadOnly(true);
        Connection con = mock(Connection.class);
        // The first call succeeds, the second throws an unchecked exception whose cause is a
        // timeout, and the third throws a plain SQLException. The test expects only the second to
        // escape, while the third returns normally.
        doNothing().doThrow(new IllegalStateException(new SQLTimeoutException()))
                .doThrow(new SQLException()).when(con).setReadOnly(true);
        prepareConnectionForTransaction(h2, con, definition);
        assertThatThrownBy(() -> prepareConnectionForTransaction(h2, con, definition))
                .hasCauseInstanceOf(SQLTimeoutException.class);
        prepareConnectionForTransaction(h2, con, definition);
        // All three calls reached setReadOnly, so the earlier failure did not stop later
        // preparation.
        verify(con, times(3)).setReadOnly(true);
    }
}
