/*
 * Names four rule sets; the constants carry no values or behavior.
 */
package com.beldara.lgs.commands;

public enum Rules {
    VictoryLand,
    VictoryLand2,
    VictoryLand3,
    Legacy
}
