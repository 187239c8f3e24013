/*
 * Works on plain-text books in two ways. The file constructor copies a source file to a target,
 * line by line, in the detected charset. The other constructor sets up parse, which scans a book
 * under the content directory for heading lines and tracks each one's byte offset. parse posts
 * progress to the handler as what 100 messages: arg1 1 per chapter, 2 when scanning ends and 3
 * when saved. It then saves the chapters as a one-Volume list in a ks_ file beside the book.
 * Setting cancelled stops the scan before that save.
 */
package com.calvoto.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;
import com.calvoto.util.CharsetSniffer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import renmelio.book.ChapterEntry;
import renmelio.book.Volume;

public final class ChapterParser {
    public boolean cancelled = false;
    /**
     * Anchored with ^ and compiled without MULTILINE, so find can match at most once per line and
     * each line yields at most one chapter.
     */
    private Pattern chapterPattern = Pattern.compile("^ {0,8}.{0,14}\u7b2c.{1,8}[\u56de,\u7ae0,\u8282,\u5377,\u8bdd].{0,30}");
    private List chapters;
    private String charset = "utf-8";
    private int byteOffset;
    private String fileName;
    private Handler handler;
    private BufferedReader reader = null;
    private BufferedWriter writer = null;

    /**
     * Sniffs the charset with one stream and then reopens the source, so the copy starts from the
     * first byte. Any old target is deleted first.
     */
    public ChapterParser(File source, File target) throws IOException {
        FileInputStream is = new FileInputStream(source);
        String charset = new CharsetSniffer().detectCharset(is);
        if (charset != null) {
            this.charset = charset;
        }
        is.close();
        if (target.exists()) {
            target.delete();
        }
        this.reader = new BufferedReader(new InputStreamReader(new FileInputStream(source), this.charset));
        this.writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(target), this.charset));
        // newLine writes the platform line separator, so the target's line endings follow the
        // platform rather than the source.
        for (String line = this.reader.readLine(); line != null; line = this.reader.readLine()) {
            this.writer.write(line);
            this.writer.newLine();
        }
        this.writer.flush();
        this.writer.close();
    }

    public ChapterParser(String fileName, List chapters, Handler handler) {
        // The caller's list is filled on the UI thread from the messages; the catalog saved
        // below is built from this parser's own list.
        this.chapters = new ArrayList();
        this.fileName = fileName;
        this.handler = handler;
    }

    public final void parse() throws IOException {
        File file = new File(AppUtils.resolveFile(".renmelio" + File.separator + BookResources.bookContentDir), this.fileName);
        long fileSize = file.length();
        FileInputStream is = new FileInputStream(file);
        String charset = new CharsetSniffer().detectCharset(is);
        if (charset != null) {
            this.charset = charset;
        }
        is.close();

        this.reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), this.charset));
        // Each line's byte length plus this separator length, both in the detected charset, is
        // added to byteOffset. This assumes each line ended with the platform separator.
        int lineSepLength = System.getProperty("line.separator").getBytes(this.charset).length;
        String lineText = this.reader.readLine();
        int i = 0;
        while (lineText != null) {
            // Only lines shorter than 40 characters are tested as headings.
            if (lineText.length() < 40) {
                Matcher m = this.chapterPattern.matcher(lineText);
                while (m.find()) {
                    ChapterEntry ce = new ChapterEntry();

                    ce.title = lineText.trim();
                    // The match guarantees the marker character is present, so indexOf is
                    // non-negative and the title starts at it.
                    ce.title = ce.title.substring(ce.title.indexOf("\u7b2c"));

                    ce.offsetTxt = this.byteOffset;

                    Message msg = new Message();

                    // For a 5000-byte file at offset 1200, 1200 / (5000 / 100) gives the text "24%
                    // ". Math.max keeps the divisor at least 1 for files under 100 bytes.
                    String text = new StringBuilder(String.valueOf(this.byteOffset / Math.max(1L, fileSize / 100L))).append("%   ")
                            .toString();

                    msg.what = 100;
                    msg.arg1 = 1;
                    msg.obj = ce;

                    Bundle b = new Bundle();
                    b.putString("percent", text);
                    msg.setData(b);

                    // The entry goes to this parser's list, saved below, and to the handler.
                    this.chapters.add(ce);
                    this.handler.sendMessage(msg);
                }

            }
            this.byteOffset += lineText.getBytes(this.charset).length;
            this.byteOffset += lineSepLength;

            if (this.cancelled) {
                break;
            }

            if (i % 256 == 0) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();

                }
            }
            i++;

            lineText = this.reader.readLine();
        }

        // When the scan was cancelled, no catalog is written and no messages 2 or 3 are sent.
        if (!this.cancelled) {
            Message msg = new Message();
            msg.what = 100;
            msg.arg1 = 2;
            Bundle b = new Bundle();
            b.putString("percent", "目录解析完成！正在保存目录...");
            msg.setData(b);

            this.handler.sendMessage(msg);

            List list = new ArrayList();
            Volume v = new Volume();
            v.chapters = this.chapters;
            list.add(v);

            File parentFile = file.getParentFile();

            // The catalog for book file x is written as ks_x in the same directory, the name
            // deleteBookAndFiles later removes.
            File f = new File(parentFile, "ks_" + file.getName());
            FileOutputStream fos = new FileOutputStream(f);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(list);
            os.flush();
            os.close();

            msg = new Message();
            msg.what = 100;
            msg.arg1 = 3;
            b = new Bundle();
            b.putString("percent", "目录保存成功！");
            msg.setData(b);

            this.handler.sendMessage(msg);
        }
    }
}
