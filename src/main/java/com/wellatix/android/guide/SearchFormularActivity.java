/*
 * Builds a search form at runtime from the travel items of a serialized display context, adding
 * one input block per item according to its screen type, and writes each entry back onto that
 * item's contact data, cat or business-hours fields. onCreate reads the opening item and the
 * context from the intent extras, then init inflates the blocks in item order. Each block's
 * listeners close over their item, so edits change the context's items directly. The send button
 * hands the same item and context to the search results screen, so that screen receives whatever
 * the listeners last wrote.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Search form built from the items of the display context.
 * 
 */
public class SearchFormularActivity extends SherlockActivity implements View.OnClickListener {
	/**
	 * Its items define the form's fields and also carry the entered values; onClick passes this
	 * same object on in the send intent.
	 */
	public DisplayContext mDisplayContext;

	private String mTitle;
	private TravelItem mTravelItem;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Has to be called before the setContentView of super class, otherwise
		// there will be an exception. Yes - this is a really bad hack for
		// adding a progressbar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		// initial the header:
		if (this.getString(R.string.hide_title).equals("yes")) {
			// Window features must be requested before content is set, which happens later in
			// init.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			// A missing DISABLE_HOME key reads as false, so the home/up button is enabled unless
			// the caller passes true.
			boolean showHome = getIntent().getExtras().getBoolean("DISABLE_HOME");
			if (null != getSupportActionBar() && !showHome) {
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
		}

		Bundle aBundle = this.getIntent().getExtras();
		// The item that opened this screen; its headline becomes the activity title and it is
		// forwarded unchanged on send.
		mTravelItem = (TravelItem) aBundle.get("tlc.travelitem");
		mTitle = mTravelItem.getHeadline();
		mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");

		this.setTitle(mTitle);

		// Runs last because building the form needs mDisplayContext from the extras.
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@SuppressWarnings("deprecation")
	void init() {
		// Content is set only here, after onCreate has requested its window features.
		setContentView(R.layout.main_search_formular);

		LinearLayout aSearchContent = (LinearLayout) findViewById(R.id.search_content);

		LayoutInflater inflater = LayoutInflater.from(this);

		// Items with a null screen type, or one outside the five handled here, get no block; the
		// form follows the context's item order.
		List<TravelItem> aTravelItems = mDisplayContext.getAllItems();
		for (TravelItem aTravelItem : aTravelItems) {
			if (null != aTravelItem.getScreentype() && aTravelItem.getScreentype().equals("label")) {
				addLabel(inflater, aSearchContent, aTravelItem);
			} else if (null != aTravelItem.getScreentype() && aTravelItem.getScreentype().equals("single")) {
				addSingleSelect(inflater, aSearchContent, aTravelItem);
			} else if (null != aTravelItem.getScreentype() && aTravelItem.getScreentype().equals("multiple")) {
				addMultipleSelect(inflater, aSearchContent, aTravelItem);
			} else if (null != aTravelItem.getScreentype() && aTravelItem.getScreentype().equals("text")) {
				addTextField(inflater, aSearchContent, aTravelItem, this);
			} else if (null != aTravelItem.getScreentype() && aTravelItem.getScreentype().equals("checkfree")) {
				addCheckField(inflater, aSearchContent, aTravelItem, this);
			}
		}

		// Removing and re-adding the send button moves it below the blocks just appended, so it
		// ends up as the last child of the content layout.
		Button searchButton = (Button) findViewById(R.id.send);
		searchButton.setOnClickListener(this);
		aSearchContent.removeView(searchButton);
		aSearchContent.addView(searchButton);
		// The progress indicator is switched on here, and the worker thread only posts a UI-thread
		// task that switches it off, so it shows until that task runs.
		setProgressBarIndeterminateVisibility(true);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {	
					public void run() {
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}, "Loading and calculate");
		thread.start();
		
		// Giving focus to the button keeps a text field from taking first focus and forcing the
		// keyboard open through the focus listener in addTextField.
		searchButton.requestFocus();
	}

	private void addLabel(LayoutInflater pInflater, LinearLayout pSearchContent, TravelItem pTravelItem) {
		// Inflating without attaching gives the view the parent's layout params; the explicit
		// addView then appends it in loop order.
		View aView = pInflater.inflate(R.layout.component_property_search_label, pSearchContent, false);
		TextView aTextView = (TextView) aView.findViewById(R.id.component_label);
		aTextView.setText(pTravelItem.getHeadline());
		pSearchContent.addView(aView);
	}
	
	private void addTextField(LayoutInflater pInflater, LinearLayout pSearchContent, final TravelItem pTravelItem, final Activity pActivity) {
		View aView = pInflater.inflate(R.layout.component_property_search_textfield, pSearchContent, false);
		final EditText aEditText = (EditText) aView.findViewById(R.id.component_textfiled);
		aEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The item's contact data is replaced with the whole field text on every change,
				// so it always matches the field; clearing the field stores an empty string.
				pTravelItem.setContactData(s.toString());
			}
		});
		
		aEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// Focus on the field forces the soft keyboard open, and losing focus hides it using
			// the field's window token.
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.equals(aEditText)) {
					if (hasFocus) {
						((InputMethodManager) pActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(aEditText,
								InputMethodManager.SHOW_FORCED);
					} else {
						((InputMethodManager) pActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
								aEditText.getWindowToken(), 0);
					}

				}
			}
		});
		
		TextView aTextView = (TextView) aView.findViewById(R.id.component_textfiled_headline);
		aTextView.setText(pTravelItem.getHeadline());
		pSearchContent.addView(aView);
	}
	
	
	private void addCheckField(LayoutInflater pInflater, LinearLayout pSearchContent, final TravelItem pTravelItem, final Activity pActivity) {
		View aView = pInflater.inflate(R.layout.component_property_search_checkfree, pSearchContent, false);
		final Button aButton = (Button) aView.findViewById(R.id.component_arrival_value);
		final TextView aDepartureTextView = (TextView) aView.findViewById(R.id.component_departure_value);
		final Spinner aSpinner = (Spinner) aView.findViewById(R.id.component_night_spinner);
		
		// Both calendars are shared by the date picker and the night spinner listeners and keep
		// the current time of day, since only year, month and day are ever set.
		final Calendar cArrival = Calendar.getInstance();
		final Calendar cDeparture = Calendar.getInstance();
		
		// Contact data has the form year#month#day#nights with the zero-based Calendar month; it
		// starts at today and one night, so the 5th of March gives a middle part of 2#5 and a tail
		// of #1.
		pTravelItem.setContactData(cArrival.get(Calendar.YEAR) + "#" + cArrival.get(Calendar.MONTH) + "#" + cArrival.get(Calendar.DAY_OF_MONTH) + "#1");

		final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
		dateFormat.format(cArrival.getTime());
		aButton.setText(dateFormat.format(cArrival.getTime()));
		
		aButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// get selected day
				if (null != pTravelItem.getContactData() && pTravelItem.getContactData().length() > 0) {
					String[] aDateArray = pTravelItem.getContactData().split("#");
					cArrival.set(Integer.parseInt(aDateArray[0]), Integer.parseInt(aDateArray[1]), Integer.parseInt(aDateArray[2]));
				}
				
				int aYear = cArrival.get(Calendar.YEAR);
				int aMonth = cArrival.get(Calendar.MONTH);
				int aDay = cArrival.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog aDatePicker = new DatePickerDialog(pActivity, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// get nights
						int nights = aSpinner.getSelectedItemPosition() + 1;
						
						cArrival.set(year, monthOfYear, dayOfMonth);
						// Calendar is lenient by default, so a day past the month's end rolls
						// over: day 30 of a 30-day month plus 2 nights gives the 2nd of the next
						// month.
						cDeparture.set(year, monthOfYear, dayOfMonth + nights);
						
						aButton.setText(dateFormat.format(cArrival.getTime()));
						aDepartureTextView.setText(dateFormat.format(cDeparture.getTime()));
						
						// Stores the picked date and current night count in the same
						// year#month#day#nights form the listeners parse.
						pTravelItem.setContactData(year + "#" + monthOfYear + "#" + dayOfMonth + "#" + nights);
					} 
				}, aYear, aMonth, aDay);
				aDatePicker.show();
			}
		});
		
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.search_formular_night_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		aSpinner.setAdapter(adapter);
		
		aSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// get nights
				int nights = pos + 1;
				
				// get contact data
				String[] aDateArray = pTravelItem.getContactData().split("#");
				
				// Departure is the stored arrival date plus the new night count, e.g. stored 2#28
				// (28 March) with position 2 gives 31 March.
				cDeparture.set(Integer.parseInt(aDateArray[0]), Integer.parseInt(aDateArray[1]), Integer.parseInt(aDateArray[2]) + nights);
				// Only the night count changes here; the date part comes from cArrival, which the
				// picker keeps equal to the stored date.
				pTravelItem.setContactData(cArrival.get(Calendar.YEAR) + "#" + cArrival.get(Calendar.MONTH) + "#" + cArrival.get(Calendar.DAY_OF_MONTH) + "#" + nights);
				aDepartureTextView.setText(dateFormat.format(cDeparture.getTime()));
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		
		CheckBox aCheckbox = (CheckBox) aView.findViewById(R.id.component_checkbox);
		aCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The flag is kept as the text true or false, and is written only once the box
					// is toggled.
					pTravelItem.setBusinessHours("true");
				} else {
					pTravelItem.setBusinessHours("false");
				}
			}
		});
		
		
		TextView aTextView = (TextView) aView.findViewById(R.id.component_checkfree_headline);
		aTextView.setText(pTravelItem.getHeadline());
		pSearchContent.addView(aView);
	}


	private void addSingleSelect(LayoutInflater pInflater, LinearLayout pSearchContent, final TravelItem pTravelItem) {
		View aView = pInflater.inflate(R.layout.component_property_search_single_select, pSearchContent, false);
		Spinner spinner = (Spinner) aView.findViewById(R.id.component_single_select);
		
		// A "no selection" label is put in front of the '#'-separated labels from the description,
		// so spinner position pos matches types entry pos - 1.
		String[] aKeyArray = (this.getString(R.string.search_formular_select_no) + "#" + pTravelItem.getDescription()).split("#");
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, aKeyArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				Log.d("SearchFormularActivity", "SearchFormularActivity: onItemSelected - Index: " + pos);
				String[] aValuesArray = pTravelItem.getTypes();
				// With description A#B, position 2 stores types[1] as contact data; position 0
				// stores an empty string, meaning no choice.
				if (pos != 0) {
					pTravelItem.setContactData(aValuesArray[pos - 1]);
				} else {
					pTravelItem.setContactData("");
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		TextView aTextView = (TextView) aView.findViewById(R.id.component_single_select_headline);
		aTextView.setText(pTravelItem.getHeadline());
		pSearchContent.addView(aView);
	}
	
	private void addMultipleSelect(LayoutInflater pInflater, LinearLayout pSearchContent, final TravelItem pTravelItem) {
		// Labels come from the description split on '#', and the matching values from getTypes at
		// the same index.
		final View aView = pInflater.inflate(R.layout.component_property_search_multiple_select, pSearchContent, false);
		Button aButton = (Button) aView.findViewById(R.id.btn_select);

		// One builder is kept per block and reused on every click; each click sets its title,
		// items and OK button again before creating a new dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		//setup content.
		View.OnClickListener aButtonListener = new View.OnClickListener() {
			public void onClick(View pV) {
				
				builder.setTitle(pTravelItem.getHeadline());

				// get names and set selected values
				final String[] filter_names = pTravelItem.getDescription().split("#");
				
				String[] filter_selected = null;

				if (pTravelItem.getCat() != null) {
					filter_selected = pTravelItem.getCat().split("#");
					Log.d("SearchFormular", "Filter selected: " + pTravelItem.getCat());
				}

				// The checked states are restored from cat, which holds one true or false per
				// label, so reopening the dialog shows the last confirmed choice.
				final boolean[] filterSet = new boolean[filter_names.length];

				for (int i = 0; i < filterSet.length; i++) {
					if (filter_selected != null) {
						filterSet[i] = Boolean.parseBoolean(filter_selected[i]);
					} else {
						filterSet[i] = false;
					}
				}

				// the dialog writes the checked states into filterSet itself
				builder.setMultiChoiceItems(filter_names, filterSet, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					}
				});

				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cat and contact data are emptied first and rebuilt from filterSet, so
						// repeated OK presses replace the previous result instead of adding to it.
						String aSelectedString = "";
						
						// create tc filter with values of filterSet
						pTravelItem.setCat("");
						pTravelItem.setContactData("");
						
						String[] aValuesArray =  pTravelItem.getTypes();

						// With labels A#B#C and A and C checked, contact data becomes vA#vC# (each
						// value followed by '#'), cat becomes true#false#true#, and the summary
						// reads "A, C".
						for (int i = 0; i < filterSet.length; i++) {
							if (filterSet[i] == true) {
								pTravelItem.setContactData(pTravelItem.getContactData() + aValuesArray[i] + "#");
								if (aSelectedString.length() > 0) aSelectedString += ", ";
								aSelectedString += filter_names[i];
							}
							pTravelItem.setCat(pTravelItem.getCat() + filterSet[i] + "#");
						}
						
						TextView aTextView = (TextView) aView.findViewById(R.id.component_multiple_select_slected);
						// The summary line is shown only when at least one label is checked,
						// otherwise it is removed from the layout.
						if (aSelectedString.length() > 0) {
							aTextView.setText(aSelectedString);
							aTextView.setVisibility(View.VISIBLE);
						} else {
							aTextView.setVisibility(View.GONE);
						}
						
					}
			    });
				AlertDialog alert = builder.create();
                alert.show();
			}
		};
		aButton.setOnClickListener(aButtonListener);
		
		TextView aTextView = (TextView) aView.findViewById(R.id.component_multiple_select_headline);
		aTextView.setText(pTravelItem.getHeadline());
		pSearchContent.addView(aView);
	}

	void initFooter() {
		// A ViewStub replaces itself in the hierarchy when inflated, so this can run only once per
		// content view.
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();

		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(mTitle);
		// The footer shows the screen title, and FooterHelper receives the inflated footer view to
		// adapt its home control.
		FooterHelper.adaptHome(this, aView);
	}

	public void onClick(View v) {
		// Only the send button is handled; its extras carry the values the form listeners wrote
		// into the context's items.
		if (v.getId() == R.id.send) {
			Log.d("SearchFormular", "SearchFormular: button klick");
			
			// Open search list view
			Intent aIntent = new Intent(SearchFormularActivity.this, SearchPropertiesActivity.class);
			aIntent.putExtra("tlc.travelitem", mTravelItem);
			aIntent.putExtra("tlc.displaycontext", mDisplayContext);
			aIntent.putExtra("query", "hotel");
            startActivity(aIntent);

			// Each item is logged after the results screen is started, showing the values that
			// were sent.
			List<TravelItem> aTravelItems = mDisplayContext.getAllItems();
			for (TravelItem aTravelItem : aTravelItems) {
				Log.d("SearchFormular", "SearchFormular Item: " + aTravelItem.toString());
			}
			
			return;
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		// The shared action bar menu is reused, with search hidden and the nearby and booking
		// entries shown.
		inflater.inflate(R.menu.travel_menu_actionbar, menu);
		MenuItem searchMenuItem = menu.findItem(R.id.action_bar_search);
		searchMenuItem.setVisible(false);

		MenuItem inDenNaeheMenuItem = menu.findItem(R.id.menu_in_der_naehe);
		inDenNaeheMenuItem.setVisible(true);
		MenuItem buchenMenuItem = menu.findItem(R.id.menu_buchen);
		buchenMenuItem.setVisible(true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Home finishes this activity, returning to whatever screen started it.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.menu_buchen) {
			try {
				// The booking entry's item is read from the raw action bar content by its content
				// code, and DisplayController turns it into the intent to start; any exception is
				// printed and the press does nothing else.
				TravelItem aActionBarItem = TravelContentRepository.readContent(this.getResources(), R.raw.action_bar_items, null).getTravelItemFromContentCode("menu_buchen");
				Intent aIntent = DisplayController.handle(this, getApplicationContext(), aActionBarItem);
				startActivity(aIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (item.getItemId() == R.id.menu_in_der_naehe) {
			try {
				TravelItem aActionBarItem = TravelContentRepository.readContent(this.getResources(), R.raw.action_bar_items, null).getTravelItemFromContentCode("menu_in_der_naehe");
				Intent aIntent = DisplayController.handle(this, getApplicationContext(), aActionBarItem);
				startActivity(aIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Every branch still falls through to the superclass, whatever entry was chosen.
		return super.onMenuItemSelected(featureId, item);
	}


}
