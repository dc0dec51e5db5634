package org.ralledor.html.enums;

/**
 * Values for the kind attribute; constant names are the keywords, and with no toString override,
 * name() and toString() agree.
 */
public enum kind {
	captions,//	Specifies closed captions text to be displayed over the video (used for the hearing-impaired). Use this if the text track does not contain transcription of audio-only information (such as relevant musical cues or sound effects). Should be used together with the srclang attribute. The text track will be translated into the language specified by the srclang attribute
	chapters,//	Specifies chapter text that will be displayed when the user navigates the video
	descriptions,//	Specifies a text description of the video content. Use this if the text track is synchronized with corresponding audio description. Should be used together with the srclang attribute. The text track will be translated into the language specified by the srclang attribute
	metadata,//	Specifies metadata to be read by scripts. The text track will not be visible to the user
	subtitles,//	Specifies text-based subtitles. Use this if the text track does not contain transcription of audio-only information (such as relevant musical cues or sound effects). Should be used together with the srclang attribute. The text track will be translated into the language specified by the srclang attribute

}
