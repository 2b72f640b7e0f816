// Stand-in for the Wear data layer (Play services and the watch), which these machines lack.
package com.google.android.gms.wearable;

public record DataEvent(int type, DataItem dataItem) {

	public static final int TYPE_CHANGED = 1;
	public static final int TYPE_DELETED = 2;

	public int getType() {
		return type;
	}

	public DataItem getDataItem() {
		return dataItem;
	}
}
