package com.calvoto.model;

/**
 * 文本段。
 * 
 *
 */
public final class TextSpan {
	/**
	 * 保存在书籍文件中的开头位置
	 */
	public int start;
	/**
	 * 保存在书籍文件中的结束位置
	 */
	public int end;
	public String text;

	public TextSpan(int start2, String key, int i) {
		this.text = key;
		this.start = start2;
		this.end = i;
	}
}
