/*
 * A singleton condition that wraps a new IsolatedModeCondition in NegatingCondition.
 */
package com.telteno.common.guts2.download

import com.telteno.commons.java.spring.context.NegatingCondition

object ConnectedModeCondition : NegatingCondition(IsolatedModeCondition())
