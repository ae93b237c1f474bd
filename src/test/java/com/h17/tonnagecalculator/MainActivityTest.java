/*
 * Robolectric tests that drive MainActivity through its views and menu under a British English
 * locale unless a test overrides it, checking the area and tonnage it computes, imperial
 * conversion, persistence and the rate button's intents. Helpers type text and tap menu items, and
 * assertions then read the views and the shared preferences file directly. Each start() inside one
 * test reads the same preferences, so values saved by one activity come back in the next.
 */
package com.h17.tonnagecalculator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class MainActivityTest
{
	/**
	 * Same preferences file the activity saves to, so tests can seed values before start() or
	 * inspect them afterwards.
	 */
	private static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				"com.h17.tonnagecalculator.PREFERENCES", Context.MODE_PRIVATE);
	}

	private static MainActivity start()
	{
		// setup() takes the activity through create, start and resume, so saved values are loaded
		// and the result computed before this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String text(MainActivity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The following asserts run without idling the looper, so they rely on the activity
	 * recalculating as soon as setText is called.
	 */
	private static void type(MainActivity a, int id, String s)
	{
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Taps an item of the menu that the app's own action bar holds. */
	private static void tapMenu(MainActivity a, int id)
	{
		((Toolbar) a.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(id, 0);
	}

	/**
	 * An empty area lets the activity derive it from length times width.
	 */
	private static MainActivity startAndType(String length, String width, String area, String depth)
	{
		MainActivity a = start();
		type(a, R.id.editTextLength, length);
		type(a, R.id.editTextWidth, width);
		type(a, R.id.editTextArea, area);
		type(a, R.id.editTextDepth, depth);
		return a;
	}

	@Test
	public void startShowsSavedValuesRecalculatedAndLoadsTheAd()
	{
		prefs().edit().putString("material", "Sand").putFloat("area", 8).putFloat("depth", 25).apply();
		MainActivity a = start();
		assertEquals(" Tonnage", a.getSupportActionBar().getTitle());
		assertEquals("Sand", ((Spinner) a.findViewById(R.id.spinnerMaterial)).getSelectedItem());
		assertEquals("8", text(a, R.id.editTextArea));
		// Sand seeded at 8 m² by 25 cm is 2 m³, so 2.86 tonnes implies a density of about 1.43.
		assertEquals("2.86  tonnes", text(a, R.id.textViewResult));
		assertEquals("m² cm", text(a, R.id.textViewAreaUnits) + " " + text(a, R.id.textViewDepthUnits));
		assertEquals("Ad", text(a, R.id.adView));
	}

	@Test
	public void lengthWidthAndDepthGiveAreaAndTonnage()
	{
		MainActivity a = startAndType("10", "2", "", "15");
		assertEquals("20", text(a, R.id.editTextArea));
		// 20 m² by 15 cm is 3 m³, so 4.2 tonnes implies a default density of 1.4.
		assertEquals("4.2  tonnes", text(a, R.id.textViewResult));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void fractionTypedWhereTheLocaleUsesADecimalCommaStays()
	{
		MainActivity a = startAndType("2.5", "2", "", "15");
		// Under a decimal-comma locale the typed dot still parses: 2.5 times 2 gives an area of 5.
		assertEquals("2.5 5", text(a, R.id.editTextLength) + " " + text(a, R.id.editTextArea));
	}

	@Test
	public void areaTypedAloneGivesTonnage()
	{
		MainActivity a = startAndType("", "", "8", "10");
		// 8 m² by 10 cm is 0.8 m³, and 0.8 × 1.4 gives 1.12.
		assertEquals("1.12  tonnes", text(a, R.id.textViewResult));
	}

	@Test
	public void choosingAMaterialChangesTheResultAndIsSaved()
	{
		MainActivity a = startAndType("10", "2", "", "15");
		((Spinner) a.findViewById(R.id.spinnerMaterial)).setSelection(3);
		// Lets queued main-thread work, such as the spinner's selection callback, run before the
		// result is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Position 3 is Concrete, and 3 m³ giving 6 tonnes implies a density of 2.
		assertEquals("6  tonnes", text(a, R.id.textViewResult));
		assertEquals("Concrete", prefs().getString("material", ""));
	}

	@Test
	public void changeUnitsConvertsValuesAndLabelsToImperial()
	{
		MainActivity a = startAndType("10", "2", "", "15");
		tapMenu(a, R.id.menuChangeUnits);
		// 10 m is 32.808 ft, 2 m is 6.562 ft, 20 m² is 215.278 ft² and 15 cm is 5.906 in; 4.2
		// tonnes is about 4.63 US tons.
		assertEquals("32.808 6.562 215.278 5.906", text(a, R.id.editTextLength) + " " + text(a, R.id.editTextWidth)
				+ " " + text(a, R.id.editTextArea) + " " + text(a, R.id.editTextDepth));
		assertEquals("ft ft ft² in", text(a, R.id.textViewLengthUnits) + " " + text(a, R.id.textViewWidthUnits)
				+ " " + text(a, R.id.textViewAreaUnits) + " " + text(a, R.id.textViewDepthUnits));
		assertEquals("4.63  US tons", text(a, R.id.textViewResult));
		assertFalse(prefs().getBoolean("units_metric", true));
	}

	@Test
	public void clearFieldsEmptiesInputsAndResultAndSavesZeros()
	{
		MainActivity a = startAndType("10", "2", "", "15");
		tapMenu(a, R.id.menuClearFields);
		assertEquals("", text(a, R.id.editTextLength) + text(a, R.id.editTextWidth) + text(a, R.id.editTextArea)
				+ text(a, R.id.editTextDepth) + text(a, R.id.textViewResult));
		// With a default of 1 for every key, a missing key would push the sum above zero.
		assertEquals(0, prefs().getFloat("length", 1) + prefs().getFloat("width", 1) + prefs().getFloat("area", 1) + prefs().getFloat("depth", 1), 0);
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void usLocaleWithNoSavedUnitsShowsImperial()
	{
		assertEquals("ft", text(start(), R.id.textViewLengthUnits));
	}

	@Test
	public void valuesUnitsAndMaterialAreBackAfterRestart()
	{
		MainActivity a = startAndType("10", "2", "", "15");
		((Spinner) a.findViewById(R.id.spinnerMaterial)).setSelection(5);
		shadowOf(Looper.getMainLooper()).idle();
		tapMenu(a, R.id.menuChangeUnits);
		// A second activity reading the saved material, units and values must rebuild the same
		// result as the first.
		MainActivity b = start();
		assertEquals("Sand", ((Spinner) b.findViewById(R.id.spinnerMaterial)).getSelectedItem());
		assertEquals("32.808 ft", text(b, R.id.editTextLength) + " " + text(b, R.id.textViewLengthUnits));
		assertEquals(text(a, R.id.textViewResult), text(b, R.id.textViewResult));
	}

	@Test
	public void rateUsOpensTheStoreOrElseTheWebListing()
	{
		MainActivity a = start();
		a.findViewById(R.id.buttonRateUs).performClick();
		// Without activity checks any intent counts as started, so the store URI is the first one
		// tried.
		assertEquals("market://details?id=com.h17.tonnagecalculator", shadowOf(a).getNextStartedActivity().getDataString());

		// With checks on, an intent nothing resolves fails to start, so the store URI fails and
		// only the registered web listing can open.
		shadowOf(a.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.h17.tonnagecalculator"));
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		a.findViewById(R.id.buttonRateUs).performClick();
		assertEquals(web.getData(), shadowOf(a).getNextStartedActivity().getData());
	}

	@Test
	public void emptyOrUnparsableFieldCountsAsZeroAndBlanksTheResult()
	{
		MainActivity a = startAndType("10", "2", "", "15");
		// A second dot makes the depth unparsable, so it counts as zero and is saved as 0.
		type(a, R.id.editTextDepth, "1.2.3");
		assertEquals("", text(a, R.id.textViewResult));
		assertEquals(0, prefs().getFloat("depth", 1), 0);
	}

	@Test
	public void densityFallsBackForUnknownNamesAndFmtTrimsDecimals()
	{
		// A bare instance with no lifecycle is enough here, and an unknown name gives 1.5.
		assertEquals(1.5, new MainActivity().getDensity("Gold"), 0);
		// fmt drops trailing zeros and keeps at most three decimals, rounding 2.34567 to 2.346.
		assertEquals("12 2.346", MainActivity.fmt(12.0) + " " + MainActivity.fmt(2.34567));
	}
}
