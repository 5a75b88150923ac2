package com.telteno.common.awt;

/**
 * Container that can be asked whether it may be closed.
 */
public interface Closable
{
	/**
	 * Asks if container can be closed.
	 *
	 * @return true, if container can be closed
	 */
	boolean canClose();
}
