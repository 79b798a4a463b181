/*
 * Puts travel items on a Google map as markers and links marker taps to a detail view in the list
 * fragment under R.id.listview. Items come either from the list given to newInstance, or are read
 * per resource name from the content item's getContents() into groups. Intro entries of those
 * groups feed sorts, selectionMapping and _selections. After the view exists, onViewCreated
 * fetches the map, and init posts initMap (listeners, balloon) and initPOIs (markers) to the UI
 * thread, then focuses itemToZoom or frames everything. Marker clicks, the balloon and the options
 * menu share selectedItem and match items to markers by comparing headline with marker title.
 */
package com.wellatix.android.guide.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.StartActivity;
import com.wellatix.android.guide.dialogs.OfflineVectorMapsforgeSettingsActivity_Dialog;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Map fragment that shows TravelItem markers on a GoogleMap. It works in one of two modes. When
 * travelItemList is non-null, markers and lookups use that list. Otherwise they use the
 * per-category groups in mPois.
 */
public class TravelMenuOnlineMap_Fragment extends SupportMapFragment{

	/**
	 * Content item whose getContents() names the resources to load and whose first type "single"
	 * turns on singleSelect; read from the intent extra "tlc.travelitem" when newInstance left it
	 * null.
	 */
	private TravelItem mPoiContent;
	/**
	 * Item the detail menu entry opens; set from itemToZoom in onCreate, by a marker click and by
	 * showPoint.
	 */
	private TravelItem selectedItem;
	private List<TravelItem> travelItemList;
	/**
	 * When set, the first camera move goes to this item at zoom 16 instead of framing all items,
	 * and the detail menu entry starts visible.
	 */
	private TravelItem itemToZoom;
	/**
	 * Group indexes into mPois whose content had a usable intro item, in the same order as sorts;
	 * position k pairs group selectionMapping[k] with toggle _selections[k].
	 */
	private Vector<Integer> selectionMapping;
	private List<TravelItem>[] mPois;
	private boolean singleSelect = false;
	/**
	 * One label per group with an intro item: the intro's first type, or else its headline.
	 */
	private Vector<String> sorts;
	/**
	 * Per-label visibility toggles, indexed like sorts; initPOIs draws a group only if its toggle
	 * is on or the group has no label.
	 */
	boolean[] _selections;
	/**
	 * Every marker added by initPOIs, kept so showPoint can match an item to its marker by title.
	 */
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	private GoogleMap map;
	private TravelItem item;
	private Marker marker;
	/**
	 * Detail menu entry, known only after onCreateOptionsMenu; marker clicks and showPoint make it
	 * visible.
	 */
	private MenuItem menu_detail;
	/**
	 * The map's own view, wrapped in a RelativeLayout; zoomToAll waits on its layout when the map
	 * has no size yet.
	 */
	private View mapView;

