/*
 * Runs one named-parameter query several times, each time binding one slice of a large value
 * collection to the split parameter, so that no single statement carries more than queryLimit
 * values. The values are de-duplicated and cut into consecutive chunks by streamOfChunks. Each
 * chunk is merged with the other parameters into a new map for each call. count adds up the counts
 * returned per chunk, and query passes the rows of every chunk to the same handler, in chunk
 * order.
 */
package com.telteno.common.db.splitter;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.util.FCollections;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.intellij.lang.annotations.Language;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

public class NamedParameterQuerySplitter {

    public static final int SINGLE_QUERY_LIMIT = 100;

    private final Supplier<NamedParameterJdbcOperations> namedParameterJdbcOperationsSupplier;

    private final int queryLimit;

    public NamedParameterQuerySplitter(Supplier<NamedParameterJdbcOperations> namedParameterJdbcOperationsSupplier) {
        this(namedParameterJdbcOperationsSupplier, SINGLE_QUERY_LIMIT);
    }

    public NamedParameterQuerySplitter(Supplier<NamedParameterJdbcOperations> namedParameterJdbcOperationsSupplier, int queryLimit) {
        // A limit of zero would divide by zero in streamOfChunks.
        AssertUtils.checkParam(queryLimit > 0, "Query limit should be positive");
        this.queryLimit = queryLimit;
        this.namedParameterJdbcOperationsSupplier = Objects.requireNonNull(namedParameterJdbcOperationsSupplier);
    }

    public long count(String sql, String parameterName, Collection<?> parameterValues, Map<String, ?> otherParameters) {
        // The operations object is fetched once per call and reused for every chunk.
        NamedParameterJdbcOperations namedParameterJdbcOperations = namedParameterJdbcOperationsSupplier.get();
        List<?> valueList = getValueList(parameterValues);
        // Null chunk results are dropped. For example, 250 values with a limit of 100 run three
        // queries, and counts of 40, 35 and 12 sum to 87.
        return streamOfChunks(valueList)
                .map(list -> namedParameterJdbcOperations.queryForObject(sql, FCollections.join(FCollections.asMap(FCollections.entry(parameterName, list)),
                                                                                   otherParameters),
                    Long.class))
                .filter(Objects::nonNull)
                .reduce((c1, c2) -> c1 + c2)
                .orElse(0L);
    }

    public void query(@Language("SQL") String sql,
                      String splitParameterName,
                      Collection<?> splitParameterValues,
                      RowCallbackHandler handler) {
        query(sql, splitParameterName, splitParameterValues, Collections.emptyMap(), handler);
    }

    public void query(String sql,
                      String splitParameterName,
                      Collection<?> splitParameterValues,
                      Map<String, ?> otherParameters,
                      RowCallbackHandler handler) {
        List<?> valueList = getValueList(splitParameterValues);
        NamedParameterJdbcOperations namedParameterJdbcOperations = namedParameterJdbcOperationsSupplier.get();
        streamOfChunks(valueList).forEach(
                list -> namedParameterJdbcOperations.query(sql,
                                                           FCollections.join(FCollections.asMap(FCollections.entry(splitParameterName, list)), otherParameters),
                                                           handler));
    }

    private List<?> getValueList(Collection<?> parameterValues) {
        // A null or empty collection becomes a single null value, so exactly one query still runs.
        // distinct removes repeats, so [1, 1, 2] is bound as [1, 2].
        return parameterValues == null || parameterValues.isEmpty()
                ? Collections.singletonList(null)
                : parameterValues.stream().distinct().collect(Collectors.toList());
    }

    private <T> Stream<List<T>> streamOfChunks(List<T> valueList) {
        int totalCount = valueList.size();
        // This is ceiling division: 250 values with a limit of 100 give 2 + 1 = 3 queries, and
        // exactly 200 values give 2.
        int queriesCount = totalCount / queryLimit + (totalCount % queryLimit > 0 ? 1 : 0);
        return IntStream.range(0, queriesCount)
                .boxed()
                .map(i -> {
                    int currentMin = i * queryLimit;
                    // The last chunk is clipped to the end of the list, so for 250 values chunk 2
                    // covers indices 200 to 250.
                    int currentMax = Math.min(currentMin + queryLimit, totalCount);
                    // subList returns a view of valueList, not a copy.
                    return valueList.subList(currentMin, currentMax);
                });
    }

}
