/*
 * Redeemed book result: the file version id and book details, with Moshi filling detail from the
 * JSON key BookDetail.
 */
package com.lorvilin.books.app.android.data.network.model;

import com.squareup.moshi.Json;

public class RedeemedBook {

    protected int BookFileVersionId;

    @Json(name = "BookDetail")
    protected SyncBook.Detail detail;

    public int getBookFileVersionId() {
        return BookFileVersionId;
    }

    public SyncBook.Detail getDetail() {
        return detail;
    }
}
