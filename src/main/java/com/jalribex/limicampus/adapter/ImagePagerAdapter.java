package com.jalribex.limicampus.adapter;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

/**
 * Pages over the PhotoViews of ShowImagesDialog, one image a page.
 */
public class ImagePagerAdapter extends HomePagerAdapter {

    public ImagePagerAdapter(List<PhotoView> photoViews) {
        super(photoViews);
    }
}
