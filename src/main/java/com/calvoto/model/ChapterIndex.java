/*
 * Serializable catalog position made of volumes of ChapterEntry items. It records which volume and
 * chapter a text byte offset falls in, and counts the chapter total once.
 */
package com.calvoto.model;

import java.io.Serializable;
import java.util.List;

import renmelio.book.ChapterEntry;
import renmelio.book.Volume;

public final class ChapterIndex implements Serializable {
    public int chapterIndex;
    public boolean loaded = true;
    public int position = 0;
    public List chapters;
    public int totalChapters = -1;
    private int visitedCount = -1;
    public int volumeIndex;
    public List volumes;

    /**
     * For chapters at offsets 0, 100 and 250 and offset 120, it stops at 250, leaving volumeIndex
     * 0, chapterIndex 1 and visitedCount 2. An offset before the first chapter leaves both indices
     * as they were.
     */
    public final void locateChapter(int offset) {
        if (this.totalChapters == -1) {
            this.totalChapters = 0;
            for (Volume volume : (List<Volume>) this.volumes) {
                this.totalChapters += volume.chapters.size();
            }
        }
        this.visitedCount = 0;
        int i = 0;
        while (i < this.volumes.size()) {
            Volume vol = (Volume) this.volumes.get(i);
            for (int j = 0; j < vol.chapters.size(); j++) {
                if (offset >= ((ChapterEntry) vol.chapters.get(j)).offsetTxt) {
                    this.volumeIndex = i;
                    this.chapterIndex = j;
                    this.visitedCount++;
                } else {
                    return;
                }
            }
            i++;
        }
    }
}
