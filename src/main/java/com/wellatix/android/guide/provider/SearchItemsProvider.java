package com.wellatix.android.guide.provider;

import android.content.ContentProvider;

/**
 * Base of the app's search suggestion provider. The app's subclass declares its own authority and
 * answers every ContentProvider method from {@link SearchItems}.
 */
public abstract class SearchItemsProvider extends ContentProvider {
}
