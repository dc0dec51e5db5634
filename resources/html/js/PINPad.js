/*
 * The on-screen keyboard of the W9 pages (com.beldara.copos.W9.SmallKeyboard). Every key button calls
 * Keyboard.mousedown(event) on mousedown and one handler on click; the keys type into the text field
 * that had the focus:
 *
 *   handleKey        letter keys (name "letter", value the capital letter, e.g. "Q"), symbol keys (value
 *                    the unshifted then the shifted character, e.g. "1!") and the space bar (value " ")
 *   handleShift      both Shift keys (name "shift"): the next key is shifted; pressing again releases it
 *   handleCaps       Caps Lock (name "caps"): letters in upper case until pressed again
 *   handleBackSpace  deletes the selection, or the character before the caret
 *   handleEnter      Enter and Tab: the focus moves to the next field; Enter on the last field of a form
 *                    submits the form, as the Enter key does on these pages
 *
 * Letters type in lower case unless Shift or Caps Lock (not both) is on; the letter keys show the case
 * they type, and the Shift and Caps Lock keys get the class "active" while on. Symbol keys follow Shift
 * only. On Internet Explorer 11 this needs ie.js, which the pages load before it.
 */
var Keyboard = (function () {
	'use strict';

	var shift = false;
	var caps = false;
	var lastField = null;

	var FIELD_TYPES = /^(text|password|search|tel|url|email|number)$/i;
	var KEY_CLASS = /(^|\s)button-(key|character|shift|caps|tab|backspace|return|spacebar)(\s|$)/;

	/** A field the keys can type into. */
	function isField(element) {
		if (!element || element.disabled || element.readOnly) {
			return false;
		}
		return element.tagName === 'TEXTAREA'
				|| (element.tagName === 'INPUT' && FIELD_TYPES.test(element.type || 'text'));
	}

	/** A button of the on-screen keyboard. */
	function isKey(element) {
		return !!element && element.tagName === 'BUTTON' && KEY_CLASS.test(element.className);
	}

	// Remembers the field that had the focus, for browsers that move the focus to the pressed key.
	document.addEventListener('focus', function (event) {
		var target = event.target;
		if (isField(target)) {
			lastField = target;
		} else if (target && target.nodeType === 1 && !isKey(target)) {
			lastField = null;
		}
	}, true);

	/** The field to type into, or null. */
	function field() {
		var active = document.activeElement;
		if (isField(active)) {
			return active;
		}
		if (isField(lastField) && document.documentElement.contains(lastField)) {
			return lastField;
		}
		return null;
	}

	/** The selected range of the field; the end of its text where it has none (number, email). */
	function selection(input) {
		try {
			if (typeof input.selectionStart === 'number') {
				return { start: input.selectionStart, end: input.selectionEnd };
			}
		} catch (e) {
			// no selection on this input type
		}
		return { start: input.value.length, end: input.value.length };
	}

	/** Replaces the characters from start to end with text, puts the caret after it and fires input. */
	function edit(input, start, end, text) {
		var value = input.value;
		var length = value.length - (end - start) + text.length;
		if (text && input.maxLength >= 0 && length > input.maxLength) {
			return;
		}
		input.value = value.slice(0, start) + text + value.slice(end);
		if (document.activeElement !== input) {
			input.focus();
		}
		try {
			input.setSelectionRange(start + text.length, start + text.length);
		} catch (e) {
			// no selection on this input type
		}
		input.dispatchEvent(new Event('input', { bubbles: true }));
	}

	/** The character a key types now. */
	function character(button) {
		var value = button.getAttribute('value') || '';
		if (button.getAttribute('name') === 'letter') {
			return shift !== caps ? value.toUpperCase() : value.toLowerCase();
		}
		if (value.length === 2) {
			return value.charAt(shift ? 1 : 0);
		}
		return value;
	}

	/** Shows the state: the letter keys' case and the Shift and Caps Lock keys as active or not. */
	function show() {
		document.querySelectorAll('button[name="letter"]').forEach(function (button) {
			button.textContent = character(button);
		});
		document.querySelectorAll('button[name="shift"]').forEach(function (button) {
			button.classList.toggle('active', shift);
		});
		document.querySelectorAll('button[name="caps"]').forEach(function (button) {
			button.classList.toggle('active', caps);
		});
	}

	/** The visible, enabled fields and controls that take the focus, keyboard keys left out. */
	function focusables(scope) {
		var list = [];
		scope.querySelectorAll('input,a,select,button,textarea').forEach(function (element) {
			if (element.disabled || element.type === 'hidden' || isKey(element)) {
				return;
			}
			if (element.offsetWidth || element.offsetHeight || element.getClientRects().length) {
				list.push(element);
			}
		});
		return list;
	}

	function submit(form) {
		if (window.jQuery) {
			window.jQuery(form).submit();
		} else {
			form.submit();
		}
	}

	/** Keeps the focus, and the caret, in the field instead of moving them to the key. */
	function mousedown(event) {
		event.preventDefault();
	}

	function handleKey(event) {
		var input = field();
		var text = character(event.currentTarget);
		if (input && text) {
			var range = selection(input);
			edit(input, range.start, range.end, text);
		}
		if (shift) {
			shift = false;
			show();
		}
	}

	function handleShift(event) {
		shift = !shift;
		show();
	}

	function handleCaps(event) {
		caps = !caps;
		show();
	}

	function handleBackSpace(event) {
		var input = field();
		if (!input) {
			return;
		}
		var range = selection(input);
		if (range.start !== range.end) {
			edit(input, range.start, range.end, '');
		} else if (range.start > 0) {
			edit(input, range.start - 1, range.start, '');
		}
	}

	function handleEnter(event) {
		var input = field();
		if (!input) {
			return;
		}
		var tab = /(^|\s)button-tab(\s|$)/.test(event.currentTarget.className);
		var list = focusables(input.form || document);
		var next = list[list.indexOf(input) + 1];
		if (next) {
			next.focus();
		} else if (tab) {
			if (list.length && list[0] !== input) {
				list[0].focus();
			}
		} else if (input.form) {
			submit(input.form);
		}
	}

	document.addEventListener('DOMContentLoaded', show);

	return {
		mousedown: mousedown,
		handleKey: handleKey,
		handleShift: handleShift,
		handleCaps: handleCaps,
		handleBackSpace: handleBackSpace,
		handleEnter: handleEnter
	};
}());
