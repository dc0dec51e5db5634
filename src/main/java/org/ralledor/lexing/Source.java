/*
 * Holds the text and a cursor that only take moves. peek, startsWith and find look ahead relative
 * to the cursor without moving it, so a Lexer can test before consuming.
 */
package org.ralledor.lexing;

/**
 * The text a Lexer reads, with the position of the next character to read.
 */
public class Source {

	private final String text;
	private int position;

	public Source(String text) {
		this.text = text;
	}

	/**
	 * The character the given distance after the position, or -1 past the end.
	 */
	int peek(int ahead) {
		int index = position + ahead;
		return index < text.length() ? text.charAt(index) : -1;
	}

	boolean startsWith(String prefix) {
		return text.startsWith(prefix, position);
	}

	/**
	 * The distance from the position to the first occurrence of the string at or after the given
	 * distance, or -1 when it does not occur.
	 */
	int find(String string, int ahead) {
		int index = text.indexOf(string, position + ahead);
		return index < 0 ? -1 : index - position;
	}

	/**
	 * Moves the position over the given number of characters and returns them.
	 */
	String take(int count) {
		// Taking past the end throws StringIndexOutOfBoundsException from substring. The Lexer
		// only takes lengths it has already peeked or found.
		String taken = text.substring(position, position + count);
		position += count;
		return taken;
	}

}
