/*
 * Stand-in for com.actionbarsherlock.app.SherlockMapActivity, which the served ActionBarSherlock
 * 4.4.0 lacks: a Google Maps v1 MapActivity whose action bar and menus are handed on to the served
 * ActionBarSherlock through ActionBarSherlock.wrap.
 */
package com.actionbarsherlock.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.MapActivity;

/**
 * MapActivity with the ActionBarSherlock action bar. The native menu callbacks are final here and
 * go through ActionBarSherlock, which calls back onCreateOptionsMenu, onPrepareOptionsMenu and
 * onOptionsItemSelected with the ActionBarSherlock menu types.
 */
public abstract class SherlockMapActivity extends MapActivity implements ActionBarSherlock.OnCreatePanelMenuListener,
		ActionBarSherlock.OnPreparePanelListener, ActionBarSherlock.OnMenuItemSelectedListener {

	private ActionBarSherlock mSherlock;

	protected final ActionBarSherlock getSherlock() {
		if (mSherlock == null) {
			mSherlock = ActionBarSherlock.wrap(this, ActionBarSherlock.FLAG_DELEGATE);
		}
		return mSherlock;
	}

	public ActionBar getSupportActionBar() {
		return getSherlock().getActionBar();
	}

	public MenuInflater getSupportMenuInflater() {
		return getSherlock().getMenuInflater();
	}

	// Lifecycle events the action bar follows.

	@Override
	protected void onPostCreate(final Bundle pSavedInstanceState) {
		getSherlock().dispatchPostCreate(pSavedInstanceState);
		super.onPostCreate(pSavedInstanceState);
	}

	@Override
	public void onConfigurationChanged(final Configuration pNewConfig) {
		super.onConfigurationChanged(pNewConfig);
		getSherlock().dispatchConfigurationChanged(pNewConfig);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getSherlock().dispatchPostResume();
	}

	@Override
	protected void onPause() {
		getSherlock().dispatchPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		getSherlock().dispatchStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		getSherlock().dispatchDestroy();
		super.onDestroy();
	}

	@Override
	protected void onTitleChanged(final CharSequence pTitle, final int pColor) {
		getSherlock().dispatchTitleChanged(pTitle, pColor);
		super.onTitleChanged(pTitle, pColor);
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent pEvent) {
		if (getSherlock().dispatchKeyEvent(pEvent)) {
			return true;
		}
		return super.dispatchKeyEvent(pEvent);
	}

	// Native menu callbacks, handed on to ActionBarSherlock.

	@Override
	public final boolean onCreateOptionsMenu(final android.view.Menu pMenu) {
		return getSherlock().dispatchCreateOptionsMenu(pMenu);
	}

	@Override
	public final boolean onPrepareOptionsMenu(final android.view.Menu pMenu) {
		return getSherlock().dispatchPrepareOptionsMenu(pMenu);
	}

	@Override
	public final boolean onOptionsItemSelected(final android.view.MenuItem pItem) {
		return getSherlock().dispatchOptionsItemSelected(pItem);
	}

	// ActionBarSherlock menu callbacks; the panel callbacks pass the options panel on.

	@Override
	public boolean onCreatePanelMenu(final int pFeatureId, final Menu pMenu) {
		if (pFeatureId == Window.FEATURE_OPTIONS_PANEL) {
			return onCreateOptionsMenu(pMenu);
		}
		return false;
	}

	public boolean onCreateOptionsMenu(final Menu pMenu) {
		return true;
	}

	@Override
	public boolean onPreparePanel(final int pFeatureId, final View pView, final Menu pMenu) {
		if (pFeatureId == Window.FEATURE_OPTIONS_PANEL) {
			return onPrepareOptionsMenu(pMenu);
		}
		return false;
	}

	public boolean onPrepareOptionsMenu(final Menu pMenu) {
		return true;
	}

	@Override
	public boolean onMenuItemSelected(final int pFeatureId, final MenuItem pItem) {
		if (pFeatureId == Window.FEATURE_OPTIONS_PANEL) {
			return onOptionsItemSelected(pItem);
		}
		return false;
	}

	public boolean onOptionsItemSelected(final MenuItem pItem) {
		return false;
	}

	// Content goes through ActionBarSherlock, which puts the action bar around it.

	@Override
	public void setContentView(final int pLayoutResId) {
		getSherlock().setContentView(pLayoutResId);
	}

	@Override
	public void setContentView(final View pView) {
		getSherlock().setContentView(pView);
	}

	@Override
	public void setContentView(final View pView, final ViewGroup.LayoutParams pParams) {
		getSherlock().setContentView(pView, pParams);
	}
}
