/*
 * Lists two point modes: tournament points and bingo points.
 */
package com.beldara.copos;

public enum Mode {
    TOURNAMENT_POINTS,
    BINGO_POINTS,
}
