// Stand-in for the ad service's banner view (the ad service is not rebuilt here): it takes what
// the app hands it and, once loaded, shows a plain banner-sized grey bar; no ad is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	protected AdSize m_cAdSize = null;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize cAdSize) {
		m_cAdSize = cAdSize;
	}

	/**
	 * The ID is ignored here; the real view requires one before loadAd.
	 */
	public void setAdUnitId(String sAdUnitId) {
	}

	public void loadAd(AdRequest cRequest) {
		setMinimumHeight((int)(m_cAdSize.m_iHeightDp * getResources().getDisplayMetrics().density));
		setBackgroundColor(Color.GRAY);
	}

	@Override
	protected void onMeasure(int iWidthSpec, int iHeightSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), iWidthSpec), resolveSize(getSuggestedMinimumHeight(), iHeightSpec));
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		setVisibility(View.GONE);
	}
}
