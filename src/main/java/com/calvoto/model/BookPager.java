/*
 * Pages a plain-text book file. The file is memory-mapped read-only and its charset detected. Each
 * newline-ended byte run is parsed into a Paragraph whose display lines come from Paint.breakText
 * at the text width. Parsed paragraphs sit in one list in byte order, growing forward from
 * parseEnd and backward from lastLineStart. pageLimit marks the first byte of the current page and
 * pageEnd its end. The page getters read lines around these marks and stop at chapter boundaries
 * taken from the cached chapter index. layout must run before any parsing, since line breaking
 * needs its paint and sizes.
 */
package com.calvoto.model;

import android.graphics.Paint;
import android.text.TextUtils;

import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;
import com.calvoto.util.CharsetSniffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import renmelio.book.ChapterEntry;
import renmelio.book.Volume;

public final class BookPager {
	/**
	 * Read-only mapping of the whole book file; every byte offset in this class indexes into it.
	 */
	private MappedByteBuffer buffer = null;
	/**
	 * Byte length when the file was mapped; forward parsing stops at it.
	 */
	public long fileLength = 0;
	/**
	 * Rows per page, set by layout and zero until then.
	 */
	private int linesPerPage = 0;
	/**
	 * Maximum line width handed to Paint.breakText.
	 */
	private int textWidth = 0;
	/**
	 * Parsed paragraphs ordered by start byte: loadPrevious inserts at the front and loadForward
	 * appends.
	 */
	private ArrayList paragraphs = new ArrayList();
	private Paint paint;
	public int pageCount;
	private int spaceWidth = 0;
	private int ideographicSpaceWidth = 0;
	public int bookPosition;
	/**
	 * Set once loadChapters reads an index, so later calls return the cached chapterIndex until
	 * reload clears it.
	 */
	public boolean chapterLoaded = false;

	/**
	 * Kept when CharsetSniffer returns null; it is used both to decode lines and to measure their
	 * byte lengths.
	 */
	private String charset = "utf-8";

	private String fileName;
	public Book book;

	/**
	 * For online books this also names the subdirectory holding the file, and it names the kscn_
	 * and kscount_ files.
	 */
	public String chapterName;
	/**
	 * keeps recent position in book.
	 */
	public int pageLimit;
	/**
	 * keeps parse position in book.
	 */
	private int parseEnd;

	/**
	 * Keeps trace of this cached pager's chapter index data.
	 */
	public ChapterIndex chapterIndex;
	/** end of the current page. */
	private int pageEnd;

	/**
	 * Start of the earliest segment parsed backwards.
	 */
	private int lastLineStart;

	/**
	 * Maps the book and reads its chapter index; it throws if the file is missing, and it does no
	 * parsing until layout is called.
	 */
	public BookPager(String chapter, String filename, Book book, int bookpos)
			throws IOException {
		bookPosition = bookpos;
		this.book = book;
		this.chapterName = chapter;
		this.fileName = filename;
		String dir = "";
		// Online books live in a subdirectory named by the chapter name; other books sit directly
		// in the content directory.
		if (this.book.getSourceType() == Book.SOURCE_TYPE_ONLINE) {
			dir = File.separator + this.chapterName;
		}
		File bookDir = AppUtils.getOrCreateDir(".renmelio" + File.separator
				+ BookResources.bookContentDir + dir);
		File f = new File(bookDir, filename);
		// This stream only feeds charset detection; the content is read through the mapping below.
		FileInputStream fis = new FileInputStream(f);

		CharsetSniffer charDetect = new CharsetSniffer();
		String cs = charDetect.detectCharset(fis);
		if (cs != null) {
			charset = cs;
		}

		fis.close();
		// byte widths of a space and an ideographic space in the detected charset.
		spaceWidth = " ".getBytes(charset).length;

		ideographicSpaceWidth = "　".getBytes(charset).length;

		this.fileLength = f.length();
		RandomAccessFile raf = new RandomAccessFile(f, "r");
		FileChannel fc = raf.getChannel();
		this.buffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fileLength);
		// The mapping stays valid after the file is closed.
		raf.close();

