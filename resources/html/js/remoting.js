/*
 * Client side of org.ralledor.html.remoting (needs jQuery 3, and Bootstrap 4 for modals).
 *
 * Remoting.post(url, inputs) posts the inputs form-urlencoded to url (which may carry a query) and applies
 * the changes of the DocumentResult the server answers with.
 *
 * inputs (written by FormQueryBuilder), read when the call runs:
 *   {id}                the element's value, under the element's name
 *   {id, checked: true} true or false as the checkbox is checked, under its name
 *   {name, id}          the element's value, under name
 *   {name, value}       the fixed value, under name
 *
 * answer (written by HtmlRemotingWriter): an array of {change, id, name, value}, applied in order:
 *   html         replaces the content of element id with the markup value
 *   val          sets the value of input id
 *   prop         sets property name of element id to the boolean value
 *   addClass     adds class value to element id
 *   removeClass  removes class value from element id
 *   modal        shows or hides the Bootstrap modal id (value show or hide)
 *   script       runs the JavaScript statements value
 */
var Remoting = (function ($) {
	'use strict';

	function element(id) {
		return $(document.getElementById(id));
	}

	function collect(inputs) {
		var data = {};
		$.each(inputs || [], function (i, input) {
			var source = input.id ? element(input.id) : $();
			var name = input.name || source.attr('name');
			if (!name) {
				return;
			}
			if ('value' in input) {
				data[name] = input.value;
			} else if (input.checked) {
				data[name] = source.prop('checked') ? 'true' : 'false';
			} else {
				data[name] = source.val();
			}
		});
		return data;
	}

	function apply(changes) {
		$.each(changes || [], function (i, change) {
			var value = change.value == null ? '' : change.value;
			switch (change.change) {
			case 'html':
				element(change.id).html(value);
				break;
			case 'val':
				element(change.id).val(value);
				break;
			case 'prop':
				element(change.id).prop(change.name, change.value === true);
				break;
			case 'addClass':
				element(change.id).addClass(value);
				break;
			case 'removeClass':
				element(change.id).removeClass(value);
				break;
			case 'modal':
				element(change.id).modal(value);
				break;
			case 'script':
				new Function(value)();
				break;
			}
		});
	}

	function post(url, inputs) {
		$.ajax({
			url: url,
			type: 'POST',
			data: collect(inputs),
			traditional: true,
			dataType: 'json'
		}).done(apply).fail(function (xhr, status, error) {
			window.alert('The request failed: ' + (error || status));
		});
	}

	return {
		post: post
	};
}(jQuery));
