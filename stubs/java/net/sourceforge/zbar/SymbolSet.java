// Stand-in for the ZBar scanner (net.sourceforge.zbar is not served): the codes of one scan.
package net.sourceforge.zbar;

import java.util.ArrayList;

public class SymbolSet extends ArrayList<Symbol> {
}
