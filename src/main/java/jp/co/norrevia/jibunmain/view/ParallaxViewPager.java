package jp.co.norrevia.jibunmain.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Debug;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;

/**
 * An extended ViewPager to scroll a background asset in conjunction with the
 * pages. The calling Activity must explicitly call setBackgroundAsset() in
 * order to set the source bitmap, and then call setPageCount() with the desired
 * number of pages.
 */
public class ParallaxViewPager extends androidx.viewpager.widget.ViewPager {

    /** The cache of bitmaps mapped by index */
    private static LruCache<Integer, CachedBitmap> bitmapCache;

    /**
     * Used only as the log tag, so renaming the class also changes the tag seen in log output.
     */
    private static final String TAG = ParallaxViewPager.class.getSimpleName();

    /** Current CachedBitmap */
    private CachedBitmap currentBitmap;

    /**
     * The resource index of the background asset for this view
     */
    private int backgroundResId = -1;

    /**
     * The number of pages in the view; set by the owner activity
     */
    private int pageCount = 0;

    /**
     * The amount to expand the height of the background image to fill the view.
     * Set in onLayout.
     */
    private float heightScale;

    /**
     * The distance to scroll the image for one page. Set in onLayout;
     */
    private float scrollOffset;

    /** The clip rect of the image in source coordinates */
    private Rect imageSourceRect = new Rect();

    /** The dest rect of the image in destination coordinates */
    private Rect destRect = new Rect();

    /**
     * The current page index, set when the pages scroll
     */
    private int currentPage = -1;

    /**
     * If this view can change pages, this controls the page offset. Set when
     * the pages scroll
     */
    private float pageOffset = 0f;

    /**
     * If there's not enough memory to load the background, set this to true and
     * never show the background
     */
    private boolean lowMemory = false;

    /** For debugging purposes */
    private boolean debugLogging = true;

    /** For measuring whether we need to reprocess the background */
    int lastHeight;

    /** For measuring whether we need to reprocess the background */
    int lastWidth;

    /** For measuring whether we need to reprocess the background */
    int lastPageCount;

    /**
     * One decoded background plus its source size; height and width come from the bounds pass, so
     * they stay valid even if the pixel data is later scaled.
     */
    static class CachedBitmap {

        int index;

        int height;

        int width;

        Bitmap bitmap;
    }

    /**
     * Constructor
     *
     * @param context The containing context
     */
    public ParallaxViewPager(Context context) {

        super(context);
    }

