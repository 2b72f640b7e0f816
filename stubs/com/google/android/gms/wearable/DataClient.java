// Stand-in for the Wear data layer (Play services and the watch), which these machines lack.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.channels.Channels;

public class DataClient {

	public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) {
		return Tasks.forResult(new GetFdForAssetResponse(asset));
	}

	public record GetFdForAssetResponse(Asset asset) {

		/** As over the watch's pipe, available() is 0. */
		public InputStream getInputStream() {
			return Channels.newInputStream(Channels.newChannel(new ByteArrayInputStream(asset.data())));
		}
	}
}
