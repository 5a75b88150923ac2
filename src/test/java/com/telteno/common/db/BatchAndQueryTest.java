/*
 * Exercises the db helper classes against a fresh MariaDB database that holds one item table with
 * an id and a name, created in setUp and closed in tearDown. The first two tests follow batched
 * inserts. One uses a splitting transactional updater that flushes whenever the pending rows reach
 * the chunk size. The other uses a MySQL updater that sends all rows in one statement, and then a
 * query splitter that runs an IN query over a long id list in chunks. The last test reads rows
 * through a routing data source, a key-value row handler, a streaming template and two
 * prefix-aware bean row mappers.
 */
package com.telteno.common.db;

import com.telteno.common.db.batch.JdbcBatchUpdater;
import com.telteno.common.db.batch.JdbcBatchUpdaters;
import com.telteno.common.db.batch.MySqlBatchUpdater;
import com.telteno.common.db.batch.SimpleAffectedRowsHandler;
import com.telteno.common.db.datasource.RoutingDataSource;
import com.telteno.common.db.handler.KeyValueRowCallbackHandler;
import com.telteno.common.db.init.SingleConnectionDataSource;
import com.telteno.common.db.mapper.ClassNamePrefixedBeanPropertyRowMapper;
import com.telteno.common.db.mapper.PrefixedBeanPropertyRowMapper;
import com.telteno.common.db.splitter.NamedParameterQuerySplitter;
import com.telteno.common.db.stream.StreamJdbcTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BatchAndQueryTest {
    private SingleConnectionDataSource ds;
    private JdbcTemplate jdbc;

    @BeforeEach
    void setUp() {
        ds = TestDb.freshDb();
        jdbc = new JdbcTemplate(ds);
        jdbc.execute("CREATE TABLE item (id INT PRIMARY KEY, name VARCHAR(20))");
    }

    @AfterEach
    void tearDown() {
        ds.close();
    }

    @Test
    void splittingUpdaterFlushesEachChunkInItsOwnTransaction() {
        List<Long> totals = new ArrayList<>();
        // The chunk size is 2, so adding rows 1 to 5 flushes after the second and fourth rows. The
        // handler passes a running total of affected rows to totals::add, so the list holds 2 and
        // 4 while row 5 waits as the one pending argument.
        JdbcBatchUpdater updater = JdbcBatchUpdaters.createSplittingTransactionalUpdater(jdbc,
                new TransactionTemplate(new DataSourceTransactionManager(ds)), "INSERT INTO item VALUES (?, ?)", 2,
                new SimpleAffectedRowsHandler(), totals::add);
        for (int i = 1; i <= 5; i++) {
            updater.addArgs(i, "n" + i);
        }
        assertEquals(List.of(2L, 4L), totals);
        assertEquals(1, updater.getArgCount());

        // The explicit flush sends the last pending row and returns 5, and the handler reports 5
        // rather than 1. The reported total therefore accumulates across every chunk.
        assertEquals(5, updater.batchUpdate());
        assertEquals(List.of(2L, 4L, 5L), totals);
        assertEquals(5, jdbc.queryForObject("SELECT COUNT(*) FROM item", Integer.class));
    }

    @Test
    void mySqlBatchUpdaterSendsOneStatementAndSplitterQueriesByHundred() {
        // The :args placeholder takes every queued row at once, so all 250 rows go out in a single
        // statement and batchUpdate returns 250.
        JdbcBatchUpdater updater = new MySqlBatchUpdater(jdbc, "INSERT INTO item (id, name) VALUES :args");
        IntStream.rangeClosed(1, 250).forEach(i -> updater.addArgs(i, "n" + i));
        assertEquals(250, updater.batchUpdate());

        // There are 270 ids: 1 to 250 and then 1 to 20 again, so the list contains duplicates.
        List<Integer> ids = IntStream.concat(IntStream.rangeClosed(1, 250), IntStream.rangeClosed(1, 20)).boxed()
                .collect(Collectors.toList());
        NamedParameterQuerySplitter splitter = new NamedParameterQuerySplitter(() -> new NamedParameterJdbcTemplate(jdbc));
        List<Integer> chunkCounts = new ArrayList<>();
        // The expected counts are 100, 100 and 50. If the 20 repeated ids were kept, the third
        // chunk would hold 70 ids and count 70. So duplicates are dropped, and the query runs once
        // per group of at most 100 distinct ids.
        splitter.query("SELECT COUNT(*) FROM item WHERE id IN (:ids)", "ids", ids, rs -> { chunkCounts.add(rs.getInt(1)); });
        assertEquals(List.of(100, 100, 50), chunkCounts);
        // count adds up the per-chunk counts and passes the extra named parameter min to every
        // chunk. Ids 11 to 250 match, which gives 240.
        assertEquals(240, splitter.count("SELECT COUNT(*) FROM item WHERE id IN (:ids) AND id > :min", "ids", ids,
                Map.of("min", 10)));
    }

    @Test
    void queryHelpersReadRows() {
        new RunSql("INSERT INTO item VALUES (?, ?), (?, ?)", 1, "one", 2, "two").run(jdbc);
        // The map has the single key main and the lookup always returns main, so every query
        // reaches the same test database.
        JdbcTemplate routed = new JdbcTemplate(new RoutingDataSource<>(Map.of("main", ds), () -> "main"));

        Map<Integer, String> names = new HashMap<>();
        // The first column becomes an Integer key and the second a String value, and both are put
        // into names.
        routed.query("SELECT id, name FROM item", new KeyValueRowCallbackHandler<>(Integer.class, String.class, names));
        assertEquals(Map.of(1, "one", 2, "two"), names);

        List<String> streamed = new ArrayList<>();
        // The call returns 2 for the two rows that the stream handed to the consumer.
        assertEquals(2, new StreamJdbcTemplate(jdbc).query("SELECT name FROM item ORDER BY id", String.class,
                stream -> stream.forEach(streamed::add)));
        assertEquals(List.of("one", "two"), streamed);

        // With the prefix it, the column it_name fills the name property of Item.
        assertEquals("two", jdbc.queryForObject("SELECT id AS it_id, name AS it_name FROM item WHERE id = 2",
                new PrefixedBeanPropertyRowMapper<>("it", Item.class)).getName());
        // The prefix item comes from the class Item, so item_id fills the id property.
        assertEquals(1, jdbc.queryForObject("SELECT id AS item_id, name AS item_name FROM item WHERE id = 1",
                new ClassNamePrefixedBeanPropertyRowMapper<>(Item.class)).getId());
    }

    public static class Item {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