    /**
     * Constructor for when we're inflating from a layout
     *
     * @param context The containing context
     * @param attrs The attribute set
     */
    public ParallaxViewPager(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    /**
     * Save the resource index of the image, then reset the current bitmap if
     * necessary
     *
     * @param resId The resource id of the image bitmap asset
     */
    public void setBackgroundAsset(int resId) {

        this.backgroundResId = resId;

        updateBackground();
    }

    /**
     * Store the number of pages we hold. Must be called explicitly
     *
     * @param pageCount the number of pages
     */
    public void setPageCount(int pageCount) {

        this.pageCount = pageCount;

        updateBackground();
    }

    /**
     * Track position
     *
     * @param position The new position of the pager
     */
    @Override
    public void setCurrentItem(int position) {

        super.setCurrentItem(position);

        this.currentPage = position;
    }

    /**
     * Something about we've been resized, so we need to reload the image if we
     * resized
     *
     * @param changed Whether changed or not
     * @param l Left closest point
     * @param t Top closest point
     * @param r Right closest point
     * @param b Bottom closest point
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

        if (!lowMemory) {

            updateBackground();
        }
    }

    /**
     * Something about the page has scrolled, and it's likely that it was this
     * view's page being scrolled. So save the offset info and reset the content
     * of the view
     *
     * @param position The index of the scrolling page
     * @param offset The percentage of the page that is scrolling; ranges from
     * 0.0 to 1.0.
     * @param offsetPixels The number of pixels that the view is scrolling
     */
    @Override
    protected void onPageScrolled(int position, float offset,
            int offsetPixels) {

        super.onPageScrolled(position, offset, offsetPixels);

        this.currentPage = position;

        this.pageOffset = offset;
    }

    /**
     * Draw the background bitmap
     *
     * @param canvas The canvas to draw on
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Ignore onDraw calls until we're all set up.
        if (currentBitmap != null && !lowMemory) {

            // If we didn't get a value from scrolling, then get it now
            if (currentPage == -1) {

                currentPage = getCurrentItem();
            }

            // Pages are counted from the right edge of the image: with 4 pages, page 0 maps to 3
            // scroll steps and page 3 to 0.
            int pageOffset = pageCount - currentPage - 1;

            // The left edge of the current page in image coordinates,
            // plus the page offset which is a value between 0.0 and 1.0
            float offset = (pageOffset - this.pageOffset) * scrollOffset;

            // Truncates toward zero, so a negative offset rounds up rather than down.
            int x0 = (int)offset;

            // Our width scaled from view coordinates to image coordinates
            float width = getWidth() * heightScale;

            // Set this clip rect to the region that we want to display
            imageSourceRect.set(x0, 0, (int) (offset + width), currentBitmap.height);

            // This dest rect is anchored to the scroll origin, not zero
            destRect.set(getScrollX(), 0, getScrollX() + canvas.getWidth(),
                    canvas.getHeight());

            // Draw the bitmap, scaled for always fitting vertically fit into
            // the view
            canvas.drawBitmap(
                    currentBitmap.bitmap,
                    imageSourceRect,
                    destRect,

                    null);
        }
    }

    /**
     * Skips interception while isFakeDragging() holds and swallows an
     * IllegalArgumentException from the superclass.
     *
     * @param ev The motion event
     * @return Whether or not the event was handled
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // While isFakeDragging() holds, the pager never steals the gesture from its children.
        if (isFakeDragging()) {

            return false;

        } else {

            try {

                return super.onInterceptTouchEvent(ev);

            } catch (IllegalArgumentException iae) {

                if (debugLogging) {

                    Log.e(TAG, "onInterceptTouchEvent: " + iae.getMessage());
                }

                // The swallowed exception is reported as handled, so the gesture stays with the
                // pager instead of crashing.
                return true;
            }
        }
    }

    /**
     * Having been resized or asked to reload, check to see if the background is
     * in fact outdated and reload it if so. Order of creation of this View is
     * unknown, so we use backgroundResId to signal something is wrong here due
     * to not being set. We must also check the memory capacity here. Note that
     * this method does all the real work of setting everything up.
     */
    @SuppressWarnings("resource")
    private void updateBackground() {

        BitmapFactory.Options options;

        InputStream inputStream;

        boolean sameSize, sameBitmap, sameCount;

        int width, height;

        // If we haven't been set up yet, do nothing.
        if (backgroundResId < 1 || pageCount < 1) {

            return;
        }

        width = getWidth();

        height = getHeight();

        // If we haven't been laid out yet, do nothing.
        if (width < 1 || height < 1) {

            return;
        }

        // Check to see if we need to reset the bitmap
        sameSize = width == lastWidth && height == lastHeight;

        sameBitmap = currentBitmap != null
                && currentBitmap.index == backgroundResId;

        sameCount = pageCount == lastPageCount;

        // If anything is different, it's time to reload the bitmap. See if
        // we've got it cached
        if (!sameSize || !sameBitmap || !sameCount) {

            LruCache<Integer, CachedBitmap> cache;

            int bitmapSize;

            // First check to see if we've got the bitmap in the cache
            cache = getBitmapCache();

            // The cache is static, so several pagers that use the same resource share one decoded
            // bitmap.
            this.currentBitmap = cache.get(backgroundResId);

            // If not, then create it and load it up
            if (currentBitmap == null) {

                // Create a new bitmap struct and set its id
                currentBitmap = new CachedBitmap();

                this.currentBitmap.index = backgroundResId;

                try {

                    int freeMemory;

                    // Load the source bitmap and measure it.
                    inputStream = getContext().getResources().openRawResource(backgroundResId);

                    options = new BitmapFactory.Options();

                    // Bounds-only pass: this fills outWidth and outHeight without allocating
                    // pixels, so the memory check can run before the real decode.
                    options.inJustDecodeBounds = true;

                    BitmapFactory.decodeStream(inputStream, null, options);

                    // Capture the size from the options
                    this.currentBitmap.height = options.outHeight;

                    this.currentBitmap.width = options.outWidth;

                    // For debugging, log it
                    if (debugLogging) {

                        Log.v(TAG, "imageHeight=" + currentBitmap.height
                                + ", imageWidth=" + currentBitmap.width);
                    }

                    // Now calculate the freeMemory of the VM given our vertical
                    // size
                    freeMemory = (int) ((Runtime.getRuntime().maxMemory() - ((double) Runtime
                            .getRuntime().totalMemory() - Runtime.getRuntime()
                            .freeMemory()) - Debug
                            .getNativeHeapAllocatedSize()) / 1024.0);

                    // ARGB_8888 size in KB: a 2000x1000 image is 2000*1000*4/1024 = 7812 KB.
                    bitmapSize = (currentBitmap.height * currentBitmap.width * 4) / 1024;

                    // For debugging, log it
                    if (debugLogging) {

                        Log.v(TAG, "freeMemory = " + freeMemory);

                        Log.v(TAG, "calculated bitmap size = " + bitmapSize);
                    }

                    // If we'll be using up more than 20% of the free memory on
                    // each new bitmap, don't
                    if (freeMemory / 5 < bitmapSize) {

                        if (debugLogging) {

                            Log.w(TAG, "insufficient memory");
                        }

                        this.lowMemory = true;

                        this.currentBitmap = null;

                        return;
                    }

                    // We'll scale the width up or down according to the height
                    // ratio of this new bitmap to the display
                    heightScale = (float) currentBitmap.height
                            / (float) getHeight();

                    // The difference in scaled width divided by the number of
                    // page gaps is the offset, capped at half the view width

                    scrollOffset = heightScale
                            * Math.min(Math.max(
                                            currentBitmap.width / heightScale - getWidth(), 0)
                                    / (pageCount - 1), getWidth() / 2);

                    // Load the bitmap for real this time
                    options.inJustDecodeBounds = false;
                    // Rewinds for the second decode; if the stream cannot reset, the IOException
                    // path drops the background.
                    inputStream.reset(); // Rewind after the bounds pass

                    currentBitmap.bitmap = BitmapFactory.decodeStream(
                            inputStream, null, options);

                    if (debugLogging) {

                        Log.i(TAG, "real bitmap size = "
                                + currentBitmap.bitmap.getByteCount() / 1024);

                        Log.v(TAG, "bitmap.getHeight()="
                                + currentBitmap.bitmap.getHeight()
                                + ", bitmap.getWidth()="
                                + currentBitmap.bitmap.getWidth());
                    }

                    // Clean up our stream.
                    inputStream.close();

                    // Store the new bitmap struct in the cache.
                    cache.put(backgroundResId, currentBitmap);

                } catch (IOException ie) {

                    if (debugLogging) {

                        Log.e(TAG, "Cannot decode: " + ie.getMessage());
                    }

                    // After a decode failure the id is cleared so later layouts do not retry until
                    // setBackgroundAsset is called again.
                    this.backgroundResId = -1;

                    this.currentBitmap = null;

                    return;
                }

                // If we found it in the cache, then just calculate everything
                // from the bitmap it got
            } else {

                if (debugLogging) {

                    Log.i(TAG, "load bitmap from cache");
                }

                // Scale and offset depend on this view's size and page count, so they are
                // recomputed even when the bitmap itself comes from the cache.
                heightScale = (float) currentBitmap.height
                        / (float) getHeight();

                scrollOffset = heightScale
                        * Math.min(Math.max(
                                        currentBitmap.width / heightScale
                                                - getWidth(), 0) / (pageCount - 1),
                                getWidth() / 2);
            }

            // Recorded only after a successful load, so a failed or low-memory attempt is not
            // marked as up to date.
            this.lastWidth = getWidth();

            this.lastHeight = getHeight();

            this.lastPageCount = pageCount;
        }
    }

    /**
     * Get the bitmap cache if we've got it, and create it if not
     *
     * @return The cache of bitmaps mapped to their resource indices
     */
    private static LruCache<Integer, CachedBitmap> getBitmapCache() {

        // If we don't have it in memory, create it
        if (bitmapCache == null) {

            // This is the maximum size of the cache in bytes
            final int cacheSize = 1024 * 1024;

            // Call the LruCache constructor
            bitmapCache = new LruCache<Integer, CachedBitmap>(cacheSize) {

                // Measures the decoded pixel bytes; every cached entry must therefore have a
                // non-null bitmap.
                @Override
                protected int sizeOf(Integer key, CachedBitmap bitmap) {

                    // The cache size will be measured in bytes rather than
                    // number of items.
                    return bitmap.bitmap.getByteCount();
                }
            };
        }

        return bitmapCache;
    }
}
