/*
 * Tokenizes definition text using the operators --, - and /, plus a fixed keyword list. match
 * tries operators, then comma numbers, then text or keywords, and returns false if none of them
 * accepts the character.
 */
package com.beldara.slots.bingo;

import org.ralledor.lexing.Lexer;
import org.ralledor.lexing.Source;

public class DefinitionLexer extends Lexer
{
    public DefinitionLexer(Source source)
    {
        super(source, new String[] { "--", "-", "/" }, null, new String[] { "Bins", "Bars", "Picks", "Stackeds", "Multipliers", "Respin", "Symbols", "Combination", "Reels", "Line", "Scatters", "Free", "Pay", "Keeps", "End", "Name", "Wilds", "Scatters", "Base", "Pattern" }, false, false);
    }


    @Override
    public boolean match(char first)
    {
        if (matchOperator(first))
            return true;

        if (matchCommaNumber(first))
            return true;

        if (matchTextOrKeyword(first))
            return true;

        return false;
    }
}
