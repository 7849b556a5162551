// Stand-in for Google Mobile Ads' AdRequest (short name d_2), built with d_2.a_2().a().
package com.google.android.gms.ads;

public class d_2 {
	public static class a_2 {
		public d_2 a() {
			return new d_2();
		}
	}
}
