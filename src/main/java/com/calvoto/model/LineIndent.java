package com.calvoto.model;

/**
 * Indent width in bytes of the last line BookPager broke into display lines.
 */
final class LineIndent {
	/**
	 * This is static, so it is shared by every pager, and each line break overwrites it.
	 */
	static int indentWidth;
}
