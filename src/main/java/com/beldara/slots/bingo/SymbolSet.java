/*
 * Declares an empty public class with no members at all.
 */
package com.beldara.slots.bingo;

public class SymbolSet {
}
