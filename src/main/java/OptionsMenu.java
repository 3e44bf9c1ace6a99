/*
 * Keeps a tree menu as flat per-level string tables joined by a link table, and holds in items the
 * labels of the level now open. loadRootItems fills items from level 0. navigate either descends
 * from the highlighted entry, flips a two-state entry in place, opens a full-text page or climbs
 * back one level, rebuilding items each time. selected and scrolledTo are indexed by level, and
 * their sum gives the absolute index of the highlighted entry in its options row.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class OptionsMenu
{
	private String options[][];

	// rows: source depth, source item index, target item index; a -1 in row 0 ends the table
	private int links[][];

	static String defaultLabels[] = {"Optionen", "Zur\u9edek", "W\u92d2len"};

	/**
	 * Indexed like options; 0 shows the first label of a switch entry, 1 the second.
	 */
	private int switchState[][];
	
	private MenuCanvas owner;
	int depth;
	/**
	 * selected and scrolledTo get one slot per level plus one, because navigate writes scrolledTo
	 * for the level below the current one.
	 */
	int selected[];
	int scrolledTo[];
	String items[];
	boolean fulltext;
	TextView fulltextView;
	boolean loadItems;
	Image background;
	
	boolean visible;
	boolean active;
	public OptionsMenu()
	{}

	/** Gives the menu its owner and tables and shows the root level. */
	public OptionsMenu(MenuCanvas owner, String[][] options, int[][] links, int[][] switchState)
	{
		this.owner = owner;
		this.options = options;
		this.links = links;
		this.switchState = switchState;
		selected = new int[options.length + 1];
		scrolledTo = new int[options.length + 1];
		loadRootItems();
	}

	final void loadRootItems()
	{
          depth = 0;
          int l;
          // Counts entries up to the first null; without one the loop runs past the end of the
          // row.
          for(l = 0; options[0][l] != null; l++);
          items = new String[l];
          for(int i = 0; i < l; i++)
          {
               items[i] = options[0][i];
               // An entry "@@switch:X@@Y" shows X when its state is 0 and Y otherwise: 9 skips the
               // prefix and the search from 2 finds the second "@@", so "@@switch:On@@Off" with
               // state 1 shows "Off".
               if(items[i].startsWith("@@switch:"))
               {
            	   if(switchState[0][i] == 0)
            		   items[i] = items[i].substring(9, items[i].indexOf("@@", 2));
            	   else
            		   items[i] = items[i].substring(items[i].indexOf("@@", 2) + 2, items[i].length());
               }
          }
	}	
	
	/**
	 * Returns false when the entry has no links or the root is already open, and true otherwise,
	 * including a forward step while a full-text page is open, which changes nothing.
	 */
	boolean navigate(boolean forward)
	{
         Vector newItems = new Vector();
         if(forward && !fulltext)
         {
         	int d = depth;
         	// Absolute index in options[depth]: the on-screen cursor plus the level's scroll
         	// start.
         	int i = selected[depth] + scrolledTo[depth];
         	// Only the first link from this entry counts here; its target becomes the scroll start
         	// of the next level, so that level's on-screen row 0 maps to that index.
         	for(int lnk = 0; links[0][lnk] != -1; lnk++)
         	{
         		if(links[0][lnk] == d &&
         		   links[1][lnk] == i)
         		{
					scrolledTo[depth + 1] = links[2][lnk];
         			break;
         		}
         	}
          	// CHECK THIS LINK, IF IT IS A SWITCHABLE OPTION SKIP ON, OFF TO GET THE STATE
          	// BY FLICKING THE STATE AND JUST UPDATE THE PRESENTATION TEXT
         	if(options[d][i].startsWith("@@switch:"))
         	{
         		if(switchState[d][i] == 0)
         			switchState[d][i] = 1;
         		else
	           if(switchState[d][i] == 1)
	        	   switchState[d][i] = 0;
	        	 
	           if(switchState[d][i] == 0)
	        	   items[selected[depth]] = options[d][i].substring(9, options[d][i].indexOf("@@", 2));
	           else
	        	   items[selected[depth]] = options[d][i].substring(options[d][i].indexOf("@@", 2) + 2, options[d][i].length());

	           // The owner gets the absolute index and the level; depth stays put, so the same
	           // list remains open with the new label.
	           owner.onSwitchToggled(i, d); 
         	
          	return true;
         	}
         	
            for (int linkCount = 0; links[0][linkCount] != -1; linkCount++) 
            {
			      if (links[0][linkCount] == depth &&
			      	  links[1][linkCount] == i)
	              newItems.addElement(new Integer(links[2][linkCount]));
	         }
	         // No links and not a switch: a leaf, so nothing opens.
	         if(newItems.isEmpty())
	         	return false;
	        else
	        if(newItems.size() == 1)
	        {	
               int item = ((Integer)newItems.elements().nextElement()).intValue();
               // A lone link must lead to a page; its text after the 11-character prefix fills a
               // TextView as tall as the screen less the header and padding. depth still rises so
               // that a back step leaves the page.
               if(options[depth + 1][item].startsWith("@@fulltext:"))
               {
               	 fulltext = true;
					fulltextView = new TextView(
						owner, 
						null, 
						options[depth + 1][item].substring(11, options[depth + 1][item].length()), 
						240,
						320 - owner.getHeaderHeight() - 2 * owner.layout.padding,
						owner.layout.textStyle);
		           depth++;
             	 return true;
             }
             else
             	throw new IllegalArgumentException("Options: single element encountered in Options string; should start"
             												 + " with \"@@fulltext:\"");
	       	}
            else
            {
               // Resets the owner's stored cursor for the level about to be entered; depth is read
               // here before the increment below.
               MenuCanvas.cursorPositions[owner.optionsMenu.depth + 1] = 0;

				items = new String[newItems.size()];
               Enumeration e = newItems.elements();
               int slot = 0;
               Integer linkPtr;
               depth++;
               while(e.hasMoreElements())
               {
               	linkPtr = (Integer)e.nextElement();
               	items[slot] = options[depth][linkPtr.intValue()];
               	if(items[slot].startsWith("@@switch:"))
               	{
	                  if(switchState[depth][slot + scrolledTo[depth]] == 0)
    	                 items[slot] = items[slot].substring(9, items[slot].indexOf("@@", 2));
        	          else
            	         items[slot] = items[slot].substring(items[slot].indexOf("@@", 2) + 2, items[slot].length());
               	}
               	slot++;
               }
               return true;
            }
          }
          else
          if(!forward)
          {
             // Going back always leaves any page and resets the cursor of the level being left.
             fulltext = false;
             selected[depth] = 0;
            if(depth == 0)
               return false;
            else
            if(depth == 1)
            {
               loadRootItems();
            }
            else
            {
               // Level depth-1 was opened from the entry chosen at depth-2, so its links are
               // gathered again from that entry's absolute index.
               for(int linkCount = 0; links[0][linkCount] != -1; linkCount++)
               {
               	if(links[1][linkCount] == (scrolledTo[depth - 2] + selected[depth - 2]) &&
               	   links[0][linkCount] == depth - 2)
               	   newItems.addElement(new Integer(links[2][linkCount]));
               }
	        	items = new String[newItems.size()];
    	        Enumeration e = newItems.elements();
        	    int i = 0;
            	Integer linkPtr;
                depth--;
            	while(e.hasMoreElements())
               {
                    linkPtr = (Integer)e.nextElement();
                    items[i] = options[depth][linkPtr.intValue()];
               		if(items[i].startsWith("@@switch:"))
	               	{
                     	if(switchState[depth][i + scrolledTo[depth]] == 0)
	                     items[i] = items[i].substring(9, items[i].indexOf("@@", 2));
	                  	else
    	                 items[i] = items[i].substring(items[i].indexOf("@@", 2) + 2, items[i].length());
        	       	}
              	i++;
               }
            }
         }
         return true;
	}
}
