/*
 * Wraps the stream passed to writeTo in a counter, so every byte the multipart body writes is
 * tallied. The count goes to the optional listener as a running total and, when the length is
 * known, as a percentage.
 */
package com.garvito.www.api;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * @description:可以监听上传进度的MultipartEntity
 */
public class CustomMultipartEntity extends MultipartEntity {
	private ProgressListener listener;

	public void setProgressListener(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// getContentLength is read once per write. A non-positive length turns off the percentage
		// reports but not the running total.
		super.writeTo(new CountingOutputStream(outstream, getContentLength()));
	}

	/**
	 * 统计已写出的字节数并通知监听器
	 */
	private class CountingOutputStream extends FilterOutputStream {
		private final long total;
		private long transferred;

		CountingOutputStream(OutputStream out, long total) {
			super(out);
			this.total = total;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Overridden so a block reaches the target in one call and is counted once, instead of
			// FilterOutputStream's byte-by-byte default.
			out.write(b, off, len);
			count(len);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			count(1);
		}

		private void count(int len) {
			transferred += len;
			if (listener != null) {
				listener.cumulative(transferred);
				if (total > 0) {
					// The percentage is computed in long before narrowing, so 512 of 2048 bytes
					// gives 25.
					listener.progress((int) (transferred * 100 / total));
				}
			}
		}
	}
}
