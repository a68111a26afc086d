/*
 * Demo application that runs one committed insert and one rolled-back insert through
 * HussarPlatformTransactionManager. It prints the session isolation level and the surviving rows,
 * so a caller can see what the Hussar isolation step did.
 */
package com.garnedor.hussar.transaction.plugin.datasource;

import com.baomidou.dynamic.datasource.ds.ItemDataSource;
import com.garnedor.hussar.transaction.plugin.datasource.aspect.AbstractTransactionInterceptor.TransactionInfo;

import javax.sql.DataSource;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * 示例应用：内存H2充当SQL Server，提交一次、回滚一次
 */
@SpringBootApplication
public class HussarTransactionExample {

    @Bean
    public DataSource dataSource() {
        // The URL and driver name claim SQL Server, while every connection comes from H2. A unique
        // name gives each run its own database, so the create table on a later run does not
        // collide.
        return new ItemDataSource(new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).generateUniqueName(true).build(),
                "jdbc:sqlserver://localhost", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
    }

    public static void main(String[] args) {
        try (ConfigurableApplicationContext context = SpringApplication.run(HussarTransactionExample.class, args)) {
            HussarPlatformTransactionManager manager = context.getBean(HussarPlatformTransactionManager.class);
            JdbcTemplate jdbc = context.getBean(JdbcTemplate.class);
            jdbc.execute("create table item(name varchar(20))");
            // getTransaction binds a connection to this thread, and JdbcTemplate, built on the
            // same DataSource, reuses it. As a result, the insert and the isolation query below
            // run inside this transaction.
            TransactionInfo info = new TransactionInfo(manager.getTransaction(new DefaultTransactionDefinition()));
            jdbc.update("insert into item values ('committed')");
            System.out.println("isolation: " + jdbc.queryForObject(
                    "select isolation_level from information_schema.sessions where session_id = session_id()", String.class));
            manager.commit(info);
            info = new TransactionInfo(manager.getTransaction(new DefaultTransactionDefinition()));
            jdbc.update("insert into item values ('rolled back')");
            manager.rollback(info);
            // Runs after the rollback with no transaction open, so it sees only the committed row.
            System.out.println("rows: " + jdbc.queryForList("select name from item", String.class));
        }
    }
}
