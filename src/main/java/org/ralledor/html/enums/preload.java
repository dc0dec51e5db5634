package org.ralledor.html.enums;

/**
 * With no toString override, each constant name is its attribute value.
 */
public enum preload {
	auto,//	Specifies that the audio/video should be loaded when the page loads
	metadata,//	Specifies that only audio/video meta data (like length) is fetched
	none,//	Specifies that audio/video should not be loaded when the page loads
}
