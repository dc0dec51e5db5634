/*
 * Builds an on-screen keyboard as a tree of Bootstrap-styled HTML items for a page to embed. Each
 * factory method returns one button wired to client-side script handlers named Keyboard.*, and
 * createKeyboard appends those buttons in reading order to five flex rows inside a dark container.
 * Every key registers Keyboard.mousedown(event) on mousedown, while the click handler depends on
 * the key's role: characters, shift, caps, backspace and enter each call their own handler.
 * Character keys carry the text they stand for in the button value, so the click handler receives
 * it through the event target rather than the visible label.
 */
package com.beldara.copos.W9;

import org.ralledor.html.bootstrap4.Button;
import org.ralledor.html.bootstrap4.Item;
import org.ralledor.html.bootstrap4.classes.Display;
import org.ralledor.html.bootstrap4.classes.Justify;
import org.ralledor.html.bootstrap4.classes.StyleColor;

public class SmallKeyboard {

	      /**
	       * Makes a single-letter key whose label and value are both c, e.g. createLetterKey("Q")
	       * gives label "Q" and value "Q"; the name "letter" is what sets letter buttons apart
	       * from symbol buttons, which get no name.
	       */
	      static Button createLetterKey(String c)
	      {
	    	  Button letter = (Button) new Button().addClass("button-key").addInner(c).color(StyleColor.light).mx(1).my(1);	    	  
	    	  letter.onmousedown("Keyboard.mousedown(event)");	    	  
	    	  letter.onclick("Keyboard.handleKey(event)");
	    	  letter.value(c);
	    	  letter.name("letter");
	    	  return letter;
	      }
	      
	      /**
	       * Makes a two-character key with the shifted character c2 stacked above the base
	       * character c through a <br> in the label. The value joins base then shifted, so
	       * createSymbolKey("1", "!") yields label "!<br>1" and value "1!", and both characters
	       * reach the click handler together.
	       */
	      static Button createSymbolKey(String c, String c2)
	      {
	    	  Button symbol = (Button) new Button().addClass("button-character").addInner(c2 + "<br>" + c).color(StyleColor.light).mx(1).my(1);	    	  
	    	  symbol.onmousedown("Keyboard.mousedown(event)");	    	  
	    	  symbol.onclick("Keyboard.handleKey(event)");	    	  
	    	  symbol.value(c + c2);
	    	  return symbol;	    	
	      }
	      
	      
	      /**
	       * Makes a dark, disabled filler key whose width comes from the CSS class supplied by the
	       * caller; it has a mousedown handler but no click handler, so it produces no character.
	       */
	      static Button createSpaceKey(String cssClass)
	      {
	    	  Button b = (Button) new Button().addClass(cssClass).color(StyleColor.dark).mx(1).my(1).disabled();
	    	  b.onmousedown("Keyboard.mousedown(event)");	    	  
	            
	    	  
	              return b;
	      }
	        
	        
	      /**
	       * The two shift keys differ only in their side class; both share the "button-shift"
	       * class and the name "shift", so script and styles can treat them as one group.
	       */
	      static Button createRightShift()
	      {
	    	  Button shift = (Button) new Button().addClass("button-right-shift").addClass("button-shift").mx(1).my(1).addInner("Shift");
	    	  shift.onmousedown("Keyboard.mousedown(event)");	    	  
	    	  shift.onclick("Keyboard.handleShift(event)");	    	  
	    	  shift.name("shift");
	    	  return shift;
	      }


	      static Button createLeftShift()
	      {
	    	  Button shift = (Button) new Button().addClass("button-left-shift").addClass("button-shift").mx(1).my(1).addInner("Shift");
	    	  shift.onmousedown("Keyboard.mousedown(event)");	    	  
	    	  shift.onclick("Keyboard.handleShift(event)");
	    	  shift.name("shift");
	    	  return shift;
	      }
	            
	      
	      /**
	       * Uses text(StyleColor.dark) where most other keys call color(...), and the label breaks
	       * over two lines with <br>.
	       */
	      static Button createBackSpace()
	      {
	    	  Button b = (Button) new Button().addClass("button-backspace").text(StyleColor.dark).mx(1).my(1).addInner("Back<br>Space");	    	  
	    	  b.onmousedown("Keyboard.mousedown(event)");
	    	  b.onclick("Keyboard.handleBackSpace(event)");	    	 
	    	  
	    	      return b;
	      }
	      
	      /**
	       * The label is empty so the key shows only its styled width; the value of a single space
	       * goes through the same handleKey path as the letter and symbol keys.
	       */
	      static Button createSpaceBar()
	      {
	    	  Button space = (Button) new Button().addClass("button-spacebar").mx(1).my(1).color(StyleColor.light).addInner("");
	    	  space.onmousedown("Keyboard.mousedown(event)");
	    	  space.onclick("Keyboard.handleKey(event)");
	    	  space.value(" ");
	    	  return space;
	      }
	      
	      
	      /**
	       * Styled with the primary color so it stands out from the light character keys.
	       */
	      static Button createEnterKey()
	      {
	    	  Button return_Def = (Button) new Button().addClass("button-return").mx(1).my(1).color(StyleColor.primary).addInner("Enter");
	    	  return_Def.onmousedown("Keyboard.mousedown(event)");
	    	  return_Def.onclick("Keyboard.handleEnter(event)");	    	  
	    	  return return_Def;
	      }	      
	      
	      static Button createTab()
	      {
	    	  Button return_Def = new Button().addClass("button-tab").mx(1).my(1).addInner("Tab");
	    	  return_Def.onmousedown("Keyboard.mousedown(event)");
	    	  return_Def.onclick("Keyboard.handleEnter(event)");	    	  
	    	  return return_Def;
	      }	    	      
	      
