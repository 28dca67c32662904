package com.evsaro.common.datastore;

/**
 * A persistent record that can tell its primary key.
 */
public interface DataRecord {

    Object primaryKey();
}
