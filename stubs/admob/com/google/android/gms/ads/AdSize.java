// Stand-in for the ad service's banner size (the ad service is not rebuilt here).
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * Height fixed at 50 dp here; the real smart banner's height depends on the screen.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	public final int m_iHeightDp;

	protected AdSize(int iHeightDp) {
		m_iHeightDp = iHeightDp;
	}
}
