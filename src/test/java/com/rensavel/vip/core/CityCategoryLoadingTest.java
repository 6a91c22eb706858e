/*
 * Checks how city and category JSON trees become database rows and then in-memory maps. Each test
 * builds nested nodes with node and feeds them to a Template loader, then counts rows through the
 * DAO. It then clears the static map and reruns MyApplication.onCreate, so the map entries checked
 * afterwards must come from the stored rows. The before-each step empties both the database and
 * the maps, because the maps are static and would otherwise carry entries from one test into the
 * next.
 */
package com.rensavel.vip.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rensavel.vip.StaticValues;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.MyApplication;
import com.rensavel.vip.dao.CityInfo;
import com.rensavel.vip.dao.DaoSession;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.util.CharacterParser;
import com.rensavel.vip.util.DBService;
import com.rensavel.vip.util.PinyinComparatorForUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityCategoryLoadingTest {
	final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void freshDatabaseAndMaps() {
		TestSupport.freshDatabase();
		StaticValues.cityMap.clear();
		StaticValues.cateMap.clear();
	}

	/**
	 * Builds one node as the server shapes it; childNodes is added only when children are passed,
	 * so node("301", "火锅", "1") yields just cid, name and paixu.
	 */
	static JSONObject node(String cid, String name, String paixu, JSONObject... children) throws Exception {
		JSONObject o = new JSONObject().put("cid", cid).put("name", name).put("paixu", paixu);
		if (children.length > 0) {
			JSONArray a = new JSONArray();
			for (JSONObject c : children) {
				a.put(c);
			}
			o.put("childNodes", a);
		}
		return o;
	}

	DaoSession db() {
		return DBService.getInstance(ctx).getmDaoSession();
	}

	@Test
	public void aCategoryLoadedTwiceKeepsOneRowAndComesBackAtStart() throws Exception {
		// One top-level category with two children, so three nodes in total.
		JSONArray cates = new JSONArray().put(node("3", "美食", "1", node("301", "火锅", "1"), node("302", "中餐", "2")));
		Template.getCatelistInfoFromJason(cates, ctx);
		// Loading the same tree a second time must not add rows; the count stays 3, not 6.
		Template.getCatelistInfoFromJason(cates, ctx);
		assertEquals(3, db().getCateInfoDao().count());

		// Emptying the map before onCreate proves the entries checked next were rebuilt from the
		// database.
		StaticValues.cateMap.clear();
		((MyApplication) ctx).onCreate();
		assertEquals(3, StaticValues.cateMap.size());
		// A child's pid is its parent's cid, and a first-level category child gets level "1".
		assertEquals("3", StaticValues.cateMap.get("301").getPid());
		assertEquals("1", StaticValues.cateMap.get("301").getLevel());
	}

	@Test
	public void citiesAreGroupedByPinyinLetterWithNamesWithoutALetterLast() throws Exception {
		// Four top-level cities plus one district under 重庆 and one place under that district: 4 +
		// 1 + 1 = 6 rows.
		JSONArray cities = new JSONArray().put(node("900000000", "123城", "1"))
				.put(node("410100000", "郑州", "2"))
				.put(node("500100000", "重庆", "3", node("500100001", "渝中区", "1", node("500100001001", "解放碑", "1"))))
				.put(node("210200000", "大连", "4"));
		Template.getCitylistInfoFromJason(cities, ctx, CharacterParser.getInstance());
		assertEquals(6, db().getCityInfoDao().count());

		StaticValues.cityMap.clear();
		((MyApplication) ctx).onCreate();
		assertEquals("500100000", StaticValues.cityMap.get("500100001").getPid());
		// Unlike categories, a city's first child level is "0" and the grandchild's is "1".
		assertEquals("0", StaticValues.cityMap.get("500100001").getLevel());
		assertEquals("500100001", StaticValues.cityMap.get("500100001001").getPid());
		assertEquals("1", StaticValues.cityMap.get("500100001001").getLevel());

		// the city list reads the top level back from the database and sorts it (A0_CityChooseActivity)
		List<CityInfo> top = db().getCityInfoDao().queryRaw(" where  pid=? order by  paixu asc", "-1");
		// The query orders by paixu, which puts 123城 first, but the pinyin sort regroups by letter
		// and puts the "#" group after all letters.
		Collections.sort(top, new PinyinComparatorForUser());
		List<String> shown = new ArrayList<String>();
		for (CityInfo c : top) {
			shown.add(c.getSortLetters() + c.getName());
		}
		assertEquals("[C重庆, D大连, Z郑州, #123城]", shown.toString());
	}
}
