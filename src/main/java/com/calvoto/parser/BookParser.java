package com.calvoto.parser;

import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Parses a UMD e-book (text type) and writes its text, UTF-8, to the book file
 * .renmelio/books/bookcontent/&lt;bookId&gt; that the reader opens for a local book.
 * <p>
 * UMD layout (little-endian): magic 0xDE9A9B89; then sections '#' + uint16 id + byte flag +
 * byte length (whole section) + data, and additional blocks '$' + uint32 check + uint32 length
 * (whole block) + data. Section 1 holds the book type (1 = text), 2 the title and 3 the author
 * (UTF-16LE). The text is held in zlib-compressed '$' blocks whose inflated data is UTF-16LE with
 * U+2029 between paragraphs; the one '$' block right after each of sections 0x81 to 0x87 (block
 * index, cover, chapter offsets and titles, page offsets) is not text. Section 0x0C ends the book.
 * A file that is not a text UMD, or is cut short, makes the constructor throw IOException.
 */
public class BookParser {
	/**
	 * This is the value readInt returns. On disk the bytes are 89 9B 9A DE.
	 */
	private static final int UMD_MAGIC = 0xDE9A9B89;

	private String name;
	private String author;

	public BookParser(String filePath, String bookId) throws IOException {
		byte[] data = readFile(new File(filePath));
		if (data.length < 4 || readInt(data, 0) != UMD_MAGIC) {
			throw new IOException("not a umd file: " + filePath);
		}
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		int lastId = 0;
		int pos = 4;
		while (pos < data.length) {
			int mark = data[pos] & 0xff;
			if (mark == '#') {
				if (pos + 5 > data.length) {
					throw new IOException("truncated umd section at " + pos);
				}
				// The section id is a little-endian uint16. The flag byte at pos + 3 is skipped.
				int id = (data[pos + 1] & 0xff) | ((data[pos + 2] & 0xff) << 8);
				// The length is one byte covering the 5-byte header, so section data is at most
				// 250 bytes. For example, a length of 0x15 leaves 16 data bytes.
				int length = data[pos + 4] & 0xff;
				if (length < 5 || pos + length > data.length) {
					throw new IOException("bad umd section " + id + " at " + pos);
				}
				int start = pos + 5;
				int size = length - 5;
				if (id == 1) {
					if (size < 1 || data[start] != 1) {
						throw new IOException("unsupported umd type: " + filePath);
					}
				} else if (id == 2) {
					this.name = new String(data, start, size, "UTF-16LE");
				} else if (id == 3) {
					this.author = new String(data, start, size, "UTF-16LE");
				}
				lastId = id;
				pos += length;
				// Parsing stops here, so any bytes after section 0x0C are never read.
				if (id == 0x0C) {
					break;
				}
			} else if (mark == '$') {
				if (pos + 9 > data.length) {
					throw new IOException("truncated umd block at " + pos);
				}
				// A uint32 with its top bit set reads as a negative int and is rejected by the
				// check below.
				int length = readInt(data, pos + 5);
				// Comparing against data.length - pos avoids the int overflow that pos + length
				// could cause.
				if (length < 9 || length > data.length - pos) {
					throw new IOException("bad umd block at " + pos);
				}
				if (lastId < 0x81 || lastId > 0x87) {
					inflate(data, pos + 9, length - 9, content);
				}
				// only the one block right after its section belongs to it; the text blocks follow
				lastId = 0;
				pos += length;
			} else {
				throw new IOException("bad umd data at " + pos);
			}
		}
		if (content.size() == 0) {
			throw new IOException("no text in umd file: " + filePath);
		}
		if (this.name == null || this.name.length() == 0) {
			this.name = new File(filePath).getName();
		}
		if (this.author == null) {
			this.author = "";
		}
		// All blocks are joined before decoding, so a UTF-16 unit split across two blocks still
		// decodes.
		String text = new String(content.toByteArray(), "UTF-16LE").replace('\u2029', '\n');

		File bookDir = AppUtils.getOrCreateDir(".renmelio" + File.separator + BookResources.bookContentDir);
		// An existing file for this bookId is overwritten.
		OutputStream out = new FileOutputStream(new File(bookDir, bookId));
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public String getName() {
		return this.name;
	}

	public String getAuthor() {
		return this.author;
	}

	/**
	 * Appends the inflated block to out; a block that is not a whole zlib stream adds nothing.
	 */
	private static void inflate(byte[] data, int offset, int length, ByteArrayOutputStream out) {
		Inflater inflater = new Inflater();
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		try {
			inflater.setInput(data, offset, length);
			byte[] buff = new byte[8192];
			while (!inflater.finished()) {
				int len = inflater.inflate(buff);
				// Returning here drops the partial output, so a truncated stream adds nothing.
				if (len == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					return;
				}
				block.write(buff, 0, len);
			}
			out.write(block.toByteArray(), 0, block.size());
		} catch (DataFormatException e) {
			// not compressed text
		} finally {
			inflater.end();
		}
	}

	private static int readInt(byte[] data, int pos) {
		return (data[pos] & 0xff) | ((data[pos + 1] & 0xff) << 8) | ((data[pos + 2] & 0xff) << 16)
				| ((data[pos + 3] & 0xff) << 24);
	}

	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The file length is only an initial capacity. The buffer grows if the file is longer.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buff = new byte[8192];
			int len;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
