// Stand-in for the Wear data layer (Play services and the watch), which these machines lack.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DataClient {

	public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) {
		return Tasks.forResult(new GetFdForAssetResponse(asset));
	}

	public record GetFdForAssetResponse(Asset asset) {

		public InputStream getInputStream() {
			return new ByteArrayInputStream(asset.data());
		}
	}
}
