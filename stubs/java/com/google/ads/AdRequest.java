// Stand-in for the old AdMob SDK's AdRequest: there is no ad service here.
package com.google.ads;

import android.location.Location;

public class AdRequest {
	public enum ErrorCode { NO_FILL }

	Location location;

	public void setLocation(Location location) {
		this.location = location;
	}
}
