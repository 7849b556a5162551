// Stand-in for Firebase's InstanceIdResult: a() is the short name of the instance id.
package com.google.firebase.iid;

public interface InstanceIdResult {
	String a();
}
