/*
 * Integer return codes for database operations; zero means success and each failure kind has its
 * own value.
 */
package com.briterel.touchdoh.fsd.db;

public class DatabaseConstants {

    public static final int RC_OK = 0;
    public static final int RC_NO_RECORD = 1;
    public static final int RC_CREATE_FAIL = 2;
    public static final int RC_NO_DB = 3;
    public static final int RC_OPEN_FAIL = 4;



}
