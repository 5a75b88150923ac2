/*
 * Unchecked signal that a stream ended before Guts2Archive read any of the requested bytes.
 */
package com.telteno.common.guts2.exception;

public class UncheckedEofException extends RuntimeException {

}
