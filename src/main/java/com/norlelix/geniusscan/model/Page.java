package com.norlelix.geniusscan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.thegrizzlylabs.geniusscan.sdk.core.ImageType;
import com.thegrizzlylabs.geniusscan.sdk.core.Quadrangle;
import com.thegrizzlylabs.geniusscan.sdk.core.Scan;
import com.thegrizzlylabs.geniusscan.sdk.core.ScanContainer;

import java.util.UUID;

/**
 * One scanned page: its original image (the camera shot) and its enhanced image, two files named
 * after the page, with the enhancement mode and the page's quadrangle. It travels between the
 * scan screens as the "page" extra.
 */
public class Page implements ScanContainer, Parcelable {

    private final String name;
    private final Scan originalImage;
    private final Scan enhancedImage;
    // null until chosen: the processor then picks the mode itself.
    private ImageType imageType;
    // null until detected.
    private Quadrangle quadrangle;

    /** A page with a name of its own, so its files are distinct from every other page's. */
    public Page() {
        this(UUID.randomUUID().toString());
    }

    /** A page whose files are named after name; a page with the same name reuses them. */
    public Page(String name) {
        this.name = name;
        this.originalImage = new Scan(name + "_original.jpg");
        this.enhancedImage = new Scan(name + "_enhanced.jpg");
    }

    @Override
    public Scan getOriginalImage() {
        return originalImage;
    }

    @Override
    public Scan getEnhancedImage() {
        return enhancedImage;
    }

    @Override
    public ImageType getImageType() {
        return imageType;
    }

    @Override
    public void setImageType(ImageType imageType) {
        this.imageType = imageType;
    }

    @Override
    public Quadrangle getQuadrangle() {
        return quadrangle;
    }

    @Override
    public void setQuadrangle(Quadrangle quadrangle) {
        this.quadrangle = quadrangle;
    }

    /** No screen turns distortion correction off, so it is always on. */
    public boolean isDistortionCorrectionEnabled() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(imageType == null ? null : imageType.name());
        dest.writeSerializable(quadrangle);
    }

    public static final Parcelable.Creator<Page> CREATOR = new Parcelable.Creator<Page>() {
        @Override
        public Page createFromParcel(Parcel in) {
            Page page = new Page(in.readString());
            String imageType = in.readString();
            page.imageType = imageType == null ? null : ImageType.valueOf(imageType);
            page.quadrangle = (Quadrangle) in.readSerializable();
            return page;
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };
}
