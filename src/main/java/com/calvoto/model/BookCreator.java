/*
 * Rebuilds Book objects from a Parcel and allocates Book arrays, acting as Book's Parcelable
 * creator.
 */
package com.calvoto.model;

import android.os.Parcel;
import android.os.Parcelable;

final class BookCreator implements Parcelable.Creator {
    BookCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new Book(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Book[size];
    }
}
