/*
 * Keeps one Disruptor per name in a concurrent map; computeIfAbsent makes concurrent first
 * requests for a name share a single Disruptor and thread.
 */
package org.ralledor.concurrent;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one Disruptor per name, created on first request.
 */
public class DisruptorManager {

	private final ConcurrentHashMap<String, Disruptor> disruptors = new ConcurrentHashMap<>();

	public Disruptor getDisruptor(String name) {
		return disruptors.computeIfAbsent(name, Disruptor::new);
	}

}
