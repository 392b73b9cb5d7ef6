/*
 * Drives the app end to end under Robolectric by chaining screens: the launcher is tapped into a
 * catalog, and the catalog into an article. Each hop starts the activity named in the intent the
 * tap recorded, so the extras passed between screens are tested exactly as sent. The assertions
 * pin the bundled data: four categories, the eight blade titles of category 1 in order, their
 * pictures and paragraphs, the page counter, and the toasts shown when paging past either end.
 */
package com.evvazo.ancientweapon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each test starts from the manifest's launcher and taps on as a user would. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * Titles of category 1 in list order; tests use its length, 8, as the page total and to index
	 * the last row.
	 */
	private static final String[] BLADES = {"环首刀", "陌刀", "朴刀", "偃月刀", "雁翎刀", "苗刀", "腰刀", "斩马刀"};

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent intent) throws Exception {
		// The class is read from the intent's component, so the helper starts whatever the tap
		// targeted; the unchecked cast relies on the caller expecting that type.
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(c, intent).setup().get();
		// Idling the main looper runs posted work, such as list layout, before assertions read the
		// views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Taps row n of the activity's list and returns the intent that the tap started. */
	private static Intent tap(Activity activity, int n) {
		shadowOf((ListView) activity.findViewById(R.id.lv)).performItemClick(n);
		// Returns null if the tap started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Activity launcher() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	private static TitleCatalog catalog(int category) throws Exception {
		// Category ids are 1-based and rows 0-based, so catalog(2) taps launcher row 1.
		return start(tap(launcher(), category - 1));
	}

	private static ShowContent article(int category, int row) throws Exception {
		// The row is 0-based: article(1, 1) opens the second title, 陌刀.
		return start(tap(catalog(category), row));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The raw resource that an ImageView shows, or 0 when it shows none. */
	private static int picture(ImageView iv) {
		// getCreatedFromResId gives back the resource id the drawable was loaded from, letting
		// tests compare against R.raw ids.
		return iv.getDrawable() == null ? 0 : shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	private static int picture(Activity activity, int id) {
		return picture((ImageView) activity.findViewById(id));
	}

	@Test
	public void launcherListsCategoriesAndOpensOne() throws Exception {
		Activity main = launcher();
		ListView lv = (ListView) main.findViewById(R.id.lv);
		assertEquals(4, lv.getCount());
		assertEquals("弓弩", lv.getItemAtPosition(3));

		Intent intent = tap(main, 1);
		assertEquals(TitleCatalog.class.getName(), intent.getComponent().getClassName());
		// Row 1 sends ID "2" and its own name, matching position + 1 in MainActivity.
		assertEquals("2", intent.getStringExtra("ID"));
		assertEquals("剑", intent.getStringExtra("name"));
	}

	@Test
	public void catalogShowsCategoryNameAndItsTitlesInOrder() throws Exception {
		TitleCatalog catalog = catalog(1);
		assertEquals("刀", catalog.getTitle().toString());
		ListView lv = (ListView) catalog.findViewById(R.id.lv);
		assertEquals(BLADES.length, lv.getCount());
		for (int i = 0; i < BLADES.length; i++) {
			assertEquals(BLADES[i], lv.getItemAtPosition(i));
		}
	}

	@Test
	public void rowTapOpensArticleWithItsIdCategoryAndPosition() throws Exception {
		Intent intent = tap(catalog(1), 1);
		assertEquals(ShowContent.class.getName(), intent.getComponent().getClassName());
		// The article ID differs from the catalog position (row 1 gives "3"), while Num carries
		// the 0-based row as an int.
		assertEquals("3", intent.getStringExtra("ID"));
		assertEquals("1", intent.getStringExtra("categoryID"));
		assertEquals(1, intent.getIntExtra("Num", -1));
	}

	@Test
	public void thumbnailIsFirstPictureAndNoneWithoutPicture() throws Exception {
		ListView lv = (ListView) catalog(1).findViewById(R.id.lv);
		assertEquals(R.raw.i1, picture((ImageView) lv.getChildAt(0).findViewById(R.id.iv)));
		assertEquals(R.raw.i2, picture((ImageView) lv.getChildAt(1).findViewById(R.id.iv)));

		// The last row, 斩马刀, has no picture and is drawn in a recycled row.
		lv.scrollListBy(lv.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
		View last = lv.getChildAt(lv.getChildCount() - 1);
		assertEquals("斩马刀", ((TextView) last.findViewById(R.id.tv_title)).getText().toString());
		// The recycled row must have its picture cleared (expecting 0) rather than keep an earlier
		// thumbnail.
		assertEquals(0, picture((ImageView) last.findViewById(R.id.iv)));
	}

	@Test
	public void articleShowsTitleParagraphsPicturesAndPage() throws Exception {
		ShowContent show = article(1, 1);
		assertEquals("陌刀", text(show, R.id.tv_title));
		assertTrue(text(show, R.id.tv1).startsWith("陌刀是唐代"));
		assertTrue(text(show, R.id.tv2).startsWith("步兵手持陌刀"));
		assertEquals(R.raw.i2, picture(show, R.id.iv1));
		assertEquals(R.raw.i3, picture(show, R.id.iv2));
		// 陌刀 has two paragraphs and two pictures, so slots 3 to 6 must stay empty.
		int[] emptyText = {R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6};
		int[] emptyPictures = {R.id.iv3, R.id.iv4, R.id.iv5, R.id.iv6};
		for (int i = 0; i < emptyText.length; i++) {
			assertEquals("", text(show, emptyText[i]));
			assertEquals(0, picture(show, emptyPictures[i]));
		}
		// The page shows row + 1 over the category size: row 1 of 8 gives "2/8".
		assertEquals("2/8", text(show, R.id.tv_page));
	}

	@Test
	public void prevAndNextPageThroughTheCategory() throws Exception {
		ShowContent show = article(1, 0);
		// On the first page Prev only shows a toast; title and page stay unchanged.
		show.findViewById(R.id.btn_pre).performClick();
		assertEquals("已经是第一页", ShadowToast.getTextOfLatestToast());
		assertEquals("环首刀", text(show, R.id.tv_title));
		assertEquals("1/8", text(show, R.id.tv_page));

		show.findViewById(R.id.btn_next).performClick();
		assertEquals("陌刀", text(show, R.id.tv_title));
		// Paging must clear slots the new article does not fill.
		assertEquals("", text(show, R.id.tv3));
		assertEquals("2/8", text(show, R.id.tv_page));

		show.findViewById(R.id.btn_next).performClick();
		assertEquals("朴刀", text(show, R.id.tv_title));
		assertEquals(R.raw.i4, picture(show, R.id.iv1));
		// 朴刀 has one picture, so iv2 must be cleared after 陌刀 showed two.
		assertEquals(0, picture(show, R.id.iv2));

		show.findViewById(R.id.btn_pre).performClick();
		assertEquals("陌刀", text(show, R.id.tv_title));
		assertEquals("2/8", text(show, R.id.tv_page));

		// Index 7 is 斩马刀, which has no picture; Next there must toast and stay on 8/8.
		ShowContent last = article(1, BLADES.length - 1);
		assertEquals(0, picture(last, R.id.iv1));
		last.findViewById(R.id.btn_next).performClick();
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
		assertEquals("斩马刀", text(last, R.id.tv_title));
		assertEquals("8/8", text(last, R.id.tv_page));
	}

	@Test
	public void upButtonClosesArticleAndCatalog() throws Exception {
		TitleCatalog catalog = catalog(2);
		ShowContent show = start(tap(catalog, 0));
		// android.R.id.home is the action bar's Up item; each screen is expected to finish on it.
		shadowOf(show).clickMenuItem(android.R.id.home);
		assertTrue(show.isFinishing());
		shadowOf(catalog).clickMenuItem(android.R.id.home);
		assertTrue(catalog.isFinishing());
	}
}
