// Stand-in for the Wear data layer (Play services and the watch), which these machines lack.
package com.google.android.gms.wearable;

import java.util.HashMap;

public class DataMap extends HashMap<String, Asset> {

	public Asset getAsset(String key) {
		return get(key);
	}
}
