/*
 * Names UI icons and keeps each as an HTML character reference, which getHtmlValue returns
 * unchanged for placing into markup. CASH_DRAWER and BILL_ACCEPTOR use the same reference.
 */
package com.beldara.common.ui;

public enum CommonIcons {
	HOME("&#127968;"), REPORT("&#128210;"), SELECT("&#11035;"), PLAYER("&#x1F9D1;"), CASH_DRAWER("&#128181;"),
	BILL_ACCEPTOR("&#128181;"), TICKET("&#127915;"), SLOT_GAME("&#127920;"), GAME_PLAY("&#128378;"),
	ARROW_NEXT("&#9654;"), ARROW_PREVIOUS("&#9664;"), SEARCH("&#x1F50D"), SETTINGS("&#9881;"),
	AMERICAN_FOOTBALL("&#127944;"), PRINT("&#x1F5B6;"), DOWNLOAD("&#x21E9;"), SAVE("&#x1F5AB;"),
	CHECK("&#x2714;"), DELETE("&#x2718;"), MORE("&#8230;"), CHECKED("&#9745;"), UNCHECKED(" &#9744;"),EDIT("&#x270e;");

	private String value;

	private CommonIcons(String value) {
		this.value = value;
	}

	public String getHtmlValue() {
		return value;
	}
}
