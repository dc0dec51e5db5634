/*
 * Severity scale for Message, ordered None to Critical; each level's meaning sits in its
 * Description annotation.
 */
package com.beldara.messaging.cas;

import org.ralledor.annotations.Description;

/**
 * Reordering the constants changes ordinal and compareTo results.
 */
public enum ImpactLevel {
	@Description("No impact on business operation, but information may be interesting for operators.")
	None,
	@Description("Business operation will be impacted if no corrective actions are taken.")
	Deferred,
	@Description("Examples: None essential business features may not be available, capacity is reduced, cluster node failures, backup failures.")
	Isolated,
	@Description("Bad for business. Unexpected customer facing errors. Critical business features become unavailable.")
	Critical
}
