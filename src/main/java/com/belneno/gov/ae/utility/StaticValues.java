package com.belneno.gov.ae.utility;

public class StaticValues {

    /**
     * Largest gallery image, in bytes, that a report accepts.
     */
    public static final int MAX_IMAGE_SIZE = 3145728;

    /**
     * Largest image, in bytes, accepted as a profile picture.
     */
    public static final int PROFILE_PIC_MAX_IMAGE_SIZE = 2097152;
}
