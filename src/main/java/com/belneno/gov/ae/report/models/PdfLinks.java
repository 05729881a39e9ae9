/*
 * Gson model whose Title and URL JSON keys fill a link's two public fields.
 */
package com.belneno.gov.ae.report.models;

import com.google.gson.annotations.SerializedName;

public class PdfLinks {

    @SerializedName("Title")
    public String title;
    @SerializedName("URL")
    public String url;
}
