/*
 * Boots the example application and checks that transactions use the auto-configured Hussar
 * manager. It then runs the example twice, once with the isolation flag at its default and once
 * with it off, and checks the printed lines.
 */
package com.garnedor.hussar.transaction.plugin.datasource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.transaction.support.TransactionTemplate;

import static org.assertj.core.api.Assertions.assertThat;

@ExtendWith(OutputCaptureExtension.class)
class HussarTransactionAutoConfigurationTest {

    @Test
    void runsTransactionsThroughHussarManager(CapturedOutput output) {
        try (ConfigurableApplicationContext context = SpringApplication.run(HussarTransactionExample.class)) {
            assertThat(context.getBean(TransactionTemplate.class).getTransactionManager()).isInstanceOf(HussarDataSourceTransactionManager.class);
        }
        // CapturedOutput accumulates across both runs. The later check can still tell them apart
        // because "READ UNCOMMITTED" does not contain "READ COMMITTED". "rows: [committed]" shows
        // that the second insert was rolled back.
        HussarTransactionExample.main(new String[0]);
        assertThat(output).contains("isolation: READ UNCOMMITTED", "rows: [committed]");
        HussarTransactionExample.main(new String[] {"--hussar.transaction.sqlserver-isolation=false"});
        assertThat(output).contains("isolation: READ COMMITTED");
    }
}
