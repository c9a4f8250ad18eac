// Stand-in for the image cropper library (com.theartofdev.edmodo.cropper): the option enums the
// app passes to CropImage.activity(); the crop screen itself is CropImageActivity.
package com.theartofdev.edmodo.cropper;

/**
 * Holder of the crop options' enums.
 */
public class CropImageView {

    /** When the crop screen draws guidelines over the crop window. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    /** Shape of the crop window; the written image is rectangular either way. */
    public enum CropShape {
        RECTANGLE, OVAL
    }
}
