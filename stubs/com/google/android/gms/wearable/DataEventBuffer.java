// Stand-in for the Wear data layer (Play services and the watch), which these machines lack.
package com.google.android.gms.wearable;

import java.util.ArrayList;

public class DataEventBuffer extends ArrayList<DataEvent> {
}
