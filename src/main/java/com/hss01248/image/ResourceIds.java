/*
 * Holds fixed integer ids in nested holder classes: view ids, layout ids, and styleable groups.
 * Each styleable group pairs an int array with index constants, and each constant is a position in
 * that array. An array and its index constants must therefore be edited together: reordering an
 * array without renumbering its indices makes a lookup read the wrong entry.
 */
package com.hss01248.image;

public final class ResourceIds {

    /**
     * Ids for views and scale-type options.
     */
    public static final class ViewIds {
        /**
         * 图片自适应
         */
        public static final int auto = 2131230768;
        /**
         * 图片居中
         */
        public static final int center = 2131230793;
        /**
         * 图片裁剪
         */
        public static final int centerCrop = 2131230794;
        /**
         * 图片缩小/放大至 ImageView 大小显示
         */
        public static final int centerInside = 2131230795;

        /**
         * 进度条控件id
         */
        public static final int progressBar00 = 2131230937;
        /**
         * 进度条控件
         */
        public static final int progressview = 2131230940;

        public static final int radial = 2131230942;
        public static final int tv_progress = 2131231075;

    }

    /**
     * Layout ids. Several plain layouts have a "_dark" sibling declared right after them.
     */
    public static final class LayoutIds {
         /**
         * 加载失败控件的布局
         */
        public static final int error_view = 2131361869;
        public static final int error_view_dark = 2131361870;

        public static final int progress = 2131361904;
        /**
         * 环状加载进度控件的布局
         */
        public static final int ui_progress_pie_indicator = 2131361913;


        public static final int ui_progress_pie_indicator_new = 2131361914;
        public static final int ui_progress_pie_indicator_new_dark = 2131361915;

        public static final int view_placeholder = 2131361916;
        public static final int view_placeholder_dark = 2131361917;
    }

    public static final class StyleableIds {

        /**
         * Two entries, so the valid indices below are 0 and 1.
         */
        public static final int[] BigImageView = new int[]{2130903246, 2130903299};
        public static final int BigImageView_initScaleType = 0;
        public static final int BigImageView_optimizeDisplay = 1;


        /**
         * Three entries. The index constants 0 to 2 follow the alphabetical order of the attribute
         * names.
         */
        public static final int[] CircleLoadingView = new int[]{2130903126, 2130903199, 2130903368};
        public static final int CircleLoadingView_circleThicknessRatio = 0;
        public static final int CircleLoadingView_endColor = 1;
        public static final int CircleLoadingView_startColor = 2;

        /**
         * Seventeen entries, so the indices run from 0 to 16. The three android_ indices are
         * numbered in reverse of the order they are declared in: textSize is 0, textColor is 1 and
         * text is 2. The ppv indices then run from 3 to 16 in name order. For example, ppvMax is
         * index 7, which is the eighth entry in the array.
         */
        public static final int[] ProgressPieView = new int[]{16842901, 16842904, 16843087, 2130903317, 2130903318, 2130903319, 2130903320, 2130903321, 2130903322, 2130903323, 2130903324, 2130903325, 2130903326, 2130903327, 2130903328, 2130903329, 2130903330};
        public static final int ProgressPieView_android_text = 2;
        public static final int ProgressPieView_android_textColor = 1;
        public static final int ProgressPieView_android_textSize = 0;
        public static final int ProgressPieView_ppvBackgroundColor = 3;
        public static final int ProgressPieView_ppvCounterclockwise = 4;
        public static final int ProgressPieView_ppvImage = 5;
        public static final int ProgressPieView_ppvInverted = 6;
        public static final int ProgressPieView_ppvMax = 7;
        public static final int ProgressPieView_ppvProgress = 8;
        public static final int ProgressPieView_ppvProgressColor = 9;
        public static final int ProgressPieView_ppvProgressFillType = 10;
        public static final int ProgressPieView_ppvShowStroke = 11;
        public static final int ProgressPieView_ppvShowText = 12;
        public static final int ProgressPieView_ppvStartAngle = 13;
        public static final int ProgressPieView_ppvStrokeColor = 14;
        public static final int ProgressPieView_ppvStrokeWidth = 15;
        public static final int ProgressPieView_ppvTypeface = 16;



        /**
         * Six entries, matched by the indices 0 to 5 below in alphabetical order of the attribute
         * names.
         */
        public static final int[] SubsamplingScaleImageView = new int[]{2130903083, 2130903305, 2130903337, 2130903365, 2130903424, 2130903468};
        public static final int SubsamplingScaleImageView_assetName = 0;
        public static final int SubsamplingScaleImageView_panEnabled = 1;
        public static final int SubsamplingScaleImageView_quickScaleEnabled = 2;
        public static final int SubsamplingScaleImageView_src = 3;
        public static final int SubsamplingScaleImageView_tileBackgroundColor = 4;
        public static final int SubsamplingScaleImageView_zoomEnabled = 5;

    }
}
