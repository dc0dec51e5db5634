/*
 * Operation kinds an Instruction can name, from URL test to restart.
 */
package com.beldara.commands.antares;

public enum OperationCode
{
	TEST_URL,
    DOWNLOAD,
    EXECUTE,
    CREATE_PROCESS,
    UPGRADE,
    RESTART
}
