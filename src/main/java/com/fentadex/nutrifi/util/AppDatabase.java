package com.fentadex.nutrifi.util;

import com.fentadex.nutrifi.vo.Category_Table;
import com.fentadex.nutrifi.vo.OrgType_Table;
import com.fentadex.nutrifi.vo.UserInfoVO_Table;
import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;

/**
 * The app's DBFlow database (file AppDatabase.db). Its tables are the adapters registered here;
 * each table is created when the file is first opened. FlowManager.init must run first.
 */
@Database(name = AppDatabase.NAME, version = AppDatabase.VERSION)
public class AppDatabase extends DatabaseDefinition {

    public static final String NAME = "AppDatabase";

    public static final int VERSION = 1;

    public AppDatabase() {
        addModelAdapter(new Category_Table(this));
        addModelAdapter(new OrgType_Table(this));
        addModelAdapter(new UserInfoVO_Table(this));
    }
}
