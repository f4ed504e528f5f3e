package com.mivorio.dev759040.app897597;

public final class ViewAttrs {
    private ViewAttrs() {
    }

    public static final class styleable {
        /**
         * adjustRatio, heightRatio, referenceView, widthRatio (res/values/attrs.xml): the order
         * AspectRatioImageView reads them in.
         */
        public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
    }
}
