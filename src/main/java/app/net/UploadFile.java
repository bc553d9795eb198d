/*
 * Wraps a local file for multipart upload, lazily reading its name, bytes and MIME type and
 * caching each on first request. getMimeType sniffs the content's leading bytes for GIF, PNG, JFIF
 * JPEG or BMP signatures and otherwise gives application/octet-stream. A missing file leaves name
 * and content null.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadFile {

		private File file;
		private String mimeType;
		private byte[] content;
		public UploadFile(String file) {
			this(new File(file));
		}
		public UploadFile(File file) {
			this.file = file;
		}

		private String fileName;

		/**
		 * @return the file name
		 */
		public String getName() {
			// The name is cached only when the file exists; otherwise null is returned and the
			// check repeats on the next call.
			if (fileName == null && file != null && file.exists())
				fileName = file.getName();
			return fileName;
		}

		/**
		 * @return the image type read from the header bytes, or null if unknown
		 */
		public String detectImageType(byte[] bytes) {
			// At least 10 bytes are required because the JPEG test reads index 9.
			if (bytes == null || bytes.length < 10)
				return null;
			if (bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
				return "GIF";
			}
			// PNG is matched on bytes 1–3, leaving byte 0 unchecked.
			if (bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
				return "PNG";

			}
			if (bytes[6] == 'J' && bytes[7] == 'F' && bytes[8] == 'I'
					&& bytes[9] == 'F') {
				return "JPG";
			}
			if (bytes[0] == 'B' && bytes[1] == 'M')
				return "BMP";
			return null;
		}

		public String getMimeType() throws IOException {
			if (mimeType == null) {
				// Null content gives octet-stream, and that result is cached even if the file
				// appears later.
				mimeType = mimeFor(getContent());
			}
			return mimeType;
		}

		public String mimeFor(byte[] bytes) {
			String type = detectImageType(bytes);
			String mimeType = "application/octet-stream";
			if ("JPG".equals(type)) {
				mimeType = "image/jpeg";
			} else if ("GIF".equals(type)) {
				mimeType = "image/gif";
			} else if ("PNG".equals(type)) {
				mimeType = "image/png";
			} else if ("BMP".equals(type)) {
				mimeType = "image/bmp";
			} 
			return mimeType;
		}

		/**
		 * Reads the file one byte at a time and holds it entirely in memory.
		 */
		public byte[] getContent() throws IOException {
			if (content == null && file != null && file.exists()) {
				InputStream is = null;
				ByteArrayOutputStream bos = null;
				try {
					is = new FileInputStream(file);
					int n;
					bos = new ByteArrayOutputStream();
					while ((n = is.read()) != -1) {
						bos.write(n);
					}
					content = bos.toByteArray();
				} finally {
					if (bos != null)
						bos.close();
					if (is != null)
						is.close();
				}
			}
			return content;
		}
	}
