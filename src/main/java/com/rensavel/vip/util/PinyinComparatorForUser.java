package com.rensavel.vip.util;

import com.rensavel.vip.dao.CityInfo;

import java.util.Comparator;

/**
 * Orders cities by their sort letter A..Z, with "#" (names without a letter) after Z.
 */
public class PinyinComparatorForUser implements Comparator<CityInfo> {

	@Override
	public int compare(CityInfo o1, CityInfo o2) {
		boolean other1 = "#".equals(o1.getSortLetters());
		boolean other2 = "#".equals(o2.getSortLetters());
		if (other1 || other2) {
			return other1 == other2 ? 0 : (other1 ? 1 : -1);
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
