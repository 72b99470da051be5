/*
 * Builds buffered file streams, zip readers and MD5 digests behind an injectable object. It can
 * also wrap an input stream to count how many bytes have been read through it.
 */
package air.com.joongang.jsunday.A2013.utils.factories;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StreamFactory {
	@Inject
	public StreamFactory() {}
	
	public InputStream createFileInputStream(File file) throws FileNotFoundException {
		return new BufferedInputStream(new FileInputStream(file));
	}
	
	public InputStream createFileInputStream(File file, int bufferSize) throws FileNotFoundException {
		return new BufferedInputStream(new FileInputStream(file), bufferSize);
	}
	
	public MonitoredInputStream createMonitoredFileInputStream(File file, int bufferSize) throws FileNotFoundException {
		final InputStream														fis							=	createFileInputStream(file, bufferSize);
		return new MonitoredInputStream(fis);
	}
	
	/**
	 * If append is true, writes go to the end of an existing file; if false, the file is truncated
	 * first.
	 */
	public OutputStream createFileOutputStream(File file, boolean append) throws FileNotFoundException {
		return new BufferedOutputStream(new FileOutputStream(file, append));
	}
	public OutputStream createFileOutputStream(File file, boolean append, int bufferSize) throws FileNotFoundException {
		return new BufferedOutputStream(new FileOutputStream(file, append), bufferSize);
	}
	
	public ZipInputStream createZipInputStream(InputStream is) {
		// Entries are read by calling getNextEntry, then reading until that entry ends.
		return new ZipInputStream(is);
	}
	
	public MessageDigest getMD5Digest() throws NoSuchAlgorithmException {
		// Each call returns a new digest, so state from one hash is not shared with another.
		return MessageDigest.getInstance("MD5");
	}
	
	public static class MonitoredInputStream extends InputStream {
		/**
		 * Counts the bytes actually delivered. It is an int, so it wraps after Integer.MAX_VALUE
		 * bytes.
		 */
		private int				_bytesRead				=	0;
		private final InputStream	_in;
		
		public MonitoredInputStream(InputStream is) throws FileNotFoundException {
			_in										=	is;
		}

		@Override
		public int read() throws IOException {
			int val									=	_in.read();
			// A value of -1 marks the end of the stream and is not counted.
			if (val != -1) {
				_bytesRead			++;
			}
			return val;
		}
		
		@Override
		public int read(byte[] buffer) throws IOException {
			final int val						=	_in.read(buffer);
			// Only positive counts are added, so end of stream (-1) and zero-length reads leave
			// the total unchanged.
			if (val > 0) {
				_bytesRead				+=	val;
			}
			return val;
		}

		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException {
			final int val						=	_in.read(buffer, offset, length);
			if (val > 0) {
				_bytesRead				+=	val;
			}
			return val;
		}
		
		@Override
		public void close() throws IOException {
			// Closes the wrapped stream, which holds the file handle; the superclass close does
			// nothing.
			_in.close();
			super.close();
		}
	}
}
