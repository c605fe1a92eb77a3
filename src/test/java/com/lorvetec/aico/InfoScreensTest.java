/*
 * Runs under Robolectric with no catalogue server, since it does not extend CatalogTest and uses
 * only its static helpers. From the home screen it opens HandyFactsActivity. For each of six topic
 * buttons it checks the content pager's page count and the pager's Contents, Help and back
 * navigation. It then checks NeedHelpActivity's call, mail, website and contents actions by the
 * intents they start, and AboutActivity's texts and website button.
 */
package com.lorvetec.aico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Handy Facts, Need Help and About: screens of the app's own, with no catalogue behind them. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	static HandyFactsActivity openHandyFacts() {
		AicoActivity home = CatalogTest.home();
		CatalogTest.tap(home, "Handy Facts");
		return CatalogTest.next(home, HandyFactsActivity.class);
	}

	/**
	 * getNextStartedActivity takes the intent off Robolectric's record of started activities, so
	 * each call checks the next start in turn.
	 */
	static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void handyFactsTopicsOpenTheirPages() {
		HandyFactsActivity facts = openHandyFacts();
		// These are parallel arrays: the i-th button must open a pager with pages[i] pages, so the
		// first topic has 7.
		int[] topics = { R.id.somkeBtn, R.id.mainsfeedBtn, R.id.radiolinkBtn, R.id.hardwiredBtn, R.id.wiringBtn, R.id.carbonBtn };
		int[] pages = { 7, 2, 6, 3, 3, 5 };
		for (int i = 0; i < topics.length; i++) {
			facts.findViewById(topics[i]).performClick();
			HandyFactsContentsActivity contents = CatalogTest.next(facts, HandyFactsContentsActivity.class);
			assertEquals(pages[i], ((ViewPager) contents.findViewById(R.id.ContentLayout)).getAdapter().getCount());

			// Each start is checked right after the click that made it, so every assertion reads
			// the intent just started.
			contents.findViewById(R.id.layout0_contents_button).performClick();
			assertEquals(HandyFactsActivity.class.getName(), started(facts));
			contents.findViewById(R.id.layout0_help_button).performClick();
			assertEquals(NeedHelpActivity.class.getName(), started(facts));
			// Back on the content screen starts HandyFactsActivity again rather than only
			// finishing.
			contents.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(HandyFactsActivity.class.getName(), started(contents));
		}
		// tap fails unless exactly one view shows the text.
		CatalogTest.tap(facts, "Need Help");
		assertEquals(NeedHelpActivity.class.getName(), started(facts));
	}

	@Test
	public void needHelpCallsMailsBrowsesAndGoesBack() {
		HandyFactsActivity facts = openHandyFacts();
		CatalogTest.tap(facts, "Need Help");
		NeedHelpActivity help = CatalogTest.next(facts, NeedHelpActivity.class);

		CatalogTest.tap(help, "Call");
		Intent call = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://01234567890", call.getDataString());

		CatalogTest.tap(help, "E-mail");
		// E-mail starts a chooser, and the send intent is carried inside it as EXTRA_INTENT.
		Intent send = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("enquiries@vendor.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		CatalogTest.tap(help, "Website");
		Intent view = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.vendor.example", view.getDataString());

		CatalogTest.tap(help, "Contents");
		assertEquals(HandyFactsActivity.class.getName(), started(help));
	}

	@Test
	public void aboutShowsItsTextsAndOpensTheWebsite() {
		AicoActivity home = CatalogTest.home();
		// About is reached through the options menu item, not a button.
		shadowOf(home).clickMenuItem(R.id.menuAbout);
		AboutActivity about = CatalogTest.next(home, AboutActivity.class);
		for (String text : new String[] { "Aico makes smoke, heat and carbon monoxide alarms", "Version 1.0" }) {
			// find requires exactly one view with the text. isShown also requires that view and
			// all its ancestors to be visible.
			assertTrue(text, CatalogTest.find(about, text).isShown());
		}
		about.findViewById(R.id.websiteBtn).performClick();
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.vendor.example/about", view.getDataString());
	}
}
