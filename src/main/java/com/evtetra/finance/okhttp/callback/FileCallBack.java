/*
 * Streams a response body to a file made from a directory and a name, posting progress to the main
 * thread after each chunk; the finished File becomes the callback's result. It runs on the network
 * thread as parseNetworkResponse.
 */
package com.evtetra.finance.okhttp.callback;

import com.evtetra.finance.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Saves the body as destFileDir/destFileName, reporting the fraction read so far.
 */
public abstract class FileCallBack extends Callback<File> {

	private final String destFileDir;
	private final String destFileName;

	public FileCallBack(String destFileDir, String destFileName) {
		this.destFileDir = destFileDir;
		this.destFileName = destFileName;
	}

	@Override
	public File parseNetworkResponse(Response response) throws Exception {
		ResponseBody body = response.body();
		// contentLength is -1 when the server sends no length. Progress then stays at 0 until the
		// download ends.
		final long total = body.contentLength();
		File dir = new File(destFileDir);
		// The result of mkdirs is ignored. If the directory cannot be created, opening the
		// FileOutputStream below throws, and the error reaches onError.
		dir.mkdirs();
		File file = new File(dir, destFileName);
		byte[] buffer = new byte[8192];
		long sum = 0;
		// An existing file with the same name is overwritten. Both streams are closed even if a
		// read or write throws.
		try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
			for (int len; (len = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, len);
				sum += len;
				// Fraction of bytes read so far. For example, with total 16384, the first
				// 8192-byte chunk gives 0.5 and the second gives 1.0.
				final float progress = total > 0 ? sum * 1.0f / total : 0;
				// Posts one Runnable per chunk read, so a large download queues many inProgress
				// calls on the main thread.
				OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
					@Override
					public void run() {
						inProgress(progress);
					}
				});
			}
		}
		return file;
	}
}