	      /**
	       * Shares the "button-shift" class with both shift keys, but its name "caps" and the
	       * handleCaps handler keep it apart from them in script.
	       */
	      static Button createCaps()
	      {
	    	  Button caps = (Button) new Button().addClass("button-caps").addClass("button-shift").mx(1).my(1).addInner("Caps<br>Lock");
	    	  caps.onmousedown("Keyboard.mousedown(event)");	    	  
	    	  caps.onclick("Keyboard.handleCaps(event)");
	    	  caps.name("caps");
	    	  return caps;
	      }
	      
	      /**
	       * Builds the whole layout in one pass; each returnAddInner call appends, so the call
	       * order below fixes the left-to-right order of the keys and the top-to-bottom order of
	       * the rows.
	       */
	      public static Item createKeyboard()
	       {
	               // Left padding with vertical padding frames the rows inside the dark
	               // background.
	               Item keyboard = new Item().bg(StyleColor.dark);
	               keyboard.pl(1).py(2);
	               
	               
	               //num keys row
	               Item row1 = keyboard.returnAddInner(new Item()).d(Display.flex).justify_content(Justify.start);
	               // Thirteen symbol keys, from backtick through equals, come before Backspace on
	               // the right end.
	               row1.returnAddInner(createSymbolKey("`", "~"));
	                  row1.returnAddInner(createSymbolKey("1", "!"));
	                  row1.returnAddInner(createSymbolKey("2", "@"));
	                  row1.returnAddInner(createSymbolKey("3", "#"));
	                  row1.returnAddInner(createSymbolKey("4", "$"));
	                  row1.returnAddInner(createSymbolKey("5", "%"));
	                  row1.returnAddInner(createSymbolKey("6", "^"));
	                  row1.returnAddInner(createSymbolKey("7", "&"));
	                  row1.returnAddInner(createSymbolKey("8", "*"));
	                  row1.returnAddInner(createSymbolKey("9", "("));
	                  row1.returnAddInner(createSymbolKey("0", ")"));
	                  row1.returnAddInner(createSymbolKey("-", "_"));
	                  row1.returnAddInner(createSymbolKey("=", "+"));
	                  row1.returnAddInner(createBackSpace());
	                  
	                  // The Tab row: Tab, the letters Q to P, then brackets and backslash; "\\" in
	                  // Java source is a single backslash character.
	                  Item row2 = keyboard.returnAddInner(new Item()).d(Display.flex).justify_content(Justify.start);
	                  row2.returnAddInner(createTab());
	                  row2.returnAddInner(createLetterKey("Q"));
                      row2.returnAddInner(createLetterKey("W"));
                      row2.returnAddInner(createLetterKey("E"));
                      row2.returnAddInner(createLetterKey("R"));
                      row2.returnAddInner(createLetterKey("T"));  
                      row2.returnAddInner(createLetterKey("Y"));
                      row2.returnAddInner(createLetterKey("U"));
                      row2.returnAddInner(createLetterKey("I"));
                      row2.returnAddInner(createLetterKey("O"));
                      row2.returnAddInner(createLetterKey("P"));
                      row2.returnAddInner(createSymbolKey("[", "{"));
                      row2.returnAddInner(createSymbolKey("]", "}"));
                      row2.returnAddInner(createSymbolKey("\\", "|"));
                      
                      // The home row runs from Caps Lock through A to L, then the semicolon and
                      // quote keys, with Enter at the end; "\"" is the double-quote as the shifted
                      // character.
                      Item row3 = keyboard.returnAddInner(new Item()).d(Display.flex).justify_content(Justify.start);
                      row3.returnAddInner(createCaps());
                      row3.returnAddInner(createLetterKey("A"));
                      row3.returnAddInner(createLetterKey("S"));
                      row3.returnAddInner(createLetterKey("D"));
                      row3.returnAddInner(createLetterKey("F"));
                      row3.returnAddInner(createLetterKey("G"));  
                      row3.returnAddInner(createLetterKey("H"));
                      row3.returnAddInner(createLetterKey("J"));
                      row3.returnAddInner(createLetterKey("K"));
                      row3.returnAddInner(createLetterKey("L"));
                      row3.returnAddInner(createSymbolKey(";", ":"));
                      row3.returnAddInner(createSymbolKey("'", "\""));
                      row3.returnAddInner(createEnterKey());
                      
                      // The shift row sets its own dark background as well, with a shift key at
                      // each end around Z to M and the comma, period and slash keys.
                      Item row4 = keyboard.returnAddInner(new Item()).d(Display.flex).justify_content(Justify.start).bg(StyleColor.dark);
                      row4.returnAddInner(createLeftShift());
                      row4.returnAddInner(createLetterKey("Z"));
                      row4.returnAddInner(createLetterKey("X"));
                      row4.returnAddInner(createLetterKey("C"));
                      row4.returnAddInner(createLetterKey("V"));  
                      row4.returnAddInner(createLetterKey("B"));
                      row4.returnAddInner(createLetterKey("N"));
                      row4.returnAddInner(createLetterKey("M"));
                      row4.returnAddInner(createSymbolKey(",", "<"));
                      row4.returnAddInner(createSymbolKey(".", ">"));
                      row4.returnAddInner(createSymbolKey("/", "?"));
                      row4.returnAddInner(createRightShift());
                      
                      // The bottom row holds only a filler key sized by the "minus-Space" class
                      // followed by the space bar.
                      Item row5 = keyboard.returnAddInner(new Item()).d(Display.flex).justify_content(Justify.start).bg(StyleColor.dark);
                      row5.returnAddInner(createSpaceKey("minus-Space"));
                      row5.returnAddInner(createSpaceBar());
                      
                      
	               
                      return keyboard;
	             }
	      
}
