/*
 * Renders labelled values as two-column table rows: a right-aligned label cell and a value cell
 * that takes the remaining width. Constructor flags choose a narrow or normal CSS class, a default
 * alignment for values (null leaves it unset) and whether labels are bold.
 */
package com.beldara.copos;

import org.ralledor.html.attributes.Size;
import org.ralledor.html.attributes.Style;
import org.ralledor.html.attributes.font_weight;
import org.ralledor.html.attributes.text_align;
import org.ralledor.html.attributes.unit;
import org.ralledor.html.attributes.white_space;
import org.ralledor.html.bootstrap4.ClassBuilder;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.tags.table;
import org.ralledor.html.tags.td;
import org.ralledor.html.tags.tr;

public class KeyValueForm extends table
{
    private final text_align defaultAlign;
    private final boolean boldName;

    public KeyValueForm(boolean narrow, text_align defaultAlign, boolean boldName)
    {
        this.defaultAlign = defaultAlign;
        if(narrow)
            addClass("key-value-form-narrow");
        else
            addClass("key-value-form");
        this.boldName = boldName;
    }

    public KeyValueForm()
    {
        this(false, null, true);
    }

    public KeyValueForm(boolean narrow)
    {
        this(narrow, null, true);
    }

    /**
     * Uses the alignment chosen at construction, which may be null.
     */
    public void add(String name, Object object)
    {
        add(name, object, defaultAlign);
    }

    /**
     * Adds an empty row half an em tall to separate groups of entries.
     */
    public void addSpace()
    {
        tr tr = returnAddInner(new tr().style("height:0.5em;"));
    }

    public void add(String name, Object value, text_align textAlign)
    {
        tr tr = returnAddInner(new tr());
        if(name != null)
        {
            // The label never wraps and sits flush right with half an em of padding before its
            // value.
            Style nameStyle = new Style().white_space(white_space.nowrap).text_align(text_align.right).padding_right(new Size(0.5, unit.em));
            if(boldName)
                nameStyle.font_weight(font_weight.bold);
            tr.addInner(new td().addInner(name).style(nameStyle));
            // A 100% width value cell squeezes the label column down to its widest label.
            td td = new td().addInner(value).style(new Style().width(new Size(100, unit.percent)).text_align(textAlign));
            if(textAlign != null)
                td.style(new Style().width(new Size(100, unit.percent)).text_align(textAlign));
            // Long, String, Double and Integer values get horizontal padding and dark text on
            // white; other values, such as nested elements, are left unstyled.
            if(value instanceof Long || value instanceof String || value instanceof Double || value instanceof Integer)
            {
                 td.addClass(new ClassBuilder().px(2).text(StyleColor.dark).bg(StyleColor.white).toString());
            }
            tr.addInner(td);
        }
        else if(value instanceof Long || value instanceof String || value instanceof Double || value instanceof Integer)
        {
            // Without a name, an empty first cell keeps the value in the second column, and scalar
            // text is upper-cased, so "pending" shows as "PENDING".
            tr.addInner(new td());
            String text = value.toString().toUpperCase();
            td td = new td().addInner(text).style(new Style().width(new Size(100, unit.percent)).text_align(textAlign));
            td.style(new Style().width(new Size(100, unit.percent)).text_align(textAlign));
            tr.addInner(td);
        }
        else
        {
            // Any other value, null included, goes in unchanged after an empty label cell.
            tr.addInner(new td());
            td td = new td().addInner(value).style(new Style().width(new Size(100, unit.percent)).text_align(textAlign));
            td.style(new Style().width(new Size(100, unit.percent)).text_align(textAlign));
            tr.addInner(td);
        }
    }
}
