/*
 * Picks an offline-map settings screen, starts it and finishes itself without showing any UI. The
 * choice rests on whether a tiles file exists in the folder named by the stored content code, and
 * on whether the device is a tablet.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.wellatix.android.guide.dialogs.OfflineVectorMapsforgeSettingsActivity_Dialog;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.TabletHelper;

import java.io.File;

// Dieses Activity entscheidet ob beim Offline-Button die Sites für Offline-Tiles oder Offline Vektormaps angezeigt werden

public class OfflineSettingsActivity extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Intent gotoIntent;

		String propVec = TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE)+ "/"+ "offmaps_tiles.tlc";

		File vecFile = new File(getFilesDir(), propVec);


		// If the tiles file exists, the tile settings screen is chosen on any device; otherwise
		// tablets get the dialog variant.
		if(vecFile.exists()){
			gotoIntent = new Intent(this, OfflineTileSettingsActivity.class);
		}else{
			gotoIntent = new Intent(this, OfflineVectorMapsforgeSettingsActivity.class);
			if(TabletHelper.isTablet(this)){
				gotoIntent =  new Intent(this,OfflineVectorMapsforgeSettingsActivity_Dialog.class);
			}
		}

		startActivity(gotoIntent);
		// Finishing here means Back from the chosen screen skips this routing activity.
		finish();


	}

}
