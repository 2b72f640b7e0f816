// Stand-in for the Wear data layer (Play services and the watch), which these machines lack.
package com.google.android.gms.wearable;

import android.content.Context;

public class Wearable {

	public static DataClient getDataClient(Context context) {
		return new DataClient();
	}
}
