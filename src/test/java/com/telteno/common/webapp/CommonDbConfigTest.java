/*
 * Builds a Spring context from CommonDbConfig with a small connection pool on the test database.
 * It checks that a @Transactional method throwing a checked exception leaves no row behind.
 * Spring's default rolls back only on unchecked exceptions, so the test expects CommonDbConfig to
 * configure rollback for checked ones too.
 */
package com.telteno.common.webapp;

import com.telteno.common.db.TestDb;

import java.io.IOException;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.transaction.annotation.Transactional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class CommonDbConfigTest {
    @Configuration
    @Import(CommonDbConfig.class)
    static class DbConfig {
        /**
         * destroyMethod closes the pool together with the context, which the try-with-resources in
         * the test ends.
         */
        @Bean(destroyMethod = "close")
        public DataSource dataSource() {
            return CommonDbConfig.createDbConnectionPool(TestDb.URL, null, null, 1, 2, 60000);
        }

        @Bean
        public Inserter inserter(JdbcOperations jdbcOperations) {
            return new Inserter(jdbcOperations);
        }
    }

    static class Inserter {
        private final JdbcOperations jdbcOperations;

        Inserter(JdbcOperations jdbcOperations) {
            this.jdbcOperations = jdbcOperations;
        }

        @Transactional
        public void insertAndFail() throws IOException {
            jdbcOperations.update("INSERT INTO tx_test (id) VALUES (1)");
            // Thrown after the insert, so only a rollback can remove the row.
            throw new IOException("Checked failure after the insert.");
        }
    }

    @Test
    void checkedExceptionRollsBackTransaction() {
        // Resets the database and closes that connection at once; the pooled data source opens its
        // own connections.
        TestDb.freshDb().close();
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(DbConfig.class)) {
            JdbcOperations jdbcOperations = context.getBean(JdbcOperations.class);
            // InnoDB matters because a non-transactional MySQL engine would keep the row whether
            // or not a rollback happens.
            jdbcOperations.execute("CREATE TABLE tx_test (id INT PRIMARY KEY) ENGINE=InnoDB");
            assertThrows(IOException.class, () -> context.getBean(Inserter.class).insertAndFail());
            // A count of 0 proves the insert was undone, not merely that the exception propagated.
            assertEquals(0, jdbcOperations.queryForObject("SELECT COUNT(*) FROM tx_test", Integer.class));
        }
    }
}
