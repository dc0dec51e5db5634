package org.ralledor.html.remoting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.ralledor.html.bootstrap4.Item;

class DocumentResultTest {

	@Test
	void changesAreWrittenInOrderWithElementsComposedWhenWritten() throws Throwable {
		DocumentResult result = new DocumentResult();
		Item item = new Item();
		result.setHtml("list", item);
		result.setProp("deduct", "disabled", true);
		result.setModalOption("receipt", ModalOption.show);
		result.setScript("window.external.PrintDocument('x')");
		item.addInner("added later");
		assertEquals("[{\"change\":\"html\",\"id\":\"list\",\"value\":\"\\u003cdiv\\u003eadded later\\u003c/div\\u003e\"},"
				+ "{\"change\":\"prop\",\"id\":\"deduct\",\"name\":\"disabled\",\"value\":true},"
				+ "{\"change\":\"modal\",\"id\":\"receipt\",\"value\":\"show\"},"
				+ "{\"change\":\"script\",\"value\":\"window.external.PrintDocument(\\u0027x\\u0027)\"}]", result.toJson());
	}

}
