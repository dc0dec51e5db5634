/*
 * Internet Explorer 11 support for the site's own scripts. The pages put IE into IE 11 mode
 * (X-UA-Compatible "IE=11"); this file adds the few things those scripts use that IE 11 lacks, each
 * only when it is missing, so other browsers are left as they are:
 *
 *   NodeList.prototype.forEach          PINPad.js walks querySelectorAll results with it
 *   classList.toggle(token, force)      IE ignores force; PINPad.js shows the Shift and Caps state with it
 *   new Event(type, {bubbles})          IE has no event constructors; PINPad.js fires input events with it
 *
 * remoting.js and the inline page scripts go through jQuery and run on IE 11 unchanged.
 */
(function () {
	'use strict';

	if (window.NodeList && !NodeList.prototype.forEach) {
		NodeList.prototype.forEach = Array.prototype.forEach;
	}

	if (window.DOMTokenList) {
		var probe = document.createElement('div');
		probe.classList.toggle('probe', false);
		if (probe.classList.contains('probe')) {
			var toggle = DOMTokenList.prototype.toggle;
			DOMTokenList.prototype.toggle = function (token, force) {
				if (arguments.length < 2) {
					return toggle.call(this, token);
				}
				if (force) {
					this.add(token);
				} else {
					this.remove(token);
				}
				return !!force;
			};
		}
	}

	if (typeof window.Event !== 'function') {
		var NativeEvent = window.Event;
		var Event = function (type, init) {
			init = init || {};
			var event = document.createEvent('Event');
			event.initEvent(type, !!init.bubbles, !!init.cancelable);
			return event;
		};
		if (NativeEvent) {
			Event.prototype = NativeEvent.prototype;
		}
		window.Event = Event;
	}
}());
