package com.belneno.gov.ae.utility;

import android.support.v4.content.FileProvider;

/**
 * App-specific subclass of {@link FileProvider}.
 */
public class HseFileProvider extends FileProvider {}
