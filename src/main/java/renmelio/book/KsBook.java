package renmelio.book;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Reader of the app's own book package (.ks), a whole book or a single chapter. Layout, big-endian
 * as java.io.DataOutputStream writes it:
 * "KS01"; UTF name; UTF author; UTF description; int chapterCount; then per chapter: UTF title,
 * int byteLength and the chapter text as UTF-8 bytes, starting with its heading line.
 * A short or bad file makes the constructor throw IOException.
 */
public class KsBook {
	private static final String MAGIC = "KS01";

	private String path;
	private String name;
	private String author;
	private String description;
	private List titles = new ArrayList();
	/** file offset of each chapter's text. */
	private List offsets = new ArrayList();
	/** byte length of each chapter's text. */
	private List lengths = new ArrayList();

	public KsBook(String ksPath) throws IOException {
		this.path = ksPath;
		RandomAccessFile raf = new RandomAccessFile(ksPath, "r");
		try {
			byte[] magic = new byte[4];
			raf.readFully(magic);
			// ISO-8859-1 maps each byte to one char, so the four bytes compare exactly with
			// "KS01".
			if (!MAGIC.equals(new String(magic, "ISO-8859-1"))) {
				throw new IOException("not a ks file: " + ksPath);
			}
			this.name = raf.readUTF();
			this.author = raf.readUTF();
			this.description = raf.readUTF();
			int count = raf.readInt();
			// A count of zero is allowed and gives a book with no chapters.
			if (count < 0) {
				throw new IOException("bad chapter count " + count + ": " + ksPath);
			}
			long fileLength = raf.length();
			for (int i = 0; i < count; i++) {
				String title = raf.readUTF();
				int length = raf.readInt();
				// The pointer now sits just past the length int, at the first byte of the chapter
				// text.
				long offset = raf.getFilePointer();
				// offset is a long, so offset + length cannot overflow int. A chapter running past
				// the end of the file throws here, before anything is recorded.
				if (length < 0 || offset + length > fileLength) {
					throw new IOException("truncated chapter " + (i + 1) + ": " + ksPath);
				}
				this.titles.add(title);
				this.offsets.add(Long.valueOf(offset));
				this.lengths.add(Integer.valueOf(length));
				// Skips the text so the next readUTF lands on the next chapter's title.
				raf.seek(offset + length);
			}
		} finally {
			raf.close();
		}
	}

	public String getName() {
		return this.name;
	}

	public String getAuthor() {
		return this.author;
	}

	public String getDescription() {
		return this.description;
	}

	public int getChapterCount() {
		return this.titles.size();
	}

	/**
	 * Writes the whole text (chapters one after another, UTF-8) to target, and the catalog
	 * "ks_" + target name beside it: a List holding one Volume whose ChapterEntry offsets are the
	 * byte offsets of the chapter headings in target. A chapter not ending in a line break gets
	 * one, so every heading starts a line. The flag is passed false by every caller.
	 */
	public void exportChapters(File target, boolean flag) throws IOException {
		File dir = target.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		Volume volume = new Volume();
		RandomAccessFile raf = new RandomAccessFile(this.path, "r");
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buff = new byte[8192];
			// Running count of bytes written to target. Example: a 100-byte chapter without a
			// final newline gets one added, so the next heading is at 101.
			int offsetTxt = 0;
			for (int i = 0; i < this.titles.size(); i++) {
				ChapterEntry chapter = new ChapterEntry();
				chapter.title = (String) this.titles.get(i);
				chapter.offsetTxt = offsetTxt;
				volume.chapters.add(chapter);

				raf.seek(((Long) this.offsets.get(i)).longValue());
				int left = ((Integer) this.lengths.get(i)).intValue();
				// Starts as a newline so an empty chapter gets no extra line break.
				byte last = '\n';
				while (left > 0) {
					int len = raf.read(buff, 0, Math.min(buff.length, left));
					if (len == -1) {
						throw new IOException("truncated chapter " + (i + 1) + ": " + this.path);
					}
					out.write(buff, 0, len);
					// len is at least 1 here, since left > 0 and -1 was handled.
					last = buff[len - 1];
					left -= len;
					offsetTxt += len;
				}
				if (last != '\n') {
					out.write('\n');
					offsetTxt++;
				}
			}
		} finally {
			out.close();
			raf.close();
		}

		// The catalog is written only after the text is complete. An IOException above leaves no
		// catalog.
		List volumes = new ArrayList();
		volumes.add(volume);
		// With a null dir the catalog name resolves like a bare relative path.
		ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(new File(dir, "ks_"
				+ target.getName())));
		try {
			os.writeObject(volumes);
			os.flush();
		} finally {
			os.close();
		}
	}
}
