// Stand-in for the Wear data layer (Play services and the watch), which these machines lack.
package com.google.android.gms.wearable;

import android.net.Uri;

public record DataItem(Uri uri, DataMap dataMap) {

	public Uri getUri() {
		return uri;
	}
}