	/**
	 * Stores the three values in plain fields rather than an arguments Bundle; an instance made
	 * through the empty constructor has all three null, so onCreateView reads the content item
	 * from the activity intent and list mode is off.
	 */
	public static TravelMenuOnlineMap_Fragment newInstance(TravelItem pPoiContent,List<TravelItem> pTravelItemList, TravelItem pItemToZoom){
		TravelMenuOnlineMap_Fragment mapFragment = new TravelMenuOnlineMap_Fragment();
		mapFragment.mPoiContent = pPoiContent;
		mapFragment.travelItemList = pTravelItemList;
		mapFragment.itemToZoom = pItemToZoom;
		
		
		return mapFragment;
	}
	
	
	/**
	 * Public no-argument constructor, as fragments require for reflective creation; newInstance
	 * fills the state.
	 */
	public TravelMenuOnlineMap_Fragment(){
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Preselecting itemToZoom gives the detail menu entry a target before any marker is
		// clicked.
		if(itemToZoom!=null){
			selectedItem = itemToZoom;
		}


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle aSavedInstanceState) {
		// When mPoiContent is null the hosting activity's intent must carry extras, since aBundle
		// is used without a check.
		Bundle aBundle = getActivity().getIntent().getExtras();
		if(mPoiContent == null){
			this.mPoiContent = (TravelItem) aBundle.get("tlc.travelitem");
		}
		if (this.mPoiContent == null) {

			this.mPoiContent = (TravelItem) getActivity().getIntent().getExtras().get("tlc.travelitem");
			
			
		}
		// Only the first type counts; "single" makes singleSelect true, which loadAllWithLocation
		// later uses to switch on only the first toggle. onCreateView runs before onViewCreated,
		// so this is set before the groups load.
		if(this.mPoiContent != null){
			if(this.mPoiContent.getTypes() != null){
				if(this.mPoiContent.getTypes()[0] != null){
					if(this.mPoiContent.getTypes()[0].equals("single"))
					singleSelect = true;
				}
			}
		}
		
		SupportMapFragment.newInstance();
			// The superclass map view is wrapped in a RelativeLayout filling its parent; mapView
			// keeps the inner view for layout listening in zoomToAll.
			mapView = super.onCreateView(inflater, container, aSavedInstanceState);
			RelativeLayout view = new RelativeLayout(getActivity());
			view.addView(mapView,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			return view; 

	}
	
	/**
	 * Handeling menu options for specific map chosen
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.menu_mapfragment, menu);
			// The settings entry gets the map_online icon.
			menu.findItem(R.id.menu_map_settings).setIcon(
					getResources().getDrawable(R.drawable.map_online));
		    menu_detail = menu.findItem(R.id.menu_detailansicht);
		    // The detail entry stays hidden until something is selected, unless an item to zoom to
		    // was given.
		    if(itemToZoom==null){
		    	menu_detail.setVisible(false);
		    }
	}

	/**
	 * Handle Menu clicks
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// The fragment under R.id.listview can be one of four list types, and each cast is tried
		// in turn: TravelMenuList_Fragment, Watchlist_Fragment, SearchResultList, then
		// MyGuideListFragment. A failed cast moves on to the next; the watchlist step moves on
		// after any exception.
		if(item.getItemId()==R.id.menu_detailansicht){
			if(selectedItem != null){
				
				
				try{
				TravelMenuList_Fragment listfrag = (TravelMenuList_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
				listfrag.showDetail(selectedItem);
				}catch(ClassCastException e){
					try{
					Watchlist_Fragment list_frag = (Watchlist_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
					list_frag.showDetail(selectedItem);
					}catch(Exception ee){
						try{
						SearchResultList list_frag = (SearchResultList) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
						list_frag.showDetail(selectedItem);
						}catch(ClassCastException eee){
							MyGuideListFragment listfrag = (MyGuideListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
							listfrag.showDetail(selectedItem);
						}
						
					}
					
				}
				
				// Only the detail entry is reported as handled; settings and zoom-to-all return
				// false.
				handled = true;
			}
		}else if(item.getItemId()==R.id.menu_map_settings){
			// Opens the map settings dialog activity.
			Intent intent = new Intent(getActivity(),OfflineVectorMapsforgeSettingsActivity_Dialog.class);
			getActivity().startActivity(intent);
		}else if(item.getItemId()==R.id.menu_zoom_to_all){
			zoomToAll();
		}	
		return handled;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getMap can return null here; then there is no map to fill.
		map = super.getMap();

		if (map == null) {
			Log.d("mf_TravelMenuOnlinemap", "map = null");
			return;
		} else {
			Log.d("mf_TravelMenuOnlinemap", "map != null");
		}
		// Listeners and markers are set up only when a map was obtained.
		this.init();
	}

	private void init() {
		// The progress indicator is turned on here and off inside the posted runnable once markers
		// and camera are set. The worker thread only posts to the UI thread, which GoogleMap calls
		// need, so the loading itself runs on the main thread.
		getActivity().setProgressBarIndeterminateVisibility(true);
		Thread thread = new Thread(
				new Runnable() {

					@Override
					public void run() {
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								initMap();
								initPOIs();

								// An explicit target wins; otherwise showPOILocation frames the
								// items.
								if (itemToZoom != null) {
									showPoint(itemToZoom);
								} else {
									showPOILocation();
								}
								getActivity().setProgressBarIndeterminateVisibility(false);
							}
								
						});
						
					}
				}, "Loading and calculate"); //$NON-NLS-1$
		thread.start();

	}

	/**
	 * Init Map
	 */
	private void initMap() {
				
		// My-location layer and compass on, built-in zoom buttons off.
		map.setMyLocationEnabled(true);
		
		UiSettings uisettings = map.getUiSettings();
		uisettings.setCompassEnabled(true);
		uisettings.setZoomControlsEnabled(false);

		// getInfoWindow supplies the whole balloon and getInfoContents returns null, so the map
		// uses this view as it is. The first item whose headline equals the marker title fills the
		// title and, as snippet, its category; with no match the layout's own texts remain.
		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				
					View v = getActivity().getLayoutInflater().inflate(R.layout.balloon_map_overlay, null);
					v.setLayoutParams(new ViewGroup.LayoutParams(50, 50));
					TextView title = (TextView)v.findViewById(R.id.balloon_item_title);
					TextView snippet = (TextView)v.findViewById(R.id.balloon_item_snippet);
					ImageView view = (ImageView)v.findViewById(R.id.destImage);

			// Group mode returns on the first match across all groups; list mode breaks, and both
			// paths return the same view.
			if(travelItemList==null){
				for(int j=0;j< mPois.length;j++){
				for(int i = 0;i < mPois[j].size(); i++){
					if(mPois[j].get(i).getHeadline().equals(marker.getTitle())){
						TravelItem item = mPois[j].get(i);
						Log.d("ballon","Item: "+item.getIcon());
						Log.d("ballon","Image: "+item.getImage());
						
						title.setText(mPois[j].get(i).getHeadline());
						snippet.setText(mPois[j].get(i).getCat());
						return v;
					}
				}
			}
				return v;

			}else{
				for(int i = 0;i < travelItemList.size(); i++){
					if(travelItemList.get(i).getHeadline().equals(marker.getTitle())){
						TravelItem item = travelItemList.get(i);
						Log.d("ballon","Item: "+item.getIcon());
						Log.d("ballon","Image: "+item.getImage());
						
						title.setText(travelItemList.get(i).getHeadline());
						snippet.setText(travelItemList.get(i).getCat());
						break;
					}
				}
			}
			return v;
			
			}

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});
		// Tapping a balloon opens the matching item's detail through the list fragment. In group
		// mode the cast order skips Watchlist_Fragment, and break ends only the inner loop, so a
		// matching headline in each later group also calls showDetail. In list mode all four types
		// are tried and the loop stops after the first call.
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
	
			@Override
			public void onInfoWindowClick(Marker marker) {
				Log.d("mf_TravleMenuOnlineMap", "## OnInfoWindowClick");
				if(travelItemList== null){
				for(int i=0;i<mPois.length;i++){
				for (int j=0; j< mPois[i].size(); j++){
					if(mPois[i].get(j).getHeadline().equals(marker.getTitle())){
						try{
						TravelMenuList_Fragment list_frag = (TravelMenuList_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
						list_frag.showDetail(mPois[i].get(j));}
						catch(ClassCastException e){
							try{
								SearchResultList list_frag = (SearchResultList) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
								list_frag.showDetail(mPois[i].get(j));}catch(ClassCastException ee){
								MyGuideListFragment list_frag = (MyGuideListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
								list_frag.showDetail(mPois[i].get(j));

							}
							
						}
						break;
					}
				}
				}
				}else{
					for (int i=0; i<travelItemList.size();i++){
						if(travelItemList.get(i).getHeadline().equals(marker.getTitle())){
							try{
							TravelMenuList_Fragment list_frag = (TravelMenuList_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
							list_frag.showDetail(travelItemList.get(i));
							break;}
							catch(ClassCastException e){
								try{
									Watchlist_Fragment list_frag = (Watchlist_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
									list_frag.showDetail(travelItemList.get(i));
									break;}catch(Exception e1){
										try{
											SearchResultList list_frag = (SearchResultList) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
											list_frag.showDetail(travelItemList.get(i));
											break;
											}
										
										catch( Exception ee){
										MyGuideListFragment list_frag = (MyGuideListFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
										list_frag.showDetail(travelItemList.get(i));
										break;}
										
									
								}
								
							}
						}
					}
				}
			}
			
		});
		// Centres on the tapped marker, opens its balloon and shows the detail entry. List
		// selections are cleared only when the list is a TravelMenuList_Fragment; other types are
		// ignored through the caught ClassCastException. The loops do not stop on a match, so
		// selectedItem ends as the last item with that headline.
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
		
			@Override
			public boolean onMarkerClick(Marker marker) {
				map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));

				marker.showInfoWindow();
				menu_detail.setVisible(true);
				try{
				TravelMenuList_Fragment listfrag = (TravelMenuList_Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.listview);
				listfrag.clearListSelections();
				}catch(ClassCastException e){
					
				}
				if(travelItemList==null){
				for(int i=0;i< mPois.length;i++){
				for (int j=0; j< mPois[i].size();j++){
					if(mPois[i].get(j).getHeadline().equals(marker.getTitle())){
						selectedItem = mPois[i].get(j);
					}
				}
				}
				}else{
					for (int j=0; j<travelItemList.size();j++){
						if(travelItemList.get(j).getHeadline().equals(marker.getTitle())){
							selectedItem = travelItemList.get(j);
						}
					}
				}
				
				// Returning false also lets the map run its default marker handling, which centres
				// the camera and opens the info window.
				return false;
			}
		});

	}
	
	/**
	 * Builds the markers. mPois is loaded only once per fragment instance. Each created marker is
	 * also kept in markers so showPoint can find it later.
	 */
	private void initPOIs() {
		if (this.mPois == null) {
			// Loaded from the resources named by mPoiContent.
			this.mPois = this.loadAllWithLocation(getActivity().getResources());

		}
		// In MyGuideListFragmentActivity the first group is replaced by the items of the "myguide"
		// content; a read failure is only printed and the group stays as loaded.
		if(getActivity()instanceof MyGuideListFragmentActivity){
			try {
				TravelContent aTravelContent = TravelContentRepository.readContent(getActivity(), "myguide");
				this.mPois[0] = aTravelContent.getTravelItems();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// With no usable first group but a given list, one group is built as a new list holding
		// the same item objects, which zoomToAll then frames.
		if((this.mPois==null||this.mPois[0]==null)&&travelItemList!=null){
			this.mPois = new ArrayList[1];
			this.mPois[0]= new ArrayList<TravelItem>();
			Iterator<TravelItem> aTravelItemIterator = this.travelItemList.iterator();
			while(aTravelItemIterator.hasNext()){
				TravelItem aTravelItem = aTravelItemIterator.next();
				this.mPois[0].add(aTravelItem);
			}
		}
		
		for(int i=0;i<this.mPois.length;i++){	
			// In list mode, every item of travelItemList is added on each pass of the outer loop
			// over mPois.
			if ( this.travelItemList != null) {									
				// Icon lookup per item: with a filename, drawable pinn_off_<filename>, else
				// pinn_<filename>. With only an icon, pinn_<icon>, else the icon name itself;
				// pinn_11 is first rewritten in the item to pinn_hotel. A remaining 0 falls back
				// to pinn_default. Example: filename "x" with no pinn_off_x drawable but a pinn_x
				// drawable resolves to pinn_x.
				for (int j = 0; j < this.travelItemList.size(); j++) {
					BitmapDescriptor bd = null;
					try {
						String filenamesmall;
						String resName;
						int aIdentifier = 0;
						if (this.travelItemList.get(j).getFilename() != null) {
							filenamesmall = this.travelItemList.get(j).getFilename();
							resName = new StringBuilder().append("pinn_off_").append(filenamesmall).toString(); //$NON-NLS-1$

							aIdentifier = getActivity().getResources().getIdentifier(resName, "drawable", getActivity().getPackageName()); //$NON-NLS-1$
							if (aIdentifier == 0) {
								resName = new StringBuilder().append("pinn_").append(filenamesmall).toString(); //$NON-NLS-1$
								aIdentifier = getActivity().getResources().getIdentifier(resName, "drawable", getActivity().getPackageName()); //$NON-NLS-1$

							}
							
							// The descriptor is rebuilt after the pinn_default step below; this
							// one is kept only when that step still finds nothing.
							bd = BitmapDescriptorFactory.fromResource(aIdentifier);
						} else if(this.travelItemList.get(j).getIcon()!=null){
							if(this.travelItemList.get(j).getIcon().equals("pinn_11"))this.travelItemList.get(j).setIcon("pinn_hotel");
							resName = new StringBuilder().append("pinn_").append(this.travelItemList.get(j).getIcon()).toString(); //$NON-NLS-1$

							aIdentifier = getActivity().getResources().getIdentifier(resName, "drawable", getActivity().getPackageName()); //$NON-NLS-1$
							if (aIdentifier == 0) {
								aIdentifier = getActivity().getResources().getIdentifier(this.travelItemList.get(j).getIcon(),"drawable", getActivity().getPackageName()); //$NON-NLS-1$
							}						
							Log.d("mf_icon", "icon :"+this.travelItemList.get(j).getIcon()+" int: "+getActivity().getResources().getIdentifier(this.travelItemList.get(j).getIcon(), "drawable",getActivity().getPackageName())); //$NON-NLS-1$
						}else{
							Log.d("overlayitem","kein Marker gefunden!");
						}
						if(aIdentifier==0){
							aIdentifier = getActivity().getResources().getIdentifier("pinn_default", "drawable",getActivity().getPackageName()); //$NON-NLS-1$ //$NON-NLS-1$							
						}
	
						if(aIdentifier != 0){
							bd = BitmapDescriptorFactory.fromResource(aIdentifier);
						}
						
						// Any exception while building one marker is swallowed, so that item is
						// just absent from the map and the loop carries on.
						MarkerOptions mo = new MarkerOptions().position(new LatLng(this.travelItemList.get(j).getLatitude().doubleValue(),travelItemList.get(j).getLongitude().doubleValue())).title(travelItemList.get(j).getHeadline()).icon(bd);
						Marker m = map.addMarker(mo);
		                markers.add(m);
					} catch (Exception e) {

					}
				}
			}else if((this.mPois.length==1 && this.mPois[0].size()==1) ||selectionMapping.indexOf(new Integer(i))== -1 ||_selections[selectionMapping.indexOf(new Integer(i))]){
				String filenamesmall;
				String resName;
				int aIdentifier = 0;
						
				// The group's first item picks a shared drawable: its icon name, then that name
				// with "_<language>" removed, then "marker". The drawable is only dithered and
				// given alpha 200; the loop below resets aIdentifier and picks each marker's icon
				// itself.
				if(this.mPois[i].size()>0)if (this.mPois[i].get(0).getIcon() != null){
					aIdentifier = getActivity().getApplicationContext().getResources().getIdentifier(this.mPois[i].get(0).getIcon(), "drawable", getActivity().getPackageName()); //$NON-NLS-1$
				}
				if(aIdentifier==0 && this.mPois[i].size()>0 && this.mPois[i].get(0).getIcon() != null){
					// Example: device language "de" and icon "pinn_sights_de" make this lookup try
					// "pinn_sights".
					String locale = Locale.getDefault().getLanguage();
					aIdentifier =  getActivity().getApplicationContext().getResources().getIdentifier(this.mPois[i].get(0).getIcon().replace("_"+locale, ""), "drawable", getActivity().getPackageName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				if(aIdentifier==0){
					aIdentifier =  getActivity().getApplicationContext().getResources().getIdentifier("marker", "drawable", getActivity().getPackageName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				if(aIdentifier!=0){
					Drawable aMarker = getActivity().getApplicationContext().getResources().getDrawable(aIdentifier);
					aMarker.setDither(true);
					aMarker.setAlpha(200);
				}
				
				for (int j = 0; j < this.mPois[i].size(); j++) {
					BitmapDescriptor bd = null;
					// Reset so the group-level result above does not carry into each marker.
					aIdentifier = 0;
					try {
						if (this.mPois[i].get(j).getFilename() != null) {
							filenamesmall = this.mPois[i].get(j).getFilename();
							resName = new StringBuilder().append("pinn_off_").append(filenamesmall).toString(); //$NON-NLS-1$
							aIdentifier = getActivity().getResources().getIdentifier(resName, "drawable", getActivity().getPackageName()); //$NON-NLS-1$
							if (aIdentifier == 0) {
								resName = new StringBuilder().append("pinn_").append(filenamesmall).toString(); //$NON-NLS-1$
								aIdentifier = getActivity().getResources().getIdentifier(resName, "drawable", getActivity().getPackageName()); //$NON-NLS-1$
							}

							bd = BitmapDescriptorFactory.fromResource(aIdentifier);
						} else if(this.mPois[i].get(j).getIcon()!=null){
							// The language-stripped fallback below uses the group's first item's
							// icon; in groups from loadAllWithLocation every item carries the same
							// pinn_<resource name> icon.
							aIdentifier = getActivity().getResources().getIdentifier(this.mPois[i].get(j).getIcon(), "drawable", getActivity().getPackageName()); //$NON-NLS-1$
							if (aIdentifier == 0) {
								String locale = Locale.getDefault().getLanguage();
								aIdentifier =  getActivity().getApplicationContext().getResources().getIdentifier(this.mPois[i].get(0).getIcon().replace("_"+locale, ""), "drawable", getActivity().getPackageName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							}
							Log.d("mf_icon", "icon :"+this.mPois[i].get(j).getIcon()+" int: "+getActivity().getResources().getIdentifier(this.mPois[i].get(j).getIcon(), "drawable",getActivity().getPackageName())); //$NON-NLS-1$
						}else{
							Log.d("overlayitem","kein Marker gefunden!");
						}
						if(aIdentifier==0){
							aIdentifier = getActivity().getResources().getIdentifier("pinn_default", "drawable",getActivity().getPackageName()); //$NON-NLS-1$ //$NON-NLS-1$							
						}

						if(aIdentifier != 0){
							bd = BitmapDescriptorFactory.fromResource(aIdentifier);
						}
						
						MarkerOptions mo = new MarkerOptions().position(new LatLng(this.mPois[i].get(j).getLatitude().doubleValue(),this.mPois[i].get(j).getLongitude().doubleValue())).title(this.mPois[i].get(j).getHeadline()).icon(bd);
						Marker m = map.addMarker(mo);
		                markers.add(m);
					} catch (Exception e) {

					}
				}
			}
		}
		
	}

	/**
	 * Builds one list per resource name in mPoiContent.getContents(), keeping only items with a
	 * location and giving each the icon pinn_<resource name>. sorts, selectionMapping and
	 * _selections are set only on this path, when the first name resolves. Otherwise the result is
	 * one group holding mPoiContent when it has a location, or one empty group, also after a
	 * logged exception.
	 */
	private List<TravelItem>[] loadAllWithLocation(Resources pResources) {
		List<TravelItem>[] aLocationAwareItems = null;
		int step = 0;
		Exception ex = null;
		try {
			if (this.mPoiContent != null
					&& this.mPoiContent.getContents() != null) {
				// Only the first name is checked here. If it is missing, a suffix is tried: "_de"
				// when the device language is German, otherwise "_en", then the same with ".tlc".
				// A hit is written back into the array getContents() returned. Example: "museums"
				// on a French device tries "museums_en", then "museums_en.tlc".
				int aResId = SearchItems.getResourceIdentifier(getResources(),
						this.mPoiContent.getContents()[0], getActivity().getPackageName());
				
				
				//dirty fix for lang
				if(aResId==0){
					String lang = Locale.getDefault().getLanguage();
					if(!lang.equals("de"))lang = "en";
					aResId = SearchItems.getResourceIdentifier(getResources(), mPoiContent.getContents()[0] +"_"+lang, getActivity().getPackageName());
					if(aResId!=0){
						this.mPoiContent.getContents()[0] = this.mPoiContent.getContents()[0]+"_"+lang; 
					}else{
						aResId = SearchItems.getResourceIdentifier(getResources(), mPoiContent.getContents()[0] +"_"+lang+".tlc" , getActivity().getPackageName());
						if(aResId!=0){
							this.mPoiContent.getContents()[0] = this.mPoiContent.getContents()[0]+"_"+lang+".tlc"; 
						}
					}
						
				}
				if (aResId != 0) {
					String aPoiResources[] = this.mPoiContent.getContents();
					aLocationAwareItems = new ArrayList[aPoiResources.length];
					sorts = new Vector<String>();
					selectionMapping = new Vector<Integer>();
					// Later names are used as given; a name that does not resolve leaves its group
					// empty. Each resolved name is read from the file <lowercased name>.tlc.
					for (int i = 0; i < aPoiResources.length; i++) {
						String aResourceName = aPoiResources[i];
						aLocationAwareItems[i] = Collections
								.synchronizedList(new ArrayList<TravelItem>());
						int aResourceId = SearchItems.getResourceIdentifier(
								pResources, aResourceName, getActivity().getPackageName());
						if (aResourceId != 0) {
							TravelContent aTravelContent = TravelContentRepository.readContent(getActivity().getApplicationContext(),
									aResourceName.toLowerCase() + ".tlc", null); //$NON-NLS-1$
							if (aTravelContent.getTravelItems() != null) {
								List<TravelItem> aTravelItems = Collections.synchronizedList(aTravelContent.getTravelItems());
								
								TravelItem introItem = aTravelContent.getIntroItem();
								// An intro item with a type or a headline gives the group a label
								// and a toggle. Its first type wins over its headline, and index i
								// goes into selectionMapping at the same position as the label in
								// sorts.
								if(introItem!=null && (introItem.getTypes()!=null&&introItem.getTypes().length>0 || introItem.getHeadline()!=null)){
									
									if(introItem.getTypes()!=null&&introItem.getTypes().length>0){
										sorts.add(introItem.getTypes()[0]);
									}else if(introItem.getHeadline()!=null){
										sorts.add(introItem.getHeadline());
									}
									selectionMapping.add(i);
								}
								Iterator<TravelItem> aTravelItemIterator = aTravelItems.iterator();
								while (aTravelItemIterator.hasNext()) {
									TravelItem aTravelItem = aTravelItemIterator
											.next();
									if (aTravelItem.hasLocation()) {
										aTravelItem.setIcon("pinn_"+aResourceName);
										aLocationAwareItems[i].add(aTravelItem);
									}
								}
								
							}
						}
					}
					// One toggle per label. Example: three labels give [true,false,false] with
					// singleSelect, otherwise [true,true,true].
					_selections = new boolean[sorts.size()];
					for(int y=0;y<_selections.length;y++){
						if(!singleSelect){
							_selections[y] = true;
						}else if(y==0){
							_selections[y] = true;
						}
						else{
							_selections[y] = false;
						}
							
					}
					return aLocationAwareItems;
				}
			}
			// Reached when there are no contents or the first name cannot be resolved.
			aLocationAwareItems = new List[]{new ArrayList<TravelItem>()};
			if (this.mPoiContent != null
					&& mPoiContent.hasLocation()) {
				// The item's own icon name gets the pinn_ prefix before it becomes the only entry.
				mPoiContent.setIcon("pinn_"+mPoiContent.getIcon());
				aLocationAwareItems[0].add(mPoiContent);
				return aLocationAwareItems;
			}
		} catch (Exception e) {
			// step marks the failure; the fallback below still returns one empty group, so callers
			// get an array.
			++step;
			ex = e;
		}
		if (ex != null) {
			Log.e(this.getClass().getName(),
					"failed to load around resources", ex); //$NON-NLS-1$
		}

		if (step < 2) {
			aLocationAwareItems = null;
			try {
				aLocationAwareItems = new List[1];
				aLocationAwareItems[0] = new ArrayList<TravelItem>();
				return aLocationAwareItems;
			} catch (Exception eInner) {
				++step;
				ex = eInner;
			}
		}
		return aLocationAwareItems;
	}

	/**
	 * Zoom in on POI Location
	 */
	private void showPOILocation() {
		// Frames everything only when the first group holds more than one item; with one item or
		// none the camera stays where it is.
		if (this.mPois.length != 0 && this.mPois[0].size() > 1) {
			this.zoomToAll();

		}
	}

	/**
	 * With no groups, one is built from travelItemList, which must then be non-null. Counting ends
	 * after the first group that takes the total past one, since only zero, one or more matters.
	 */
	private void zoomToAll() {
		if(mPois== null||mPois[0]==null){
			this.mPois =  new ArrayList[1];
			this.mPois[0]= new ArrayList<TravelItem>();
			Iterator<TravelItem> aTravelItemIterator = this.travelItemList.iterator();
			while(aTravelItemIterator.hasNext()){
				TravelItem aTravelItem = aTravelItemIterator.next();
			this.mPois[0].add(aTravelItem);
			}
		}
		int counter=0;
		for(int i=0;i<mPois.length;i++){
			for(int j=0;j<mPois[i].size();j++){
				counter++;
			}
			if(counter>1)break;
		}
		if (counter == 0) {
			return;
		}
		if (counter == 1) {
			// the one item may stand in a later group
			int aGroup = 0;
			while (mPois[aGroup].isEmpty()) aGroup++;
			// Exactly one item: pan to it over 2000 ms without changing the zoom.
			CameraUpdate camUpdate = CameraUpdateFactory.newLatLng(new LatLng(mPois[aGroup].get(0).getLatitude(), mPois[aGroup].get(0).getLongitude()));
			map.animateCamera(camUpdate, 2000, null);
		} else {
			// Bounds come from the first group only and skip items without a location; the
			// extremes start at opposite ends so the first item sets all four. Example: items at
			// (48.1, 11.5) and (48.2, 11.6) give southwest (48.1, 11.5) and northeast (48.2,
			// 11.6), framed with 100 px padding.
			Double minLatitude = Double.MAX_VALUE;
			Double maxLatitude = -Double.MAX_VALUE;
			Double minLongitude = Double.MAX_VALUE;
			Double maxLongitude = -Double.MAX_VALUE;
				for (int i = 0; i < mPois[0].size(); i++) {
					if (mPois[0].get(i).hasLocation()) {
						minLatitude = Math.min(minLatitude, mPois[0].get(i).getLatitude());
						minLongitude = Math.min(minLongitude, mPois[0].get(i).getLongitude());
						maxLatitude = Math.max(maxLatitude, mPois[0].get(i).getLatitude());
						maxLongitude = Math.max(maxLongitude, mPois[0].get(i).getLongitude());
					}
				}
			Log.d("mf_TravelmenuOnlineMap", "Bounds: " + minLatitude + " " + minLongitude + " " + maxLatitude + " " + maxLongitude + " ... ");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			CameraUpdate camUpdate = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(minLatitude, minLongitude),new LatLng(maxLatitude, maxLongitude)), 100);

			if (map != null) {
				// newLatLngBounds with padding throws while the map has no size yet. The catch
				// then waits for the next layout pass of mapView and moves the camera to bounds
				// over all groups with 50 px padding.
				try{
				
					map.animateCamera(camUpdate);
				} catch (Exception e) {
					Log.d("mf_TravelMenuOnlineMap", "Exception map size is 0");
					if (mapView.getViewTreeObserver().isAlive()) {
						mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							
							@SuppressLint("NewApi")
							@Override
							public void onGlobalLayout() {
								LatLngBounds.Builder builder = new LatLngBounds.Builder();
								for(int i=0;i<mPois.length;i++){
									for(int j=0;j<mPois[i].size();j++){
										builder.include(new LatLng(mPois[i].get(j).getLatitude(), mPois[i].get(j).getLongitude()));
									}
								}
								LatLngBounds bounds = builder.build();
			                    
			                    // The listener removes itself so it fires once; the older removal
			                    // method is used below API 16, where the new name does not exist.
			                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			                    	mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			                    } else {
			                    	mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			                    }
			                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
							}
						});
					}
				}
			}else Log.d("mf_travelMenuOnlineMap", "map is null");
		}
		if (itemToZoom != null) this.showPoint(itemToZoom,14);
	
	}

	private void showPoint(TravelItem itemToZoom2, int i) {
		
	}

	/**
	 * Asks DisplayController for the Intent that shows the item; any failure is logged and null
	 * returned. Calls are serialised on the fragment instance.
	 */
	@SuppressWarnings("unchecked")
	protected synchronized Intent lookupContext(final TravelItem pTravelItem) {
		Intent aIntent = null;
		try {
			aIntent = DisplayController.handle(getActivity(), getActivity().getApplicationContext(),
					pTravelItem);

		} catch (Exception e) {
			Log.e(StartActivity.class.getName(),
					"failed to show load travelitem context", e); //$NON-NLS-1$
		}
		return aIntent;
	}
	
	/**
	 * Zooms to the item at level 16 and opens the balloon of each marker whose title equals its
	 * headline, making that item selectedItem and showing the detail entry. Markers must already
	 * exist, which is why init calls this after initPOIs.
	 */
	public void showPoint(TravelItem item){
		if(map!=null){
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(item.getLatitude(),item.getLongitude()), 16f));
		}
		
		for(int i = 0;i<markers.size();i++){
            if(markers.get(i).getTitle().equals(item.getHeadline())){
                markers.get(i).showInfoWindow();
                selectedItem = item;
                menu_detail.setVisible(true);

            }
        }
		
	}
	/**
	 * A bitmap is loaded only when no drawable named item.getImage() exists: first <content
	 * code>/<image>.jpg under the app's files directory, then <image>.jpg through openFileInput.
	 */
	private void setImageforInfoWindow(ImageView imageview, TravelItem item){
		int aIdentifier = getResources().getIdentifier(item.getImage(), "drawable", getActivity().getPackageName()); //$NON-NLS-1$
		Log.d("res-Id"," "+aIdentifier);
		if(aIdentifier == 0){
			String currentContentCode = TTG_App.loadProp(getActivity(), TTG_App.PROP_CONTENTCODE);
			String aFileNameNew = currentContentCode+"/"+item.getImage()+".jpg";

			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				Log.e("NIKLAS", getActivity().getFilesDir().getAbsolutePath());
				Bitmap bMap = BitmapFactory.decodeFile(new File(getActivity().getFilesDir(), aFileNameNew).getAbsolutePath(), opt);
				// decodeFile returns null for a missing or unreadable file, so setDensity throws
				// here and control passes to the fallback below.
				bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

				imageview.setImageBitmap(bMap);

			} catch (Exception e) {
				Log.d("Error",e.toString());
				
				Log.d("File I/O","File " + item.getImage()+".jpg not found trying to download the file");
				TravelContent introTContent;
				try{
					introTContent = TravelContentRepository.readContent(getResources(), R.raw.main,null);
							
					TravelItem introImage = introTContent.getTravelItems().get(0);
				}catch(Exception ex){
					Log.d("Read Main Error", "Unable to read main.tlc");
				}
				try{
					InputStream aInputStream = getActivity().openFileInput(item.getImage()+".jpg");
					
					BufferedInputStream buf = new BufferedInputStream(aInputStream);
					BitmapFactory.Options opt = new BitmapFactory.Options();
					// inSampleSize 2 halves each dimension; an 800x600 file decodes to 400x300.
					opt.inSampleSize = 2;
				
					Bitmap bMap = BitmapFactory.decodeStream(buf, null,opt);

					imageview.setImageBitmap(bMap);
				}catch(Exception e2){
					Log.d("Error",e.toString());
					
					Log.d("File I/O","File " + item.getImage()+".jpg not found trying to download the file");
				}
				
			}
		}
		// The tag and a click listener, which also makes the view clickable, are set whichever
		// branch ran.
		imageview.setTag("min");
		imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				
			}
		});
	}

}
