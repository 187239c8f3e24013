/*
 * Caches the name and count views of a category row.
 */
package com.calvoto.ui.adapter;

import android.widget.TextView;

final class CategoryViewHolder {
    TextView name;
    TextView count;
}
