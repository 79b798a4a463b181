/*
 * Runs a property search over travel content on a background thread and shows the matches in a
 * list sorted by distance. init reads the selected TravelItem and DisplayContext from the intent
 * extras. search then rebuilds the layout, list adapter, progress views and location hookup, and
 * executeSearch starts a worker thread. The worker, findMatches, reads each content resource and
 * keeps the items that satisfy every criterion in the display context. When a checkfree criterion
 * applies, it also filters them by a server availability check, then hands each resource's matches
 * to the UI thread. When the worker ends, the UI thread shows a not-found prompt for an empty
 * result and drops the running marker from the title count.
 */
package com.wellatix.android.guide;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.menuadapter.MenuScreenSearchLocationAdapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SearchPropertiesActivity extends SherlockListActivity implements
		OnItemClickListener {
	/**
	 * Menu item id, used both when the item is added and when the selection is dispatched.
	 */
	private static final int MENU_SEARCH = 1;
	/**
	 * Scratch value for the worker thread: holds the lowercased text of the criterion currently
	 * being tested.
	 */
	protected String mQuery;
	protected String mHeaderTemplate;
	private MenuScreenSearchLocationAdapter mSearchResultsAdapter;
	private Thread mSearchThread;
	private TextView mSearchProgressText;
	private ProgressBar mSearchProgressBar;
	private DisplayContext mDisplayContext;
	private TravelItem mTravelItem;
	/**
	 * Counts every match in one run across all resources, including matches past the cap;
	 * findMatches resets it to 0.
	 */
	int mIndex = 0;
	/**
	 * Cap on how many matches are added to the list; findMatches raises it to 5000 when a
	 * checkfree criterion applies, and nothing here lowers it again.
	 */
	int mMaxCount = 200;

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		// Window features must be requested before any content view is set, which happens later in
		// search via init.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		init(getIntent());
	}

	@Override
	protected void onNewIntent(final Intent pIntent) {
		super.onNewIntent(pIntent);
		// Clearing the per-search fields lets init rebuild the layout, adapter and progress views
		// for the new intent.
		mQuery = null;
		mHeaderTemplate = null;
		mSearchResultsAdapter = null;
		mSearchThread = null;
		mSearchProgressBar = null;
		mSearchProgressText = null;
		init(pIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupts a running worker so it stops after the resource it is currently reading.
		cancelSearch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mSearchResultsAdapter != null) {
			// Posting defers the location toggle until after the lifecycle callback has returned.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mSearchResultsAdapter.enableLocationUpdates();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mSearchResultsAdapter != null) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mSearchResultsAdapter.disableLocationUpdates();
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add( // create item
				0, // group
				MENU_SEARCH, // id
				0, // order
				R.string.search_menu).setIcon(android.R.drawable.ic_search_category_default)
				.setAlphabeticShortcut('s');
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean superResult = false;
		switch (item.getItemId()) {
			case MENU_SEARCH:
				onSearchRequested();
				superResult = true;
				break;

			default:
				// Home builds the start activity's intent, then rewrites it to the same simple
				// class name under this app's package; the substring keeps the leading dot, so
				// class "a.b.Start" in package "x.y" becomes "x.y.Start".
				if (item.getItemId() == android.R.id.home) {
					Intent aIntent = new Intent(this, MenuHelper.getStartActivity(this));
					String classNameforIntent = aIntent.getComponent().getClassName()
							.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
					aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						startActivity(aIntent);
					} catch (final Exception e) {
						try {
							// First fallback: the start activity class exactly as returned,
							// without the package rewrite.
							aIntent = new Intent(this, MenuHelper.getStartActivity(this));
							aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(aIntent);
						} catch (final Exception e2) {
							// Last attempt repeats the package-relative rewrite on the fallback
							// intent and logs the derived name.
							classNameforIntent = aIntent.getComponent().getClassName()
									.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
							Log.e("Package", "classNameFor Intent: " + classNameforIntent);
							aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
							aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(aIntent);
						}
					}
				}
				// The superclass still sees every unhandled item, including home after navigation
				// has started.
				superResult = super.onOptionsItemSelected(item);
				break;

		}
		return superResult;
	}

	void init(final Intent pIntent) {
		// Precondition: the intent carries extras with "tlc.travelitem" and "tlc.displaycontext";
		// the display context holds the search criteria.
		final Bundle aBundle = pIntent.getExtras();
		mTravelItem = (TravelItem) aBundle.get("tlc.travelitem");
		mDisplayContext = (DisplayContext) aBundle.getSerializable("tlc.displaycontext");
		// This title is temporary; updateHeader replaces it with the result count as soon as
		// search runs.
		setTitle(mTravelItem.getHeadline());

		// action bar
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		search(pIntent);

	}

	void search(final Intent pIntent) {

		// Order matters: the content view must exist before the progress views are looked up, and
		// the adapter must exist before initLocation and updateHeader use it.
		mHeaderTemplate = getString(R.string.search_properties_results);
		setContentView(R.layout.main);
		HeaderHelper.hideApplicationHeader(this);
		initList();
		initProgress();
		initLocation();
		updateHeader(false);
		executeSearch();

	}

	void initFooter() {

		// Warns only when the run found more matches than were added to the list.
		if (mIndex > mMaxCount) {
			Toast.makeText(this, getString(R.string.search_toomany), Toast.LENGTH_SHORT).show();
		}

		final ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		// Inflating replaces the stub in the layout with the map footer, which FooterHelper then
		// wires to the result adapter.
		aViewStub.setLayoutResource(R.layout.footer_map);
		final View aView = aViewStub.inflate();
		final TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(mTravelItem.getHeadline());

		FooterHelper.adaptMap(this, aView, mSearchResultsAdapter);

	}

	void initList() {
		// The adapter starts empty; the worker thread fills it one resource batch at a time
		// through addItems on the UI thread.
		mSearchResultsAdapter = new MenuScreenSearchLocationAdapter(this, R.layout.menu_screen_3,
				new ArrayList<TravelItem>());
		mSearchResultsAdapter.setCallback(this);
		mSearchResultsAdapter.setSortByDistance(true);
		final ListView aListView = getListView();
		aListView.setAdapter(mSearchResultsAdapter);
		aListView.setOnItemClickListener(this);
		aListView.setFastScrollEnabled(true);
	}

	void initProgress() {
		mSearchProgressBar = (ProgressBar) findViewById(android.R.id.progress);
		mSearchProgressText = (TextView) findViewById(R.id.progresstext);
		// The progress text doubles as the not-found prompt if the search ends with no results.
		mSearchProgressText.setText(R.string.p_data_search);
	}

	protected void executeSearch() {
		Log.d("im searchactivity", "searchactivity executeSearch");
		setProgressBarVisibility(true);
		setProgressBarIndeterminateVisibility(true);
		// findMatches runs off the UI thread; all view updates after it are posted back with
		// runOnUiThread.
		mSearchThread = new Thread(new Runnable() {
			@Override
			public void run() {
				findMatches(getResources());

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// With no results, the spinner is hidden and the progress text becomes a
						// tappable prompt that reopens the search dialog.
						if (mSearchResultsAdapter.getCount() == 0) {
							mSearchProgressBar.setVisibility(View.GONE);
							mSearchProgressText.setPadding(10, 10, 10, 10);
							mSearchProgressText.setBackgroundResource(R.drawable.view_item_bg);
							mSearchProgressText.setText(R.string.search_notfound);
							mSearchProgressText.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(final View arg0) {
									Log.d("im searchactivity",
											"searchactivity onSearchRequested");
									onSearchRequested();
								}

							});
						}

						// Passing true drops the trailing "..." so the title shows the final
						// count.
						updateHeader(true);
						setProgressBarIndeterminateVisibility(false);
						setProgressBarVisibility(false);

					}
				});
			}
		}, "Searching");
		mSearchThread.start();
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long arg3) {
		final TravelItem aTravelItem = (TravelItem) adapterView.getItemAtPosition(position);
		showResultItem(aTravelItem);
	}

	private void showResultItem(final TravelItem pTravelItem) {
		Intent aIntent = null;
		try {
			// DisplayController builds the detail intent for the item; the title extra marks it as
			// opened from search.
			aIntent = DisplayController.handle(this, pTravelItem);
		} catch (final Exception e1) {
			e1.printStackTrace();
		}
		// Without an intent there is no detail screen to open.
		if (aIntent == null) {
			return;
		}

		aIntent.putExtra("tlc.title", getString(R.string.search_label));
		try {
			// first try the intent as returned
			startActivity(aIntent);
		} catch (final Exception e) {
			try {
				final String classNameforIntent = aIntent.getComponent().getClassName()
						.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				// try running package
				aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
				startActivity(aIntent);
			} catch (final Exception e1) {
				try {

					final String classNameforIntent = aIntent.getComponent().getClassName()
							.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					aIntent.setClassName(getPackageName(),
							getPackageName().substring(0, getPackageName().lastIndexOf('.') + 1) + "ttg"
									+ classNameforIntent); // try
															// ttg
					startActivity(aIntent);
				} catch (final Exception e3) {
					// When every attempt fails, the error is only logged, so a tap can do nothing.
					Log.e(getClass().getName(), "failed", e3);
				}
			}
		}

	}

	private void findMatches(final Resources pResources) {
		// Runs on the worker thread; mIndex restarts so the cap applies per search run.
		mIndex = 0;
		try {
			boolean doFreeCheck = false;
			String doFreeCheckDate = "";
			// The item's codes name the resources to search; with none, every searchable resource
			// is used.
			String[] aSearchableResource = mTravelItem.getCodes();
			if ((aSearchableResource == null) || (aSearchableResource.length == 0)) {
				// no searchable resources set, look in all
				aSearchableResource = SearchItems.getInstance().checkSearchable(pResources);
			}
			final int aSearchResourceSize = aSearchableResource.length;
			// Bar progress runs from 0 to the resource count, and the loop index is its value.
			mSearchProgressBar.setMax(aSearchResourceSize);
			for (int i = 0; i < aSearchableResource.length; i++) {
				final String aResourceName = aSearchableResource[i];
				Log.d("Search", "SearchProps aResourceName " + aResourceName);
				final List<TravelItem> aMatchingItems = new ArrayList<TravelItem>();
				final int aResourceId = SearchItems.getResourceIdentifier(pResources, aResourceName,
						getPackageName());

				// An id of 0 means the name has no resource in this package, so the resource is
				// skipped but still counted for progress.
				if (aResourceId != 0) {
					// found existing resource
					TravelContent aTravelContent = TravelContentRepository.readContent(
							getApplicationContext(), aResourceName + ".tlc", aResourceName);

					// A locally stored .tlc copy is preferred; a missing or empty copy falls back
					// to the embedded resource.
					if ((aTravelContent == null) || (aTravelContent.getTravelItems() == null)
							|| (aTravelContent.getTravelItems().size() == 0)) {
						// locally stored file not valid; continue with embedded
						// resources
						aTravelContent = TravelContentRepository.readContent(pResources, aResourceId,
								null);
					}
					final List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
					for (final TravelItem aTravelItem : aTravelItems) {
						// An item must satisfy every criterion (logical AND); criteria with no
						// contact data or an unknown screen type are ignored.
						boolean aMatch = true;
						for (final TravelItem aTravelSearchItem : mDisplayContext.getAllItems()) {

							// "single": the whole lowercased contact data must occur in the item's
							// contact data.
							if ((aTravelSearchItem.getScreentype() != null)
									&& aTravelSearchItem.getScreentype().equals("single")) {
								mQuery = aTravelSearchItem.getContactData();
								if (mQuery != null) {
									mQuery = mQuery.toLowerCase();
									aMatch &= doesMatchInItem(aTravelItem, mQuery,
											new String[] { "contactdata" });
								}
							} else if ((aTravelSearchItem.getScreentype() != null)
									&& aTravelSearchItem.getScreentype().equals("multiple")) {
								if (aTravelSearchItem.getContactData() != null) {
									// "multiple": each '#'-separated part must occur, so
									// "pool#sauna" needs both "pool" and "sauna" in the item's
									// contact data.
									final String[] aQueryArray = aTravelSearchItem.getContactData()
											.split("#");
									for (int j = 0; j < aQueryArray.length; j++) {
										mQuery = aQueryArray[j];
										if (mQuery != null) {
											mQuery = mQuery.toLowerCase();
											aMatch &= doesMatchInItem(aTravelItem, mQuery,
													new String[] { "contactdata" });
										}
									}
								}
							} else if ((aTravelSearchItem.getScreentype() != null)
									&& aTravelSearchItem.getScreentype().equals("text")) {
								// "text": the query may occur in either the headline or the
								// description.
								mQuery = aTravelSearchItem.getContactData();
								if (mQuery != null) {
									mQuery = mQuery.toLowerCase();
									aMatch &= doesMatchInItem(aTravelItem, mQuery, new String[] {
											"headline", "description" });
								}
							} else if ((aTravelSearchItem.getScreentype() != null)
									&& aTravelSearchItem.getScreentype().equals("checkfree")
									&& ((aTravelSearchItem.getBusinessHours() != null) && aTravelSearchItem
											.getBusinessHours().equals("true"))) {
								// "checkfree" applies only when its business-hours flag is "true".
								// It only looks at items still matching at this point, and those
								// must have a booking website. The criterion's contact data is
								// used as the date string for the server check.
								if (aMatch) {
									// check current result entry for a booking web
									// site
									if ((aTravelItem.getBookingWebsite() != null)
											&& (aTravelItem.getBookingWebsite().length() > 0)) {
										doFreeCheck = true;
										if (aTravelSearchItem.getContactData() != null) {
											doFreeCheckDate = aTravelSearchItem.getContactData();
										}
										mMaxCount = 5000;
									} else {
										aMatch = false;
									}
								}
							}

						}

						// Matches keep being counted past the cap, but only those found while
						// mIndex is at most mMaxCount are added: with the cap at 200, that is 201
						// items.
						if (aMatch) {
							if (mIndex <= mMaxCount) {
								// Records which resource the item came from.
								aTravelItem.setFromForPinn(aResourceName);
								aMatchingItems.add(aTravelItem);
							}
						}

						if (aMatch) {
							mIndex++;
						}

					}

					if (doFreeCheck) {
						Log.d("aResourceName", "checkFreeOnServer: " + aResourceName);
						// The server check replaces this resource's batch with the available items
						// only; doFreeCheck is reset so the next resource needs its own checkfree
						// match.
						checkFreeOnServer(aMatchingItems, doFreeCheckDate);
						doFreeCheck = false;
					}

				}

				// Cancellation is seen only between resources, once the current one has been fully
				// processed.
				if (mSearchThread.isInterrupted()) {
					break;
				}

				if (!aMatchingItems.isEmpty()) {
					// Each non-empty batch goes to the UI thread; the worker never touches that
					// list again, since a new list is built for each resource.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mSearchResultsAdapter.addItems(aMatchingItems);
							updateHeader(false);
						}
					});
				}

				// Window progress runs from 0 to 10000; with integer division and 4 resources,
				// each step is 2500, so i = 3 gives 7500.
				setProgress(Window.PROGRESS_END / aSearchResourceSize * i);
				mSearchProgressBar.setProgress(i);
			}

		} catch (final Exception ex) {
			// Any failure ends the loop, but executeSearch still runs its completion block
			// afterwards.
			Log.e(getClass().getName(), "failed to search in resources", ex);
		}

	}

	private boolean doesMatchInItem(final TravelItem pSourceTravelItem, final String pQuery,
			final String[] pSearchAttributes) {
		// Logical OR over the named attributes: one attribute containing the query is enough.
		boolean aMatch = false;
		final List aSearchAttributesList = Arrays.asList(pSearchAttributes);
		if (aSearchAttributesList.contains("headline")) {
			aMatch |= doesMatch(pSourceTravelItem.getHeadline(), pQuery);
		}
		if (aSearchAttributesList.contains("cat")) {
			aMatch |= doesMatch(pSourceTravelItem.getCat(), pQuery);
		}
		if (aSearchAttributesList.contains("description")) {
			aMatch |= doesMatch(pSourceTravelItem.getDescription(), pQuery);
		}
		if (aSearchAttributesList.contains("contactdata")) {
			aMatch |= doesMatch(pSourceTravelItem.getContactData(), pQuery);
		}

		return aMatch;
	}

	private boolean doesMatch(final String pSource, final String pQuery) {
		// The query is expected in lowercase, and only the source is lowercased here; an empty
		// query (a row left at "no selection") matches any source, else a null source never matches.
		return (pQuery.length() == 0) || ((pSource != null) && (pSource.toLowerCase().indexOf(pQuery) != -1));
	}

	private void cancelSearch() {
		if ((mSearchThread != null) && mSearchThread.isAlive()) {
			Log.e("thread working", "destroy activity");

			// Interrupting only sets the flag that findMatches checks between resources.
			mSearchThread.interrupt();
		}
	}

	protected void updateHeader(final boolean pFinished) {
		// Produces, for example, " Results 12..." while running and " Results 12" when finished,
		// assuming the template text is "Results".
		final StringBuilder aBuilder = new StringBuilder(" " + mHeaderTemplate);
		aBuilder.append(" ").append(mSearchResultsAdapter.getCount());
		if (!pFinished) {
			aBuilder.append("...");
		}
		setTitle(aBuilder);
	}

	public void checkFreeOnServer(final List<TravelItem> pMatchingItems,
			final String pDoFreeCheckDate) {
		String aUIDS = "";
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cArrival = Calendar.getInstance();
		Calendar cDeparture = Calendar.getInstance();

		String aDate1 = "";
		String aDate2 = "";
		// Expects at least four '#'-separated integers: year, month, day and number of nights.
		// Calendar months are zero-based, and the month value is used as given.
		String[] aDateArray = pDoFreeCheckDate.split("#");
		cArrival.set(Integer.parseInt(aDateArray[0]), Integer.parseInt(aDateArray[1]),
				Integer.parseInt(aDateArray[2]));
		// Departure is the arrival day plus the night count; a lenient Calendar rolls an
		// overflowing day into the next month.
		cDeparture.set(Integer.parseInt(aDateArray[0]), Integer.parseInt(aDateArray[1]),
				Integer.parseInt(aDateArray[2]) + Integer.parseInt(aDateArray[3]));

		aDate1 = df1.format(cArrival.getTime());
		aDate2 = df1.format(cDeparture.getTime());

		final List<TravelItem> travelItemsFromCheck = new ArrayList<TravelItem>(10);

		for (final TravelItem aTravelSearchItem : pMatchingItems) {
			if ((aTravelSearchItem.getBookingWebsite() != null)
					&& (aTravelSearchItem.getBookingWebsite().length() > 0)) {

				try {
					// the external id is taken from the "vID=...&lang=..." part
					// of the booking website
					String aExternalID = aTravelSearchItem.getBookingWebsite().substring(
							aTravelSearchItem.getBookingWebsite().indexOf("vID=") + 4,
							aTravelSearchItem.getBookingWebsite().indexOf("lang=") - 1);
					// The type field carries the extracted id to the response scan below.
					aTravelSearchItem.setType(aExternalID);

					// The ids form one comma-separated list, so a single request covers the whole
					// batch.
					if (aUIDS.length() == 0) {
						aUIDS += aExternalID;
					} else {
						aUIDS += "," + aExternalID;
					}

				} catch (final Exception e) {
					// A failed extraction clears the type, which keeps the item out of the result.
					aTravelSearchItem.setType(null);
				}
			}
		}

		// With no ids, no request is made and the batch ends up empty.
		if (aUIDS.length() > 0) {
			final String url_address = "http://booking.example/php/belegungsplan2/checkbelegung.php?von="
					+ aDate1 + "&bis=" + aDate2 + "&LOID=" + aUIDS;
			Log.d("checkFreeOnServer", "checkFreeOnServer, call " + url_address);
			String linegesamt = "";

			BufferedReader rd = null;

			try {
				final URL url = new URL(url_address);
				final URLConnection conn = url.openConnection();
				// Both connecting and reading give up after 8 seconds.
				conn.setReadTimeout(8000);
				conn.setConnectTimeout(8000);
				rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

				String line = null;
				while ((line = rd.readLine()) != null) {
					linegesamt += line;
				}

				if (linegesamt != null) {

					for (final TravelItem aTravelSearchItem : pMatchingItems) {
						if ((aTravelSearchItem.getType() != null)
								&& (aTravelSearchItem.getType().length() > 0)) {
							// An item counts as available when its id appears between '>' and '<'
							// in the response, for example ">123<".
							if (linegesamt.indexOf(">" + aTravelSearchItem.getType() + "<") != -1) {
								travelItemsFromCheck.add(aTravelSearchItem);
							}
						}
					}
				}

			} catch (final Exception e) {
				// A network or read failure is only logged; the batch then ends up empty.
				Log.d("Error",
						"Internet Connection" + e.getClass().toString() + e.getMessage());
			} finally {
				if (rd != null) {
					try {
						rd.close();
					} catch (final IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			Log.d("checkFreeOnServer", "checkFreeOnServer no valid UDIDs !?");
		}

		// Replaces the caller's list contents in place, so findMatches posts only the available
		// items.
		pMatchingItems.clear();
		pMatchingItems.addAll(travelItemsFromCheck);
	}

	/** check if the given id is available on the booking server */
	public boolean checkFreeOnServer(final String pExternalId) {
		// Returns true when the id occurs anywhere in the response as plain substring, so "12"
		// would also match inside "123".
		String url_address = "http://booking.example/php/belegungsplan2/checkbelegung.php?von=2012-07-12&bis=2012-07-14&LOID="
				+ pExternalId;
		int aPosition = 0;
		String linegesamt = "";

		BufferedReader rd = null;

		try {
			final URL url = new URL(url_address);
			final URLConnection conn = url.openConnection();
			conn.setReadTimeout(8000);
			conn.setConnectTimeout(8000);
			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String line = null;
			while ((line = rd.readLine()) != null) {
				linegesamt += line;
			}

			if (linegesamt != null) {
				aPosition = linegesamt.indexOf(pExternalId);
				if (aPosition != -1) {
					return true;
				}
			}

		} catch (final Exception e) {
			Log.d("Error", "Internet Connection" + e.getClass().toString() + e.getMessage());
		} finally {
			if (rd != null) {
				try {
					rd.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	void initLocation() {
		final LocationManager aLocationManager = (LocationManager) getSystemService(
				Context.LOCATION_SERVICE);
		// Gives the adapter the location service it needs for distance sorting; the adapter must
		// already exist from initList.
		mSearchResultsAdapter.init(aLocationManager);
	}
}
