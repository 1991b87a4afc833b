// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper), written for this app:
// only the crop shape names the app passes to CropImage.ActivityBuilder.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum CropShape {
        RECTANGLE,
        OVAL
    }
}
