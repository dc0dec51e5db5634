/*
 * Builds a Bootstrap-styled table driven by DataTables. Fixed slots for header and footer surround
 * a tbody, so the output order is always header, rows, footer. The header comes either from a
 * TableHeader or from a list of headings, and blank headings mark columns that cannot be sorted.
 * compose writes the table, then a ready script whose JSON is the Gson form of the options plus a
 * columnDefs entry for those columns.
 */
package org.ralledor.html.bootstrap4.DataTables;

import java.util.ArrayList;

import org.ralledor.html.DataTables.DataTableOptions;
import org.ralledor.html.bootstrap4.StyleComponent;
import org.ralledor.html.bootstrap4.TableRow;
import org.ralledor.html.deprecated.TableFooter;
import org.ralledor.html.deprecated.TableHeader;
import org.ralledor.html.elements.Composer;
import org.ralledor.html.elements.Element;
import org.ralledor.html.elements.TagElement;
import org.ralledor.html.tags.script;
import org.ralledor.html.tags.th;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * A Bootstrap table run by DataTables (https://datatables.net), whose scripts the page includes itself:
 * the table is followed by the script $('#id').DataTable({...}) with the options as JSON. The header,
 * the rows and the footer are written in that order, whenever they were set.
 */
public class DataTableBootstrap4 extends StyleComponent<DataTableBootstrap4> {

	private static final Gson GSON = new Gson();

	/**
	 * The options object is kept as passed in, so later changes to it before compose still reach
	 * the script.
	 */
	private final DataTableOptions options;
	private final Slot header = new Slot();
	private final Part tbody = new Part("tbody");
	private final Slot footer = new Slot();
	/**
	 * Holds zero-based indexes of the columns to send as targets of one non-orderable columnDef.
	 */
	private final ArrayList<Integer> notOrderable = new ArrayList<Integer>();

	public DataTableBootstrap4(DataTableOptions options) {
		super("table", "table");
		addClass("table-striped w-100");
		this.options = options;
		addInner(header);
		addInner(tbody);
		addInner(footer);
	}

	public DataTableBootstrap4 addRow(TableRow row) {
		tbody.addInner(row);
		return this;
	}

	public DataTableBootstrap4 setHeader(TableHeader tableHeader) {
		// Setting a new header replaces any earlier one, including one built by
		// setHeaderWithBlankColumnsNotOrderable.
		header.element = tableHeader;
		// A TableHeader carries no blank-column marks, so the marks of an earlier heading list are
		// cleared.
		notOrderable.clear();
		return this;
	}

	public DataTableBootstrap4 setFooter(TableFooter tableFooter) {
		footer.element = tableFooter;
		return this;
	}

	/**
	 * One header cell per argument: a th is used as it is, anything else is written in a th (text
	 * unescaped). A null or blank header marks a column, such as one for buttons, that cannot be sorted.
	 */
	public DataTableBootstrap4 setHeaderWithBlankColumnsNotOrderable(Object... headers) {
		Part tr = new Part("tr");
		// The marks are cleared before the loop, so only the headings of this call decide which
		// columns cannot be sorted.
		notOrderable.clear();
		for (int i = 0; i < headers.length; i++) {
			Object heading = headers[i];
			// A th object is added as it is and is never marked as not orderable, even when its
			// content is blank.
			if (heading instanceof th) {
				tr.addInner(heading);
			} else {
				tr.addInner(new Part("th").addInner(heading));
			}
			// A String counts as blank after trimming, so ("Name", "", null, "  ") marks columns
			// 1, 2 and 3.
			if (heading == null || heading instanceof String && ((String) heading).trim().isEmpty()) {
				notOrderable.add(i);
			}
		}
		Part thead = new Part("thead");
		thead.addInner(tr);
		// A new thead replaces any earlier header, so calling this again does not add a second
		// header row.
		header.element = thead;
		return this;
	}

	@Override
	public void compose(Composer composer) throws Throwable {
		// The id is read before the tag is written, so the id the script selects is the one that
		// appears on the table.
		String id = id();
		super.compose(composer);
		// Gson's tree leaves out null fields, so an unset order or lengthMenu is simply not sent
		// and DataTables uses its own default.
		JsonObject json = GSON.toJsonTree(options).getAsJsonObject();
		if (!notOrderable.isEmpty()) {
			JsonObject columnDef = new JsonObject();
			columnDef.addProperty("orderable", false);
			columnDef.add("targets", GSON.toJsonTree(notOrderable));
			JsonArray columnDefs = new JsonArray();
			columnDefs.add(columnDef);
			// For marked columns 1 and 2 the options gain
			// "columnDefs":[{"orderable":false,"targets":[1,2]}].
			json.add("columnDefs", columnDefs);
		}
		// The script is written after the table, so the selector finds the table once the document
		// is ready.
		composer.compose(new script().addInner("$(function(){$('#" + id + "').DataTable(" + GSON.toJson(json) + ");});"));
	}

	/**
	 * A part of the table: thead, tbody, tr or th.
	 */
	private static class Part extends TagElement<Part> {
		Part(String tag) {
			super(tag);
		}
	}

	/**
	 * Holds the place of the header or the footer: writes it once set.
	 */
	private static class Slot extends Element {
		private Element element;

		@Override
		public void compose(Composer composer) throws Throwable {
			if (element != null) {
				composer.compose(element);
			}
		}
	}
}
