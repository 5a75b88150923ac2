/*
 * Checks TreeRepository on a folder table where node_path lists the ids from the root down to the
 * node between slashes, for example '/1/2/3/' for node 3. The anonymous subclass makes
 * getNodePaths throw, so the methods used here pass only if they never call it.
 */
package com.telteno.common.db.tree;

import com.telteno.common.db.TestDb;
import com.telteno.common.db.init.SingleConnectionDataSource;
import com.telteno.common.util.NotFoundException;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TreeRepositoryTest {
    private final SingleConnectionDataSource ds = TestDb.freshDb();

    @AfterEach
    void tearDown() {
        ds.close();
    }

    @Test
    void nodesOfConfiguredTable() {
        JdbcTemplate jdbc = new JdbcTemplate(ds);
        jdbc.execute("CREATE TABLE folder (id BIGINT PRIMARY KEY, parent BIGINT, node_path VARCHAR(255))");
        jdbc.update("INSERT INTO folder VALUES (1, NULL, '/1/'), (2, 1, '/1/2/'), (3, 2, '/1/2/3/'), (4, NULL, '/4/')");
        TreeRepository repository = new TreeRepository(jdbc, "folder") {
            @Override
            public Map<Long, String> getNodePaths(Set<Long> nodeIds, boolean includeSelf) {
                throw new UnsupportedOperationException();
            }
        };

        assertTrue(repository.hasChildren(2));
        assertFalse(repository.hasChildren(3));
        // An unknown id throws NotFoundException instead of returning false.
        assertThrows(NotFoundException.class, () -> repository.hasChildren(9));
        // The stored path of node 3 is turned back into its id, 3.
        assertEquals(3, TreeRepository.getNodeIdFromNodePath(repository.getNodePath(3)));

        // Nodes 2 and 3 below node 1 are removed. Node 1 itself and the separate root 4 remain.
        repository.deleteSubtreeExceptSelf(1);
        assertEquals(List.of(1L, 4L), jdbc.queryForList("SELECT id FROM folder ORDER BY id", Long.class));
    }
}
