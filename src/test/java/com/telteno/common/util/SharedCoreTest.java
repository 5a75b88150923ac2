/*
 * Checks shared utilities, each test standing alone: caller lookup through the stack, collection
 * conversion into a supplied target, number formatting, ASCII region comparison, lambda equality,
 * a byte-limited stream and dotted version parsing.
 */
package com.telteno.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telteno.common.io.LimitedInputStream;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.commons.java.util.version.FscVersion;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class SharedCoreTest {

	static class Callee {
		static Class<?> whoCalledMe() {
			return CallTracker.getCallerClass();
		}

		static Class<?> whoCalledMyCaller() {
			return Relay.relay();
		}
	}

	static class Relay {
		/**
		 * The chain is SharedCoreTest to Callee.whoCalledMyCaller to relay, so the immediate
		 * caller of relay is Callee and the argument 1 skips one more frame to reach
		 * SharedCoreTest.
		 */
		static Class<?> relay() {
			return CallTracker.getCallerClass(1);
		}
	}

	@Test
	void callTrackerCountsFramesFromTheMethodThatAsks() {
		assertSame(SharedCoreTest.class, Callee.whoCalledMe());
		assertSame(SharedCoreTest.class, Callee.whoCalledMyCaller());
	}

	@Test
	void convertFillsTheGivenTargetAndReturnsIt() {
		TreeSet<String> target = new TreeSet<>();
		// Lowercasing turns B, b, A into b, b, a, and the TreeSet drops the duplicate and sorts,
		// giving [a, b].
		Set<String> result = FCollections.convert(Arrays.asList("B", "b", "A"), StringUtils.TO_LOWER_CASE_CONVERTER, target);
		assertSame(target, result);
		assertEquals("[a, b]", result.toString());
	}

	/**
	 * Each call yields a separate lambda that captures value, and the checks below expect equal
	 * captures to compare equal and differing ones not to.
	 */
	static Supplier<String> constant(String value) {
		return () -> value;
	}

	@Test
	void numbersWithCommasAndComparisonsOfRegionsAndLambdas() {
		assertEquals("-123,456", StringUtils.formatNumberWithCommas(-123456));
		assertEquals("1,234,567", StringUtils.formatNumberWithCommas(1234567));
		// The buffer holds three regions: abc at 0, ABC at 3 and xyz at 6, and each side of a
		// comparison passes its offset and length.
		byte[] buffer = StringUtils.getAsciiBytes("abcABCxyz");
		assertTrue(StringUtils.asciiStringsEqualIgnoreCase(buffer, 0, 3, buffer, 3, 3));
		assertFalse(StringUtils.asciiStringsEqualIgnoreCase(buffer, 0, 3, buffer, 6, 3));
		assertTrue(ObjectUtils.lambdasEqual(constant(null), constant(null)));
		assertFalse(ObjectUtils.lambdasEqual(constant(null), constant("x")));
	}

	@Test
	void limitedStreamStopsAtItsLimitAndLeavesTheRestOpen() throws IOException {
		InputStream shared = new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5});
		try (InputStream limited = new LimitedInputStream(shared, 3)) {
			assertArrayEquals(new byte[] {1, 2, 3}, limited.readAllBytes());
			assertEquals(-1, limited.read());
		}
		// Reading 4 next shows the limited stream took exactly three bytes from the shared one.
		assertEquals(4, shared.read());
	}

	@Test
	void fscVersionParsesDottedNumbersOnly() {
		// Four numeric parts are accepted, while a single part, a non-numeric part and five parts
		// each raise IllegalArgumentException.
		assertEquals("2.10.0.1234", FscVersion.parseFscVersion("2.10.0.1234").toString());
		assertThrows(IllegalArgumentException.class, () -> FscVersion.parseFscVersion("2"));
		assertThrows(IllegalArgumentException.class, () -> FscVersion.parseFscVersion("2.x"));
		assertThrows(IllegalArgumentException.class, () -> FscVersion.parseFscVersion("1.2.3.4.5"));
	}
}
