/*
 * Integer codes from 1 to 13, each naming a kind of server fetch for groups, devices, beacons,
 * sensor associations, shutter remotes or schedules, including archived variants. The values are
 * distinct and consecutive, so a new code takes 14.
 */
package com.belneno.gov.ae.db;

public class ServerAPICallDetails {

    public static final int GET_GROUP_DETAILS = 1;
    public static final int GET_DEVICE_DETAILS = 2;
    public static final int GET_ARCHIVED_GROUP_DETAILS = 3;
    public static final int GET_ARCHIVED_DEVICE_DETAILS = 4;
    public static final int GET_SHUTTER_REMOTE_DETAILS = 5;
    public static final int GET_SENSOR_ASSOCIATION_DETAILS = 6;
    public static final int GET_DEVICE_GROUP_ASSOCIATION_DETAILS = 7;
    public static final int GET_LIBRARY_BEACONS_DETAILS = 8;
    public static final int GET_ARCHIVED_BEACON_DETAILS = 9;
    public static final int GET_ARCHIVED_LISTENED_BEACON_DETAILS = 10;
    public static final int GET_LISTENED_BEACON_DETAILS = 11;
    public static final int GET_ARCHIVE_SENSOR_ASSOCIATION_DETAILS = 12;
    public static final int GET_SCHEDULE_DETAILS = 13;

}
