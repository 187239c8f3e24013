package com.calvoto.ui.adapter;

import android.widget.TextView;

/**
 * View holder for a row with two text views.
 */
final class PairViewHolder {
    TextView primary;
    TextView secondary;
}
