/*
 * Room entity for one reading-position record of a book version: the required cfi, an optional
 * content CFI, and section, spine and page details with a time string.
 */
package com.lorvilin.books.app.android.data.db.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "History")
public
class History {

    @PrimaryKey
    @NonNull
    public int id;

    @ColumnInfo(name = "BookFileVersionId")
    public int bookFileVersionId;

    @NonNull
    public String cfi;

    public String contentCFI;

    //region Position Details

    public String idref;
    public String dateTime;
    public String sectionTitle;
    public String spineIndex;
    public String pageIndex;
    public String pageNumber;

    //endregion
}
