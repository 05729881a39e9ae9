/*
 * Pairs an image name with the image held as a string; the constructor sets both, and the class
 * offers getters but no setters.
 */
package com.belneno.gov.ae.report.models;

public class Attachments {
    String imageName;
    String base64Image;

    public Attachments(String imageName, String base64Image) {
        this.imageName = imageName;
        this.base64Image = base64Image;
    }

    public String getImageName() {
        return imageName;
    }

    public String getBase64Image() {
        return base64Image;
    }
}
