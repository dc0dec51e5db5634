/*
 * Empty class: declares no fields, constructors or methods.
 */
package com.beldara.slots.bingo;

public class Payouts
{
}
