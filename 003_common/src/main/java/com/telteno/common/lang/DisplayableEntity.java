/*
 * Gives entities with string ids a display name, looked up as a resource string.
 */
package com.telteno.common.lang;

import com.telteno.common.util.ResourceUtils;

public interface DisplayableEntity extends Entity<String> {
	
	default String getDisplayName() {
		return ResourceUtils.getResourceString(this.getClass(), getId());
	}
}
