/*
 * Stand-in for SymbolSet of the ZBar Android SDK (net.sourceforge.zbar): the codes found by the last
 * ImageScanner.scanImage, to iterate over.
 */
package net.sourceforge.zbar;

import java.util.Iterator;
import java.util.List;

public class SymbolSet implements Iterable<Symbol> {
	private final List<Symbol> mSymbols;

	SymbolSet(List<Symbol> symbols) {
		mSymbols = symbols;
	}

	@Override
	public Iterator<Symbol> iterator() {
		return mSymbols.iterator();
	}
}
