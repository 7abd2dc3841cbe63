package com.fentadex.nutrifi.vo;

import com.fentadex.nutrifi.util.AppDatabase;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;

/**
 * An organisation type row of the local DBFlow database. The fields are package-private because
 * OrgType_Table reads and writes them directly.
 */
@Table(database = AppDatabase.class)
public class OrgType {

    @PrimaryKey
    long id;

    @Column
    String name;

    @Column
    String typeUrl;
}
