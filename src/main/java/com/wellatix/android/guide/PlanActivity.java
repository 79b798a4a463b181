/*
 * Shows a travel item's plan image and lets the user zoom and pan it by touch. The image comes
 * from a drawable whose name is the item's image name, or else from that name plus .jpg in the
 * guide's folder. Every touch on the image goes to both a scale detector and a scroll detector,
 * and both update one shared matrix that is then set on the view.
 */
package com.wellatix.android.guide;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;

/**
 * Shows the plan image of a travel item (extra tlc.travelitem): the drawable of its image, else the
 * guide's file &lt;image&gt;.jpg. Two fingers zoom it, one finger moves it.
 */
public class PlanActivity extends SherlockActivity implements View.OnTouchListener {

	private ImageView mPlanView;
	/**
	 * Each scale or move is post-multiplied onto this matrix, so the gestures add up in screen
	 * coordinates.
	 */
	private final Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mMoveDetector;

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.plan);
		TravelItem aTravelItem = (TravelItem) getIntent().getSerializableExtra("tlc.travelitem");
		setTitle(aTravelItem.getHeadline());

		mPlanView = (ImageView) findViewById(R.id.plan_image);
		int aResourceId = getResources().getIdentifier(aTravelItem.getImage(), "drawable", getPackageName());
		// getIdentifier returns 0 when no drawable has that name, which sends the load to the file
		// branch.
		if (aResourceId != 0) {
			mPlanView.setImageResource(aResourceId);
		} else {
			File aFile = new File(getFilesDir(),
					TTG_App.loadProp(this, TTG_App.PROP_CONTENTCODE) + "/" + aTravelItem.getImage() + ".jpg");
			mPlanView.setImageBitmap(BitmapFactory.decodeFile(aFile.getAbsolutePath()));
		}

		mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector pDetector) {
				// Scaling about the focus point keeps the spot between the fingers still: with
				// factor 1.1 and focus (200,300), a point at (300,300) moves to (310,300).
				mMatrix.postScale(pDetector.getScaleFactor(), pDetector.getScaleFactor(), pDetector.getFocusX(),
						pDetector.getFocusY());
				mPlanView.setImageMatrix(mMatrix);
				return true;
			}
		});
		mMoveDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent pStart, MotionEvent pEvent, float pDistanceX, float pDistanceY) {
				// The scroll distances are the previous position minus the current one, so
				// negating them moves the image with the finger.
				mMatrix.postTranslate(-pDistanceX, -pDistanceY);
				mPlanView.setImageMatrix(mMatrix);
				return true;
			}
		});
		mPlanView.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View pView, MotionEvent pEvent) {
		// Both detectors get every event. Returning true keeps the rest of the gesture coming to
		// this listener.
		mScaleDetector.onTouchEvent(pEvent);
		mMoveDetector.onTouchEvent(pEvent);
		return true;
	}
}
