package com.calrenor.base.entity;

/**
 * 图片加载参数
 * <p/>
 * <br/>
 * 对应的参数说明 <br/>
 * targetWidth：要加载的目标图片宽度<br/>
 * targetHeight：要加载的目标图片高度<br/>
 * quality：图片质量<br/>
 * keepAspect：根据原始图片比例加载<br/>
 * fitInside：保证图片完全显示，把图片完全显示在控件内部<br/>
 * circle：图片加载的时候，圆角显示
 * 
 */
public class ImageTarget {
    private int targetWidth;
    private int targetHeight;
    /**
     * No range is enforced here; quality is stored exactly as passed.
     */
    private int quality;
    private boolean keepAspect;
    private boolean fitInside;
    private boolean circle;
    
    public int getQuality() {
        return quality;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    /**
     * @param targetWidth   要加载的目标图片宽度
     * @param targetHeight  要加载的目标图片高度
     * @param quality  图片质量
     * @param keepAspect   根据原始图片比例加载
     * @param fitInside    保证图片完全显示在控件内部
     * @param circle   图片加载的时候，圆角显示
     */
    public ImageTarget(int targetWidth, int targetHeight, int quality,
            boolean keepAspect, boolean fitInside,boolean circle) {
        // Values are stored without validation, so zero or negative sizes pass through unchanged
        // to whatever reads them.
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.quality = quality;
        this.keepAspect = keepAspect;
        this.fitInside = fitInside;
        this.circle = circle;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public boolean isKeepAspect() {
        return keepAspect;
    }

    public boolean isFitInside() {
        return fitInside;
    }

}
