// Stand-in for the Wear data layer (Play services and the watch), which these machines lack.
package com.google.android.gms.wearable;

public record DataMapItem(DataMap dataMap) {

	public static DataMapItem fromDataItem(DataItem dataItem) {
		return new DataMapItem(dataItem.dataMap());
	}

	public DataMap getDataMap() {
		return dataMap;
	}
}
