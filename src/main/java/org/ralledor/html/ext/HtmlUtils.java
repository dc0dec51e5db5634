/*
 * Holds two families of helpers. toHtmlText escapes text for HTML, and the js_* methods build
 * JavaScript expressions, all passing string values through js_string so every embedded string
 * becomes a single-quoted literal. element builds the getElementById lookup that the id-based
 * helpers share. getSelectionLongList works in the other direction, reading ids back out of
 * submitted parameter names.
 */
package org.ralledor.html.ext;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.ralledor.html.elements.FormElement;
import org.ralledor.http.client.PathAndQuery;
import org.ralledor.http.server.Context;

/**
 * Static helpers: HTML escaping, and the JavaScript text written into event attributes such as onclick and
 * onload. The js_* results are expressions without a trailing ';', so they can be joined with ';'. String
 * arguments become single-quoted JavaScript string literals, which fit inside double-quoted attributes.
 */
public class HtmlUtils {

	/**
	 * The text with &amp;, &lt;, &gt; and both quotation marks written as character references, so it shows
	 * as written in element content and attribute values; null gives "".
	 */
	public static String toHtmlText(String text) {
		if (text == null) {
			return "";
		}
		// The 16 extra characters only size the buffer for a few escapes; it still grows when more
		// are needed.
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Each case maps one character to a fixed reference, so <b> becomes &lt;b&gt;. Every
			// other character, non-ASCII included, is copied as it is.
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The text as a single-quoted JavaScript string literal. Backslashes, quotation marks, line ends and '&lt;'
	 * are escaped, so the literal is safe in attributes and in script elements alike.
	 */
	public static String js_string(String text) {
		// The text must not be null, because text.length() throws on null.
		StringBuilder sb = new StringBuilder(text.length() + 2).append('\'');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\\\");
				break;
			case '\'':
				sb.append("\\'");
				break;
			case '"':
				// \x22 keeps a raw double quote out of the result, so the literal cannot end a
				// double-quoted attribute that holds the script.
				sb.append("\\x22");
				break;
			case '<':
				// \x3c hides the '<', so a text such as </script> cannot close a surrounding
				// script element.
				sb.append("\\x3c");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			// U+2028 and U+2029 are line terminators that older JavaScript engines reject inside
			// string literals, so they are escaped like \n.
			case '\u2028':
				sb.append("\\u2028");
				break;
			case '\u2029':
				sb.append("\\u2029");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.append('\'').toString();
	}

	/**
	 * Navigates to the URL.
	 */
	public static String js_location(String url) {
		// For example, js_location("/a?b=1") gives window.location='/a?b=1'.
		return "window.location=" + js_string(url);
	}

	public static String js_location(PathAndQuery url) {
		return js_location(url.toString());
	}

	/**
	 * Submits the form; the form gets an id if it has none.
	 */
	public static String js_submit(FormElement<?> form) {
		// form.id() may assign a new id, so the form must be composed after this call for the
		// lookup to find it.
		return element(form.id()) + ".submit()";
	}

	/**
	 * Calls the named method of the element with the id, such as js_elementStatement(id, "click").
	 */
	public static String js_elementStatement(String id, String statement) {
		// statement is inserted as it is, without quotes, so it must be a plain method name; () is
		// appended to it.
		return element(id) + "." + statement + "()";
	}

	/**
	 * Shows the password in the input as plain text, or hides it again, and sets the toggle element's content
	 * to hideText while the password shows and to showText while it is hidden.
	 */
	public static String js_peekPassword(String passwordId, String toggleId, String showText, String hideText) {
		// An immediately invoked function keeps p and t local and the whole thing a single
		// expression. showText and hideText are assigned to innerHTML, so they are read as markup.
		return "(function(){var p=" + element(passwordId) + ",t=" + element(toggleId) + ";if(p.type=='password'){p.type='text';t.innerHTML="
				+ js_string(hideText) + ";}else{p.type='password';t.innerHTML=" + js_string(showText) + ";}}())";
	}

	/**
	 * Calls the function, such as window.external.PrintDocument of the POS host, with the arguments after the
	 * delay in milliseconds.
	 */
	public static String js_callWithDelay(int delay, String function, Object... arguments) {
		// For example, js_callWithDelay(500, "f", "a", 2) gives
		// setTimeout(function(){f('a',2);},500).
		return "setTimeout(function(){" + returnFunction(function, arguments) + ";}," + delay + ")";
	}

	/**
	 * Calls the function with the arguments after the delay in milliseconds, its callback returning the
	 * function's result.
	 */
	public static String js_returnFunctionWithDelay(int delay, String function, Object... arguments) {
		return "setTimeout(function(){return " + returnFunction(function, arguments) + ";}," + delay + ")";
	}

	/**
	 * The call of the function with the arguments: strings as string literals, numbers and booleans as they
	 * are, null as null.
	 */
	public static String returnFunction(String function, Object... arguments) {
		StringBuilder sb = new StringBuilder(function).append('(');
		for (int i = 0; i < arguments.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			Object argument = arguments[i];
			// Null, numbers and booleans go through StringBuilder.append(Object) and appear
			// unquoted as null, 3.5 or true. Everything else, enums included, uses toString and is
			// quoted.
			if (argument == null || argument instanceof Number || argument instanceof Boolean) {
				sb.append(argument);
			} else {
				sb.append(js_string(argument.toString()));
			}
		}
		return sb.append(')').toString();
	}

	/**
	 * The long ids encoded in the names of the submitted parameters that start with the prefix, such as 4711
	 * from activityPlayID4711 (checked checkboxes are submitted, unchecked ones are not), in request order.
	 * Names whose rest is not a number are skipped.
	 */
	public static List<Long> getSelectionLongList(Context context, String prefix) {
		List<Long> list = new ArrayList<Long>();
		Enumeration<String> names = context.getHttpServletRequest().getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			if (name.startsWith(prefix)) {
				try {
					// With the prefix sel, the name sel12 adds 12 and sel-3 adds -3. The name sel
					// alone, selx, and a number too large for a long all throw
					// NumberFormatException and are skipped.
					list.add(Long.parseLong(name.substring(prefix.length())));
				} catch (NumberFormatException e) {
					// not one of the selection parameters
				}
			}
		}
		return list;
	}

	private static String element(String id) {
		// The id also goes through js_string, so any character in it stays inside the literal.
		return "document.getElementById(" + js_string(id) + ")";
	}
}
