/*
 * Builds an HTML table that DataTables enhances. The constructor registers the DataTables
 * stylesheet and script with the page head and places empty thead and tbody parts. setHeader fills
 * the single header row, and addRow appends body rows. When the table is written, compose emits
 * the table first and then a ready script that starts DataTables on the table's id with the
 * options serialized by Gson.
 */
package org.ralledor.html.DataTables;

import org.ralledor.html.deprecated.TableRow;
import org.ralledor.html.elements.Composer;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.GlobalEventTagElement;
import org.ralledor.html.elements.TagElement;
import org.ralledor.html.ext.Head;
import org.ralledor.html.tags.script;

import com.google.gson.Gson;

/**
 * A table of an operator page run by DataTables (https://datatables.net): the head gets the DataTables
 * files under Element.HREF_LOCAL_DIRECTORY, and the table is followed by the script
 * $('#id').DataTable({...}) with the options as JSON.
 */
public class OperatorDataTable extends GlobalEventTagElement<OperatorDataTable> {

	/**
	 * A Gson instance is thread-safe, so one instance serves every table.
	 */
	private static final Gson GSON = new Gson();

	private final DataTableOptions options = new DataTableOptions();
	private final Part thead = new Part("thead");
	private final Part tbody = new Part("tbody");
	private Part headerRow;

	public OperatorDataTable(Head head) {
		super("table");
		addClass("display");
		// The files are added to the head when the table is constructed, so the head has to be
		// composed after this point to include them.
		head.includeCss(Element.HREF_LOCAL_DIRECTORY + "/DataTables/css/jquery.dataTables.min.css");
		head.includeScript(Element.HREF_LOCAL_DIRECTORY + "/DataTables/js/jquery.dataTables.min.js");
		// thead goes before tbody here, and that fixes their order in the output whatever order
		// setHeader and addRow are called in.
		addInner(thead);
		addInner(tbody);
	}

	/**
	 * The page lengths offered to the user; -1 is offered as "All". The first is the initial page length.
	 */
	public OperatorDataTable lengthMenu(int... lengths) {
		options.lengthMenu(lengths);
		return this;
	}

	/**
	 * Adds the column headings, written unescaped, to the table's one header row.
	 */
	public OperatorDataTable setHeader(String... headings) {
		if (headerRow == null) {
			// The header row is created on the first call, and later calls append their cells to
			// that same row.
			headerRow = thead.returnAddInner(new Part("tr"));
		}
		for (String heading : headings) {
			headerRow.addInner(new Part("th").addInner(heading));
		}
		return this;
	}

	public OperatorDataTable addRow(TableRow row) {
		tbody.addInner(row);
		return this;
	}

	@Override
	public void compose(Composer composer) throws Throwable {
		// The id is read before the tag is written, so the id the script looks up is the one that
		// appears on the table.
		String id = id();
		super.compose(composer);
		// The script goes after the table, so the selector refers to markup that is already
		// written; it waits for document ready through jQuery.
		composer.compose(new script().addInner("$(function(){$('#" + id + "').DataTable(" + GSON.toJson(options) + ");});"));
	}

	/**
	 * A part of the table: thead, tbody, tr or th.
	 */
	private static class Part extends TagElement<Part> {
		Part(String tag) {
			super(tag);
		}
	}
}
