package com.h17.tonnagecalculator;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MainActivity extends AppCompatActivity
{

	boolean units_metric = true;

	double length = 0;
	double width = 0;
	double area = 0;
	double depth = 0;

	double volume = 0;
	double tonnage = 0;
	String material = "";


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.actionbar_menu, menu);

		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);

		// If the apps settings have not been preset...
		//  ... only then allow device info to change defaults

		// If the apps metric units haven't been preloaded...
		if (!(sharedPref.contains(getString(R.string.pk_units_metric)))){
			// ... get the countries 2 letter ISO-3166 country code
			String countryCode = getApplicationContext().getResources().getConfiguration().locale.getCountry();
			// This runs only while no units preference is stored, and these three country codes
			// switch to imperial. Nothing is saved here, so the check repeats on every menu
			// creation until the user toggles units.
			if ((countryCode.equals("US")) || (countryCode.equals("LY")) || (countryCode.equals("MM"))) {
				units_metric = false;
				// Refresh display based on new selection
				refreshDisplay();
			}
		}
		return true;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);


		try {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		} catch(Exception e) {
			Log.d("onCreate", "getSupportActionBar().setDisplayShowHomeEnabled(true); - failed");
		}
		getSupportActionBar().setLogo(R.mipmap.ic_launcher);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setTitle(" " + getString(R.string.app_name_short));



		// Grab previous material settings
		restorePrev();

		//If they exist, calculate the rest of the fields
		reCalc();

		//Display the previous or calculated field vals
		refreshDisplay();

		// Listeners are attached after the first refreshDisplay, so filling the fields from saved
		// values does not fire the watchers and write them back.
		addListeners();

		MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.banner_ad_app_id));
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest
				.Builder()
				.build();
		mAdView.loadAd(adRequest);

	}


	/**
	 * Each watcher parses its field, saves the new value, then recomputes and redraws every field.
	 */
	private void addListeners()
	{

		Spinner spinner = findViewById(R.id.spinnerMaterial);
		// Show the saved material before the listener is attached; with none, the first item stays.
		spinner.setSelection(Math.max(0, ((ArrayAdapter) spinner.getAdapter()).getPosition(material)));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
			{
				// The item text is saved as the material, and getDensity matches on it.
				material = parentView.getItemAtPosition(position).toString();

				SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
						getString(R.string.preference_file_key), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString(getString(R.string.pk_material), material);
				editor.apply();

				reCalc();
				refreshDisplay();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView){
			}

		});


		// EditTextLength Listener
		EditText et = findViewById(R.id.editTextLength);
		// Put the cursor at the end of any restored text.
		et.setSelection(et.getText().length());
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

				double old_length=length;
				double new_length=0;
				try {
					new_length  = Double.parseDouble(s.toString());
				} catch(Exception e){
					// Do nothing
				}

				// The 0.01 tolerance ends the loop that refreshDisplay would start by writing a
				// rounded value back into this field. Empty or unparsable text counts as 0.
				if (Math.abs(new_length - old_length) > 0.01) {
					// Save the new value
					length = new_length;

					SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
							getString(R.string.preference_file_key), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putFloat(getString(R.string.pk_length), (float) length);
					editor.apply();

					// Refresh Display of other numbers based on the new value
					EditText et = findViewById(R.id.editTextLength);
					// refreshDisplay may replace this field's text with a shorter formatted value,
					// for example "2.50" becomes "2.5". So the cursor is read first and clamped to
					// the new length below.
					int cursorpos = et.getSelectionStart();

					reCalc();
					refreshDisplay();

					if (cursorpos > et.getText().length()) {
						cursorpos = et.getText().length();
					}
					et.setSelection(cursorpos);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {


			}
		});

		// EditTextWidth Listener
		et = findViewById(R.id.editTextWidth);
		et.setSelection(et.getText().length());
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

				double oldv=width;
				double newv=0;
				try {
					newv  = Double.parseDouble(s.toString());
				} catch(Exception e){
					// Do nothing
				}

				if (Math.abs(newv - oldv) > 0.01) {
					// Save the new value
					width = newv;

					SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
							getString(R.string.preference_file_key), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putFloat(getString(R.string.pk_width), (float) width);
					editor.apply();

					// Refresh Display of other numbers based on the new value
					EditText et = findViewById(R.id.editTextWidth);
					int cursorpos = et.getSelectionStart();

					reCalc();
					refreshDisplay();

					if (cursorpos > et.getText().length()) {
						cursorpos = et.getText().length();
					}
					et.setSelection(cursorpos);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}
		});
		// EditTextArea Listener
		et = findViewById(R.id.editTextArea);
		et.setSelection(et.getText().length());
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

				double oldv=area;
				double newv=0;
				try {
					newv  = Double.parseDouble(s.toString());
				} catch(Exception e){
					// Do nothing
				}

				if (Math.abs(newv - oldv) > 0.01) {
					// Save the new value
					area = newv;

					SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
							getString(R.string.preference_file_key), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putFloat(getString(R.string.pk_area), (float) area);
					editor.apply();

					// Refresh Display of other numbers based on the new value
					EditText et = findViewById(R.id.editTextArea);

					int cursorpos = et.getSelectionStart();
					reCalc();
					refreshDisplay();
					if (cursorpos > et.getText().length()) {
						cursorpos = et.getText().length();
					}
					et.setSelection(cursorpos);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}
		});

		// EditTextDepth Listener
		et = findViewById(R.id.editTextDepth);
		et.setSelection(et.getText().length());
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

				double oldv=depth;
				double newv=0;
				try {
					newv  = Double.parseDouble(s.toString());
				} catch(Exception e){
					// Do nothing
				}

				if (Math.abs(newv - oldv) > 0.01) {
					// Save the new value
					depth = newv;

					SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
							getString(R.string.preference_file_key), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putFloat(getString(R.string.pk_depth), (float) depth);
					editor.apply();


					// Refresh Display of other numbers based on the new value
					EditText et = findViewById(R.id.editTextDepth);
					int cursorpos = et.getSelectionStart();

					reCalc();
					refreshDisplay();

					if (cursorpos > et.getText().length()) {
						cursorpos = et.getText().length();
					}
					et.setSelection(cursorpos);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}
		});
	}


	/**
	 * Area is derived only when length and width are both positive. Otherwise a directly entered
	 * area is kept, so area can be typed on its own.
	 */
	public void reCalc(){

		// Do we have enough to calculate area directly?
		if (((length > 0) && (width > 0))){
			// Calculate and save Area
			area = length * width;
		}

		// Length and width are in metres and depth in centimetres, so 10 m² at 15 cm is 1.5 m³.
		// Imperial uses feet and inches, so 100 ft² at 6 in is 50 ft³.
		// Without a positive area and depth there is no volume and no tonnage.
		volume = 0;
		tonnage = 0;
		if ((area > 0) && (depth > 0)){
			// Calculate and save volume
			if (units_metric) {
				volume = area * (depth / 100); // Units are cM's to meters
			} else {volume = area * (depth / 12); } // Units are inches to feet

		}


		double den = getDensity(material);

		// Density is in tonnes per m³, so the metric result is already tonnes. Imperial example:
		// 50 ft³ × 0.02831687 = 1.416 m³, × 1.5 = 2.124 t, × 1.10231 ≈ 2.341 US tons.
		if (den > 0 && volume > 0) {

			if (units_metric) { // Volume is in m^3, Density in tonnes/m^3
				tonnage = volume * den;
			}
			else {
				// 1 foot^3 = 0.02831687 meter^3
				tonnage = volume * 0.02831687 * den;
				// Convert the tonnes measurement to US-Tons
				tonnage *= 1.10231;
			}
		}
	}

	public void restorePrev(){

		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);

		// Missing keys give metric units and zero dimensions, and zero dimensions show as empty
		// fields.
		material = sharedPref.getString(getString(R.string.pk_material), "");

		units_metric = sharedPref.getBoolean(getString(R.string.pk_units_metric), true);

		length = sharedPref.getFloat(getString(R.string.pk_length), 0);
		width = sharedPref.getFloat(getString(R.string.pk_width), 0);
		area = sharedPref.getFloat(getString(R.string.pk_area), 0);
		depth = sharedPref.getFloat(getString(R.string.pk_depth), 0);


	}


	/**
	 * Zeroes the four inputs in memory and in preferences, then recomputes and redraws.
	 */
	public void onActionBarClearFields(MenuItem mi){

		length = 0;
		width = 0;
		area = 0;
		depth = 0;

		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putFloat(getString(R.string.pk_length), (float) length);
		editor.putFloat(getString(R.string.pk_width), (float) width);
		editor.putFloat(getString(R.string.pk_area), (float) area);
		editor.putFloat(getString(R.string.pk_depth), (float) depth);
		editor.apply();

		reCalc();
		refreshDisplay();

	}

	/**
	 * Toggles the unit system, converts the current values to it, and saves both the units flag
	 * and the values.
	 */
	public void onActionBarMenuChangeUnits(MenuItem mi){

		// 1 m = 3.28084 ft, 1 m² = 10.7639 ft² and 1 cm = 0.393701 in. The else branch uses the
		// inverses. Values are stored as float, so repeated toggles can drift in the last digits.
		if (units_metric) {
			units_metric = false;
			length *=3.28084;
			width *=3.28084;
			area *=10.7639;
			depth *=0.393701;
		}
		else {
			units_metric = true;
			length *=0.3048;
			width *=0.3048;
			area *=0.092903;
			depth *=2.54;
		}

		//Create a sharedPreference Object for writing to Prefs File
		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
				getString(R.string.preference_file_key), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		// Save the new units preference into shared prefs
		editor.putBoolean(getString(R.string.pk_units_metric), units_metric);
		// Save new unit values in shared prefs
		editor.putFloat(getString(R.string.pk_length), (float) length);
		editor.putFloat(getString(R.string.pk_width), (float) width);
		editor.putFloat(getString(R.string.pk_area), (float) area);
		editor.putFloat(getString(R.string.pk_depth), (float) depth);

		editor.apply();


		reCalc();
		refreshDisplay();


	}

	public void OnClickRateUs(View v){

		// The market: scheme opens the store app. If no app handles it, the web listing is opened
		// instead.
		Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// Open the store listing as a separate task that is not kept in history
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
				Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
		}
	}

	public void refreshDisplayUnits()
	{
		//TextView: textViewLengthUnits
		TextView tv = findViewById(R.id.textViewLengthUnits);
		if (units_metric) {tv.setText(getString(R.string.label_length_units_metric));}
		else {tv.setText(getString(R.string.label_length_units_imperial)); }

		//TextView: textViewWidthUnits
		tv = findViewById(R.id.textViewWidthUnits);
		if (units_metric) {tv.setText(getString(R.string.label_width_units_metric));} // Meters
		else {tv.setText(getString(R.string.label_width_units_imperial));} // Feet

		//TextView: textViewAreaUnits
		tv = findViewById(R.id.textViewAreaUnits);
		if (units_metric) {tv.setText(getString(R.string.label_area_units_metric));}
		else {tv.setText(getString(R.string.label_area_units_imperial));}

		//TextView: textViewDepthUnits
		tv = findViewById(R.id.textViewDepthUnits);
		if (units_metric) {tv.setText(getString(R.string.label_depth_units_metric));}
		else {tv.setText(getString(R.string.label_depth_units_imperial));}
	}

	public static String fmt(double d)
	{
		DecimalFormat decimalFormat = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));

		// Whole numbers print without a decimal point, so 12.0 gives "12". Other values keep at
		// most three decimals, so 2.34567 gives "2.346". The decimal point and digits are the US ones
		// in every locale, since the fields' watchers read them back with Double.parseDouble.
		if(d == (long) d)
			return String.format(Locale.US, "%d",(long)d);
		else
			return decimalFormat.format(d);
	}

	/**
	 * Writes each value into its box and shows tonnage only when it is positive.
	 */
	public void refreshDisplayValues()
	{

		// Attach the XML EditText box for Length
		EditText et = findViewById(R.id.editTextLength);
		// setText fires the field's TextWatcher, so text is replaced only when the formatted value
		// differs. Zero or negative values show an empty box.
		if (length > 0) {
			// Only set the value if it's different
			if (!(et.getText().toString().equals(fmt(length)))) {
				et.setText(fmt(length));
			}
		}
		else {et.setText("");}

		// Attach the XML EditText box for Width
		et = findViewById(R.id.editTextWidth);
		if (width > 0) {
			// Only set the value if it's different
			if (!(et.getText().toString().equals(fmt(width)))) {
				et.setText(fmt(width));
			}
		}
		else {et.setText("");}

		// Attach the XML EditText box for Area
		et = findViewById(R.id.editTextArea);
		if (area > 0) {
			// Only set the value if it's different
			if (!(et.getText().toString().equals(fmt(area)))) {
				et.setText(fmt(area));
			}
		}
		else {et.setText("");}

		// Attach the XML EditText box for Depth
		et = findViewById(R.id.editTextDepth);
		if (depth > 0) {
			// Only set the value if it's different
			if (!(et.getText().toString().equals(fmt(depth)))) {
				et.setText(fmt(depth));
			}
		}
		else {et.setText("");}

		// Update the Tonnage in the result text view
		TextView tv = findViewById(R.id.textViewResult);
		if (tonnage > 0) {
			// reCalc gives tonnes in metric and US tons in imperial.
			tv.setText(fmt(tonnage) + "  " + getString(units_metric ? R.string.label_result_units_metric : R.string.label_result_units_imperial));
		}
		else {tv.setText("");}

	}

	public void refreshDisplay()
	{

		// Apply new or default values to the display
		refreshDisplayUnits();
		refreshDisplayValues();
	}

	public double getDensity(String desc){

		double d = 1.42;

		// Cases must match the spinner item text exactly. Any other name gets 1.5 tonnes per m³,
		// and the initial 1.42 is always overwritten.
		switch (desc){
			case "Large Stone":
				d = 1.4;
				break;
			case "Medium Stone":
				d = 1.7;
				break;
			case "Pebbles":
				d = 1.8;
				break;
			case "Concrete":
				d = 2.0;
				break;
			case "Stone Dust":
				d = 2.2;
				break;
			case "Sand":
				d = 1.43;
				break;
			case "Topsoil":
				d = 1.42;
				break;
			case "Blue Metal":
				d = 1.5;
				break;
			case "Road Gravel":
				d = 1.42;
				break;
			case "Land Fill":
				d = 1.47;
				break;
			default:
				d = 1.5;
				break;
		}
		return d;
	}
}
