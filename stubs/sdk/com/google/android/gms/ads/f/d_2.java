// Stand-in for Google Mobile Ads' RewardedVideoAdListener (short name f.d_2, short member names):
// Q() is loaded, b(int) failed to load, a(b_2) rewarded; the app leaves the others empty.
package com.google.android.gms.ads.f;

public interface d_2 {
	void F();
	void M();
	void Q();
	void a(b_2 reward);
	void b(int errorCode);
	void j();
	void k();
	void z();
}
