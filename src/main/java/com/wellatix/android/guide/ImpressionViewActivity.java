package com.wellatix.android.guide;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.wellatix.android.guide.gttg.TTG_App;

import java.io.File;

/**
 * Shows one picture full screen: the drawable of extra imp.resourceid, or, when that is 0, the
 * picture file named by extra ImageName (&lt;name&gt;.jpg in the guide's folder, else in the files
 * root, where the feedback and recommend screens keep theirs). A tap closes it.
 */
public class ImpressionViewActivity extends SherlockActivity {

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.impression_view);

		ImageView aImageView = (ImageView) findViewById(R.id.impression_view_image);
		int aResourceId = getIntent().getIntExtra("imp.resourceid", 0);
		String aImageName = getIntent().getStringExtra("ImageName");
		if (aResourceId != 0) {
			aImageView.setImageResource(aResourceId);
		} else if (aImageName != null) {
			File aFile = new File(getFilesDir(), TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) + "/" + aImageName + ".jpg");
			if (!aFile.exists()) {
				aFile = new File(getFilesDir(), aImageName + ".jpg");
			}
			aImageView.setImageBitmap(BitmapFactory.decodeFile(aFile.getAbsolutePath()));
		}
		aImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				finish();
			}
		});
	}
}
