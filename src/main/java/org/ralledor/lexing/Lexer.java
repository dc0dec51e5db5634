/*
 * Turns a Source into a list of typed tokens, one match call at a time. The subclass chooses which
 * of the three protected matchers to try, and each matcher either consumes exactly one token and
 * appends it or leaves the source where it was. Operators are compared literally in array order.
 * Numbers are found by a digit scan, and words or quoted text by a letter or quote scan with a
 * keyword lookup.
 */
package org.ralledor.lexing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Splits a Source into tokens. A subclass decides in match which matchers to try on the character at
 * the current position (first, not yet consumed); a matcher that accepts consumes the token from the
 * source, records it and returns true, otherwise it consumes nothing and returns false.
 * <p>
 * Constructor arguments: the operators, tried in the given order (so a longer one must come before
 * its prefixes); the quote strings that open and close quoted text (null for none); the keywords;
 * whether keywords match regardless of case; and whether numbers may have a decimal fraction.
 */
public abstract class Lexer {

	private enum Kind {
		OPERATOR, NUMBER, TEXT, KEYWORD
	}

	private record Token(Kind kind, String text) {
	}

	private final Source source;
	private final String[] operators;
	private final String[] quotes;
	private final Set<String> keywords = new HashSet<>();
	private final boolean ignoreCase;
	private final boolean decimals;
	private final List<Token> tokens = new ArrayList<>();

	public Lexer(Source source, String[] operators, String[] quotes, String[] keywords, boolean ignoreCase,
			boolean decimals) {
		this.source = source;
		this.operators = operators != null ? operators : new String[0];
		this.quotes = quotes != null ? quotes : new String[0];
		this.ignoreCase = ignoreCase;
		this.decimals = decimals;
		if (keywords != null) {
			for (String keyword : keywords) {
				// Keywords are lower-cased here with Locale.ROOT, and words the same way at
				// lookup. This keeps case-insensitive matching independent of the default locale.
				this.keywords.add(ignoreCase ? keyword.toLowerCase(Locale.ROOT) : keyword);
			}
		}
	}

	public abstract boolean match(char first);

	/**
	 * Accepts the first operator, in the given order, that the source continues with.
	 */
	protected boolean matchOperator(char first) {
		for (String operator : operators) {
			// Empty operators would match anywhere, so they are skipped. The first-character test
			// avoids most startsWith calls.
			if (!operator.isEmpty() && operator.charAt(0) == first && source.startsWith(operator)) {
				tokens.add(new Token(Kind.OPERATOR, source.take(operator.length())));
				return true;
			}
		}
		return false;
	}

	/**
	 * Accepts digits with thousands commas, such as 1,250,000; a comma belongs to the number only when
	 * a digit follows it. The recorded number has the commas removed.
	 */
	protected boolean matchCommaNumber(char first) {
		if (!isDigit(first)) {
			return false;
		}
		int length = 1;
		// peek gives -1 past the end, which ends the scan. For example, "12,5" records "125". In
		// "12, 5" the comma is followed by a space, so "12" is recorded.
		while (isDigit(source.peek(length)) || source.peek(length) == ',' && isDigit(source.peek(length + 1))) {
			length++;
		}
		// The two added are the dot and the digit after it. For example, "3.14" scans to length 4,
		// while "3." stays at length 1.
		if (decimals && source.peek(length) == '.' && isDigit(source.peek(length + 1))) {
			length += 2;
			while (isDigit(source.peek(length))) {
				length++;
			}
		}
		tokens.add(new Token(Kind.NUMBER, source.take(length).replace(",", "")));
		return true;
	}

	/**
	 * Accepts a word (a letter or underscore followed by letters, digits or underscores), recorded as a
	 * keyword when it is one, or quoted text, recorded without its quotes. Unterminated quoted text is
	 * not accepted.
	 */
	protected boolean matchTextOrKeyword(char first) {
		for (String quote : quotes) {
			if (!quote.isEmpty() && quote.charAt(0) == first && source.startsWith(quote)) {
				// Searching from after the opening quote keeps it from counting as the closing
				// one. For example, with quote ' and the text 'ab' x, end is 3, take(4) consumes
				// 'ab' and ab is recorded.
				int end = source.find(quote, quote.length());
				if (end < 0) {
					return false;
				}
				String quoted = source.take(end + quote.length());
				tokens.add(new Token(Kind.TEXT, quoted.substring(quote.length(), end)));
				return true;
			}
		}
		if (!Character.isLetter(first) && first != '_') {
			return false;
		}
		int length = 1;
		while (isWordPart(source.peek(length))) {
			length++;
		}
		String word = source.take(length);
		boolean keyword = keywords.contains(ignoreCase ? word.toLowerCase(Locale.ROOT) : word);
		tokens.add(new Token(keyword ? Kind.KEYWORD : Kind.TEXT, word));
		return true;
	}

	private static boolean isDigit(int c) {
		return c >= '0' && c <= '9';
	}

	private static boolean isWordPart(int c) {
		return c >= 0 && (Character.isLetterOrDigit(c) || c == '_');
	}

}
