// Stand-in for the Wear data layer (Play services and the watch), which these machines lack.
package com.google.android.gms.wearable;

public record Asset(byte[] data) {

	public static Asset createFromBytes(byte[] assetData) {
		return new Asset(assetData);
	}
}
