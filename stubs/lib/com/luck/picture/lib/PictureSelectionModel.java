package com.luck.picture.lib;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.config.PictureMimeType;

/**
 * Stand-in for PictureSelector 2.x: the picker options. The system gallery draws its own grid, picks
 * at least one item and does not compress, so the minimum count, camera tile, span count, zoom
 * animation, thumbnail size and compression settings, which only shape the library's own grid,
 * change nothing here; the maximum decides between a single and a multiple pick.
 */
public class PictureSelectionModel {
    private final Fragment mFragment;
    private final int mMimeType;
    private int mMaxSelectNum = 1;

    PictureSelectionModel(Fragment fragment, int mimeType) {
        mFragment = fragment;
        mMimeType = mimeType;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        mMaxSelectNum = max;
        return this;
    }

    public PictureSelectionModel minSelectNum(int min) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean camera) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int count) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean synOrAsy) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        return this;
    }

    /** Opens the gallery; the picks come back to the fragment's onActivityResult under requestCode. */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mMimeType == PictureMimeType.TYPE_IMAGE ? "image/*" : "*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxSelectNum > 1);
        mFragment.startActivityForResult(intent, requestCode);
    }
}
