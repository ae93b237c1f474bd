package com.h17.tonnagecalculator;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, the Android host here, and prints what its screen shows.
 * Each comma separated step of -Dinput acts as a person would: "editTextLength=10" types,
 * "spinnerMaterial=Sand" picks a material, and a bare id taps that button or menu item
 * (buttonRateUs, menuChangeUnits, menuClearFields). Not a test: the README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start()
	{
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Toolbar bar = a.findViewById(R.id.action_bar);
		for (String step : System.getProperty("input", "").split(",")) {
			if (step.isEmpty()) {
				continue;
			}
			String[] s = step.split("=", 2);
			int id = a.getResources().getIdentifier(s[0].trim(), "id", a.getPackageName());
			View v = a.findViewById(id);
			if (v instanceof Spinner) {
				((Spinner) v).setSelection(((ArrayAdapter) ((Spinner) v).getAdapter()).getPosition(s[1]));
			} else if (s.length > 1) {
				((TextView) v).setText(s[1]);
			} else if (v != null) {
				v.performClick();
			} else {
				bar.getMenu().performIdentifierAction(id, 0);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}

		System.out.println("Title:" + bar.getTitle());
		System.out.println("Material: " + ((Spinner) a.findViewById(R.id.spinnerMaterial)).getSelectedItem());
		int[] rows = {R.id.editTextLength, R.id.textViewLengthUnits, R.id.editTextWidth, R.id.textViewWidthUnits,
				R.id.editTextArea, R.id.textViewAreaUnits, R.id.editTextDepth, R.id.textViewDepthUnits};
		for (int i = 0; i < rows.length; i += 2) {
			TextView field = a.findViewById(rows[i]);
			System.out.println(field.getHint() + ": " + field.getText() + " " + ((TextView) a.findViewById(rows[i + 1])).getText());
		}
		System.out.println("Result: " + ((TextView) a.findViewById(R.id.textViewResult)).getText());
		System.out.println("Ad banner: " + ((TextView) a.findViewById(R.id.adView)).getText());
		Intent opened = shadowOf(a).getNextStartedActivity();
		if (opened != null) {
			System.out.println("Opened: " + opened.getData());
		}
	}
}