		// The saved reading position is used as the byte offset of the current page's first line,
		// truncated to int.
		this.pageLimit = (int) book.currentReadingPages;
		// Runs before layout, so only the index is read here; chapterEnd and prevPage depend on
		// it.
		loadChapters();

	}

	/**
	 * Appends the continuation file to the book file and merges its chapter
	 * index into the book's chapter index.
	 * 
	 * @param fileName
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static void mergeContinuation(String fileName) throws IOException,
			ClassNotFoundException {
		AppUtils.logObject("Merge File:::" + fileName);
		File bookDir = AppUtils.resolveFile(".renmelio" + File.separator
				+ BookResources.bookContentDir);
		// The original file is opened for append at its old length, and that length is the offset
		// added to every continuation chapter.
		File oldbook = new File(bookDir, fileName);
		RandomAccessFile raf = new RandomAccessFile(oldbook, "rw");
		int chapterOffset = (int) raf.length();
		raf.seek(chapterOffset);
		// The continuation file has the book's name with "continue" appended.
		File newbook = new File(bookDir, fileName + "continue");
		InputStream in = new FileInputStream(newbook);
		byte[] buff = new byte[AppUtils.bufferSize];
		while (true) {
			int len = in.read(buff);
			if (len == -1) {
				break;
			}
			raf.write(buff, 0, len);
		}
		in.close();
		raf.close();

		File chapterIndex = new File(bookDir, "ks_" + fileName);
		File chapterIndexContinue = new File(bookDir, "ks_" + fileName
				+ "continue");
		// The indexes are merged only when both exist; otherwise the content is appended and the
		// index is left unchanged.
		if (chapterIndex.exists() && chapterIndexContinue.exists()) {
			FileInputStream fis = new FileInputStream(chapterIndex);
			ObjectInputStream ois = new ObjectInputStream(fis);
			List volumes = (List) ois.readObject();
			fis = new FileInputStream(chapterIndexContinue);
			ois = new ObjectInputStream(fis);
			List continueVolumes = (List) ois.readObject();
			// a single unnamed volume gets a timestamped name.
			if (continueVolumes.size() == 1
					&& TextUtils.isEmpty(((Volume) continueVolumes.get(0)).name)) {
				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日HH时mm分ss秒");
				((Volume) continueVolumes.get(0)).name = "续读@"
						+ sdf.format(new Date());
			}
			Iterator iterator = continueVolumes.iterator();
			// shift continuation chapter offsets past the original content.
			while (iterator.hasNext()) {
				Volume v = (Volume) iterator.next();
				Iterator iterator2 = v.chapters.iterator();
				while (iterator2.hasNext()) {
					ChapterEntry chapter = (ChapterEntry) iterator2.next();
					// Example: with a 5000-byte original book, a continuation chapter at offset
					// 120 moves to 5120.
					chapter.offsetTxt += chapterOffset;
				}
			}

			// Two single-volume indexes merge into one volume; otherwise the continuation volumes
			// follow the old ones.
			if (volumes.size() == 1 && continueVolumes.size() == 1) {
				((Volume) volumes.get(0)).chapters
						.addAll(((Volume) continueVolumes.get(0)).chapters);
			} else {
				volumes.addAll(continueVolumes);
			}
			// The merged list overwrites the original ks_ index.
			FileOutputStream fos = new FileOutputStream(chapterIndex);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(volumes);
			os.flush();
			os.close();

		}
	}

	/**
	 * Parses segments backwards until enough lines precede pageLimit.
	 * 
	 * @param pageStart
	 *            book byte file lookup start position.
	 * @throws UnsupportedEncodingException
	 */
	private void loadPrevious(int pageStart) throws UnsupportedEncodingException {
		// Each pass recounts the parsed lines before pageLimit; if there are too few, it parses
		// one more paragraph ending at pageStart.
		while (true) {
			Iterator iterator = paragraphs.iterator();
			boolean enough = false;
			int lineCount = 0;
			while (iterator.hasNext()) {
				Paragraph paragraph = (Paragraph) iterator.next();
				// A paragraph at the start of the file means there is nothing earlier to parse.
				if (paragraph.start <= 0) {
					enough = true;
					break;
				}
				if (paragraph.start < pageLimit) {
					ArrayList items = paragraph.lines;
					for (int i = 0; i < items.size(); i++) {
						TextLine item = (TextLine) items.get(i);
						if (paragraph.start + item.start < pageLimit) {
							lineCount++;
						}
					}
				}
			}
			if (!enough) {
				// More than one page of earlier lines is enough; dividing by 1 leaves the count
				// unchanged.
				enough = lineCount > linesPerPage / 1;
			}
			if (enough) {
				break;
			}
			// Scans back to the previous newline, skipping the byte at pageStart-1, which ends the
			// earlier paragraph. Example: pageStart 100 with newlines at 99 and 40 reads bytes 41
			// to 99.
			int i = pageStart - 1;
			while (i > 0) {
				if (buffer.get(i) == '\n' && i != pageStart - 1) {
					i++;
					break;
				}
				i--;
			}

			// Reached only when pageStart is 0, which makes i start at -1.
			if (i < 0) {
				i = 0;
			}

			byte[] bufread = new byte[pageStart - i];

			buffer.position(i);
			buffer.get(bufread);
			Paragraph p = buildSegment(pageStart - bufread.length, bufread);
			// Inserting at index 0 keeps the list in byte order.
			paragraphs.add(0, p);
			pageStart = p.start;
			// Records the earliest parsed byte so moveToPrevPage can resume backward parsing from
			// it.
			lastLineStart = p.start;

		}

	}

	/**
	 * build one segment from the bytes of one text line.
	 * 
	 * @param start
	 * @param bufread
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private Paragraph buildSegment(int start, byte[] bufread)
			throws UnsupportedEncodingException {

		Paragraph paragraph = new Paragraph(this);
		paragraph.start = start;
		// end includes the trailing newline bytes, so the next paragraph starts right after it.
		paragraph.end = bufread.length + start;
		String line = new String(bufread, charset);
		// Only one kind of terminator is removed: a line containing \r\n loses those pairs, and
		// otherwise bare \n is removed.
		if (line.indexOf("\r\n") != -1) {
			line = line.replaceAll("\r\n", "");
		} else if (line.indexOf("\n") != -1) {
			line = line.replaceAll("\n", "");
		}
		// A blank line gives a paragraph with no lines that still spans its bytes.
		if (line.length() == 0) {
			return paragraph;
		}
		int spaceCount = spaceWidth;
		int ideoGraphicCount = ideographicSpaceWidth;

		int indentWidth = 0;
		// LineIndent.indentWidth is static and reset for each paragraph, so it holds the value of
		// the last paragraph parsed.
		LineIndent.indentWidth = 0;
		// Up to four leading spaces and then up to four ideographic spaces are stripped, in that
		// order, each adding its byte width.
		if (line.startsWith(" ")) {
			line = line.substring(1);
			indentWidth += spaceCount;
			LineIndent.indentWidth += spaceCount;
		}
		if (line.startsWith(" ")) {
			line = line.substring(1);
			indentWidth += spaceCount;
			LineIndent.indentWidth += spaceCount;
		}
		if (line.startsWith(" ")) {
			line = line.substring(1);
			indentWidth += spaceCount;
			LineIndent.indentWidth += spaceCount;

		}
		if (line.startsWith(" ")) {
			line = line.substring(1);
			indentWidth += spaceCount;
			LineIndent.indentWidth += spaceCount;

		}

		if (line.startsWith("　")) {
			line = line.substring(1);
			indentWidth += ideoGraphicCount;
			LineIndent.indentWidth += ideoGraphicCount;

		}
		if (line.startsWith("　")) {
			line = line.substring(1);
			indentWidth += ideoGraphicCount;
			LineIndent.indentWidth += ideoGraphicCount;

		}
		if (line.startsWith("　")) {
			line = line.substring(1);
			indentWidth += ideoGraphicCount;
			LineIndent.indentWidth += ideoGraphicCount;

		}

		if (line.startsWith("　")) {
			line = line.substring(1);
			indentWidth += ideoGraphicCount;
			LineIndent.indentWidth += ideoGraphicCount;

		}

		// Every non-empty paragraph is re-indented with two ideographic spaces.
		line = "　　" + line;
		// exclude two ideograph space.
		indentWidth = indentWidth - ideoGraphicCount * 2;
		LineIndent.indentWidth -= ideoGraphicCount * 2;
		boolean fIndent = true;
		int lineStart = 0;

		while (line.length() > 0) {
			// breakText counts how many leading characters fit within textWidth.
			int lineWidth = paint.breakText(line, true, textWidth, null);
			String word = line.substring(0, lineWidth);
			// A comma or period just past the break is pulled onto this line, so a line can exceed
			// textWidth by one character.
			if (line.length() > lineWidth) {
				char ch2 = line.charAt(lineWidth);
				// whether current start character is punctuation in
				// chinese or english grammers; keep it on this line.
				if (',' == ch2 || '.' == ch2 || '，' == ch2 || '。' == ch2
						|| '．' == ch2) {
					word = word + ch2;
					lineWidth = lineWidth + 1;
				}

			}
			TextLine textLine = new TextLine(this);
			textLine.start = lineStart;
			// Only the first non-empty line carries the indent correction in its byte span.
			if (word.length() > 0 && fIndent) {
				textLine.end = textLine.start + word.getBytes(charset).length
						+ indentWidth;
				fIndent = false;
			} else {

				textLine.end = textLine.start + word.getBytes(charset).length;
			}
			// Line starts and ends are byte offsets relative to paragraph.start.
			lineStart = textLine.end;
			textLine.text = word;
			paragraph.lines.add(textLine);
			line = line.substring(lineWidth);

		}

		return paragraph;

	}

	public final void clear() {
		// Drops all parsed text and reparses around pageLimit; the paint must already be set by
		// layout.
		paragraphs.clear();
		try {
			loadFromAnchor();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Sets the paint and text area used to break lines, then parses around
	 * pageLimit.
	 */
	public final void layout(Paint paint, int textWidth, int rows) {
		this.paint = paint;
		this.textWidth = textWidth;
		this.linesPerPage = rows;

		try {
			// Parsing runs only after the paint and sizes above are stored, because buildSegment
			// uses them.
			loadFromAnchor();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}

	}

	/**
	 * Opens a book file without loading its chapter index.
	 * 
	 * @param chapter
	 * @param filename
	 * @param book
	 * @param bookpos
	 * @throws IOException
	 */
	public final void open(String chapter, String filename, Book book, int bookpos)
			throws IOException {
		// Does not clear paragraphs or the chapter index, so text parsed from an earlier file
		// remains until clear is called.
		this.bookPosition = bookpos;
		this.book = book;
		this.chapterName = chapter;
		this.fileName = filename;
		String dir = "";
		if (this.book.getSourceType() == Book.SOURCE_TYPE_ONLINE) {
			dir = File.separator + this.chapterName;
		}
		File bookDir = AppUtils.getOrCreateDir(".renmelio" + File.separator
				+ BookResources.bookContentDir + dir);
		File f = new File(bookDir, filename);

		FileInputStream fis = new FileInputStream(f);

		CharsetSniffer charDetect = new CharsetSniffer();
		String cs = charDetect.detectCharset(fis);
		if (cs != null) {
			charset = cs;
		}

		fis.close();
		// byte widths of a space and an ideographic space in the detected charset.
		spaceWidth = " ".getBytes(charset).length;

		ideographicSpaceWidth = "　".getBytes(charset).length;

		this.fileLength = f.length();

		RandomAccessFile raf = new RandomAccessFile(f, "r");
		FileChannel fc = raf.getChannel();

		this.buffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fileLength);
		// The mapping stays valid after the file is closed.
		raf.close();

		this.pageLimit = (int) book.currentReadingPages;
	}

	/**
	 * Remaps the same file at its current length, for example after mergeContinuation has grown
	 * it; parsed paragraphs are kept.
	 */
	public final void reload() throws IOException {
		AppUtils.logInfo("xudu", "reload book start @" + new Date());
		String dir = "";
		if (book.getSourceType() == Book.SOURCE_TYPE_ONLINE) {
			dir = File.separator + this.chapterName;
		}
		File bookDir = AppUtils.getOrCreateDir(".renmelio" + File.separator
				+ BookResources.bookContentDir + dir);
		File f = new File(bookDir, fileName);

		this.fileLength = f.length();

		RandomAccessFile raf = new RandomAccessFile(f, "r");
		FileChannel fc = raf.getChannel();

		this.buffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fileLength);
		// The mapping stays valid after the file is closed.
		raf.close();

		// Both must be reset, or loadChapters would return the cached index.
		this.chapterIndex = null;
		this.chapterLoaded = false;
		loadChapters();
		AppUtils.logInfo("xudu", "reload book end @" + new Date());
	}

	/**
	 * Get previous page.
	 * 
	 * @return
	 */
	public final Page prevPage() {
		Page page = new Page(this);
		// pos is the last byte before the current page.
		int pos = pageLimit - 1;

		int chapterS = 0;

		// Finds the start of the chapter holding pos: the offset of the last entry at or before
		// pos, or 0 when pos is before the first entry.
		if (this.chapterIndex != null && pos > 0) {
			ChapterIndex chapterIdx = this.chapterIndex;
			boolean lastChapter = false;
			ChapterEntry lastChapterEntry = null;
			for (int i = 0; i < chapterIdx.volumes.size(); i++) {
				Volume v = (Volume) chapterIdx.volumes.get(i);
				// volumeIndex is left at the volume where the search stopped.
				chapterIdx.volumeIndex = i;
				for (int j = 0; j < v.chapters.size(); j++) {
					ChapterEntry chapter = (ChapterEntry) v.chapters.get(j);
					if (pos < chapter.offsetTxt) {
						if (lastChapterEntry == null) {
							chapterS = 0;
						} else {
							chapterS = lastChapterEntry.offsetTxt;
						}

						lastChapter = true;
						break;
					}
					lastChapterEntry = chapter;
				}
				if (lastChapter) {
					break;
				}
			}
			// pos lies in the last chapter: its heading is the start.
			if (!lastChapter && lastChapterEntry != null) {
				chapterS = lastChapterEntry.offsetTxt;
			}
		}

		/**
		 * caculate chapterIndexs start.pageStart
		 */
		for (int i = paragraphs.size() - 1; i >= 0; i--) {
			Paragraph paragraph = (Paragraph) paragraphs.get(i);

			// Once a line is taken, a paragraph that starts before the chapter start ends the
			// page, so a page never mixes two chapters.
			if (paragraph.start < chapterS && page.items.size() > 0) {
				return page;
			}

			for (int n = paragraph.lines.size() - 1; n >= 0; n--) {
				TextLine line = (TextLine) paragraph.lines.get(n);
				if ((paragraph.start + line.start) < pageLimit) {
					page.items.add(0, line.text);

					page.index = paragraph.start + line.start;
					if (page.items.size() >= linesPerPage) {
						break;
					}
				}
			}
			if (page.items.size() >= linesPerPage) {
				break;
			}
		}

		AppUtils.logInfo("PageFactory", page.toString());

		return page;
	}

	/**
	 * Get current page.
	 * 
	 * @return
	 */
	public final Page currentPage() {
		Page page = new Page(this);
		page.index = pageLimit;
		/** end of the current chapter, Integer.MAX_VALUE when unknown. */
		int chapterE = chapterEnd(pageLimit);
		// Takes lines from pageLimit onward, up to linesPerPage; pageEnd becomes the end of the
		// last line taken, which moveToNextPage uses.
		for (int i = 0; i < paragraphs.size(); i++) {
			Paragraph paragraph = (Paragraph) paragraphs.get(i);

			// When no line has been taken before the chapter end is reached, the page jumps to the
			// next chapter and moves pageLimit to that paragraph; otherwise the boundary ends the
			// page.
			if ((paragraph.start >= chapterE) && page.items.size() == 0) {
				chapterE = this.chapterEnd(paragraph.start);

				pageLimit = paragraph.start;
				page.index = pageLimit;
			} else if ((paragraph.start >= chapterE) && page.items.size() > 0) {
				break;
			}

			for (int n = 0; n < paragraph.lines.size(); n++) {
				TextLine line = (TextLine) paragraph.lines.get(n);
				if ((paragraph.start + line.start) >= pageLimit) {
					page.items.add(line.text);

					pageEnd = paragraph.start + line.end;
					if (page.items.size() >= linesPerPage) {
						break;
					}
				}
			}
			if (page.items.size() >= linesPerPage) {
				break;
			}
		}
		return page;
	}

	/**
	 * Get the end of the chapter containing the given position.
	 * 
	 * @return
	 */
	private int chapterEnd(int start) {
		// Returns the first chapter offset strictly after start, scanning volumes in order, and
		// Integer.MAX_VALUE when there is no index or start lies in the last chapter. Example:
		// offsets 0, 800 and 1500 with start 900 give 1500.
		int chapterE = Integer.MAX_VALUE;
		if (this.chapterIndex != null) {
			ChapterIndex chapterIdx = this.chapterIndex;
			for (int i = 0; i < chapterIdx.volumes.size(); i++) {
				Volume v = (Volume) chapterIdx.volumes.get(i);
				chapterIdx.volumeIndex = i;
				for (int j = 0; j < v.chapters.size(); j++) {
					ChapterEntry chapter = (ChapterEntry) v.chapters.get(j);
					// there is volume which doesn't have chapters.
					if (start < chapter.offsetTxt) {
						chapterE = chapter.offsetTxt;
						return chapterE;
					}
				}
			}
		}
		return chapterE;
	}

	/**
	 * Get next page, starting at the end of the current page.
	 * 
	 * @return
	 */
	public final Page nextPage() {
		// Walks like currentPage but from pageEnd; pageEnd moves only on a chapter jump, not to
		// the end of this page.
		Page page = new Page(this);
		page.index = pageEnd;

		int chapterE = chapterEnd(pageEnd);

		for (int i = 0; i < paragraphs.size(); i++) {
			Paragraph paragraph = (Paragraph) paragraphs.get(i);
			if ((paragraph.start >= chapterE) && page.items.size() == 0) {
				chapterE = this.chapterEnd(paragraph.start);
				pageEnd = paragraph.start;
				page.index = pageEnd;
			} else if ((paragraph.start >= chapterE) && page.items.size() > 0) {
				break;
			}
			for (int n = 0; n < paragraph.lines.size(); n++) {
				TextLine line = (TextLine) paragraph.lines.get(n);
				if ((paragraph.start + line.start) >= pageEnd) {
					page.items.add(line.text);
					if (page.items.size() >= linesPerPage) {
						break;
					}
				}
			}
			if (page.items.size() >= linesPerPage) {
				break;
			}
		}
		return page;
	}

	/**
	 * Loads the cached chapter index stored beside the book file.
	 */
	public final synchronized ChapterIndex loadChapters() {
		if (chapterLoaded) {
			return this.chapterIndex;
		}
		String dir = "";
		if (book.getSourceType() == Book.SOURCE_TYPE_ONLINE) {
			dir = File.separator + this.chapterName;
		}
		File bookDir = AppUtils.getOrCreateDir(".renmelio" + File.separator
				+ BookResources.bookContentDir + dir);
		// ks_ is keyed by file name, while kscn_ and kscount_ are keyed by chapter name and are
		// read only when ks_ exists.
		File cfile = new File(bookDir, "ks_" + fileName);
		File nfile = new File(bookDir, "kscn_" + chapterName);
		File posFile = new File(bookDir, "kscount_" + chapterName);
		try {
			if (cfile.exists()) {
				FileInputStream in = new FileInputStream(cfile);
				ObjectInputStream ois = new ObjectInputStream(in);
				ChapterIndex node = new ChapterIndex();
				node.volumes = (List) ois.readObject();
				// Depends on pageLimit, which the constructor sets before calling this method.
				node.locateChapter(pageLimit);

				if (nfile.exists()) {
					in = new FileInputStream(nfile);
					ois = new ObjectInputStream(in);
					node.chapters = (List) ois.readObject();
				}
				if (posFile.exists()) {
					in = new FileInputStream(posFile);
					ois = new ObjectInputStream(in);
					// The position is stored as a String; a non-numeric value lands in the catch
					// below.
					node.position = Integer.parseInt((String) ois.readObject());

				}
				this.chapterIndex = node;

				chapterLoaded = true;
				return this.chapterIndex;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing ks_ file or any failure returns null and leaves chapterLoaded false, so the
		// next call tries again.
		return null;
	}

	/**
	 * Moves pageLimit to the end of the current page and parses further
	 * forward.
	 */
	public final void moveToNextPage() {
		// pageEnd holds the value from the last currentPage call, so call currentPage afterwards
		// to read the new page.
		pageLimit = pageEnd;
		try {
			// Resumes at parseEnd, where the previous forward parse stopped, so no paragraph is
			// parsed twice.
			loadForward(parseEnd);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves pageLimit back by one page of lines and parses further backward.
	 */
	public final void moveToPrevPage() {
		pageEnd = pageLimit;
		int newLimit = pageLimit;
		int count = 0;
		// Counts back linesPerPage lines that start before pageLimit and makes the earliest one
		// the new pageLimit; if fewer are parsed, the earliest line found is used.
		outer: for (int i = paragraphs.size() - 1; i >= 0; i--) {
			Paragraph paragraph = (Paragraph) paragraphs.get(i);
			for (int n = paragraph.lines.size() - 1; n >= 0; n--) {
				TextLine line = (TextLine) paragraph.lines.get(n);
				if ((paragraph.start + line.start) < pageLimit) {
					count++;
					newLimit = paragraph.start + line.start;
					if (count >= linesPerPage) {
						break outer;
					}
				}
			}
		}
		pageLimit = newLimit;
		try {
			// Extends from the earliest parsed paragraph so that a full page of lines stays before
			// the new pageLimit.
			loadPrevious(lastLineStart);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void loadFromAnchor() throws UnsupportedEncodingException {
		// Finds the start of the line holding byte pageLimit-1, falling back to 0 when pageLimit
		// is past the buffer. Example: if byte 99 is '\n' and pageLimit is 100, parsing starts at
		// 100.
		int i = this.pageLimit - 1;
		if (i >= buffer.limit()) {
			i = 0;
		}
		for (; i > 0; i--) {
			if (this.buffer.get(i) == '\n') {
				// iterate to next line start.
				i++;
				break;
			}
		}
		// Reached only when pageLimit is 0, which gives -1.
		if (i < 0) {
			i = 0;
		}
		// The lines start again here, so a later backward parse goes on from this line.
		lastLineStart = i;
		// Forward parsing fills the list from the anchor line, and loadPrevious then prepends
		// earlier paragraphs.
		loadForward(i);

		loadPrevious(i);

	}

	/**
	 * Parses segments forward until enough lines follow pageLimit or the
	 * file ends.
	 * 
	 * @param pageEnd
	 * @return the position where parsing stopped.
	 */
	private int loadForward(int pageEnd) throws UnsupportedEncodingException {
		// The parameter shadows the pageEnd field, which stays untouched here; p is the next
		// unparsed byte.
		int p = pageEnd;
		while (true) {
			Iterator iterator = paragraphs.iterator();
			boolean enough = false;
			Paragraph paragraph;
			int lineCount = 0;
			while (iterator.hasNext()) {
				paragraph = (Paragraph) iterator.next();
				// A paragraph that reaches the end of the file stops parsing.
				if (paragraph.start >= fileLength || paragraph.end >= fileLength) {
					enough = true;
					break;
				}
				if (paragraph.end > pageLimit) {
					ArrayList items = paragraph.lines;
					for (int i = 0; i < items.size(); i++) {
						TextLine item = (TextLine) items.get(i);
						if (paragraph.start + item.start >= pageLimit) {
							lineCount++;
						}
					}
				}
			}
			if (!enough) {
				// Parsing continues until more than two pages of lines lie at or after pageLimit.
				enough = lineCount > linesPerPage * 2;
			}
			if (enough) {
				break;
			}

			int i = p;
			// Scans to just past the next newline, or to fileLength. Example: p 200 with a newline
			// at 250 reads 51 bytes, so the next paragraph starts at 251.
			while (i < this.fileLength) {
				if (this.buffer.get(i++) == '\n') {
					break;
				}
			}

			byte[] bufread = new byte[i - p];
			/**
			 * read one text line.
			 */
			buffer.position(p);
			this.buffer.get(bufread);
			Paragraph next = buildSegment(p, bufread);
			paragraphs.add(next);
			p = next.end;
			// Lets moveToNextPage resume parsing here.
			parseEnd = next.end;

		}
		return p;
	}

}
