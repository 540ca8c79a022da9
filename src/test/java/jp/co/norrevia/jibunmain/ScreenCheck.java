package jp.co.norrevia.jibunmain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Looks at a window as a phone of 360 x 740 dp shows it (native graphics): writes its picture and each shown view's
 * size and place to target/screens, and lists the controls and texts that are 0 px, off the screen, covered by another
 * view or written in their background's colour. tap() touches a control where a finger reaches it, its middle first.
 */
final class ScreenCheck {

    private ScreenCheck() {
    }

    /** The faults of the window's shown views; the picture and the views' places go to target/screens/name.*. */
    static List<String> look(String name, Window window) throws Exception {
        return look(name, window, window.getDecorView());
    }

    /** The faults of the shown views within the part of the window (an overlay over the screen, say). */
    static List<String> look(String name, Window window, View part) throws Exception {
        View root = window.getDecorView();
        ScreensMzSupport.idle();
        Rect screen = screen(root);
        List<String> faults = new ArrayList<>();
        StringBuilder places = new StringBuilder();
        walk(root, part, screen, 0, faults, places);
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".txt"))) {
            out.write((places + "faults: " + faults + "\n").getBytes("UTF-8"));
        }
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return faults;
    }

    /** Fails on the window's faults. */
    static void check(String name, Window window) throws Exception {
        check(name, window, window.getDecorView());
    }

    static void check(String name, Window window, View part) throws Exception {
        List<String> faults = look(name, window, part);
        assertTrue(name + ": " + faults, faults.isEmpty());
    }

    /** Touches the view through the window where a touch reaches it (its middle first); fails where none does. */
    static void tap(Window window, View view) {
        View root = window.getDecorView();
        ScreensMzSupport.idle();
        String fault = placeFault(root, view, screen(root));
        assertEquals(name(view) + " is not reached by a touch", null, fault);
        int[] at = touchPoint(root, view);
        assertTrue(name(view) + " lies outside what the screen shows", at != null);
        touch(window, at[0], at[1]);
    }

    /** Touches the window at the point (in the window's pixels). */
    static void touch(Window window, int x, int y) {
        long now = SystemClock.uptimeMillis();
        window.superDispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.superDispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // What the touch set moving comes to rest: a second passes, and the screen draws a frame (a pager's scroll
        // advances as it is drawn).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = window.getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        ScreensMzSupport.idle();
    }

    private static void walk(View root, View view, Rect screen, int depth, List<String> faults, StringBuilder places) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        places.append("  ".repeat(depth)).append(name(view)).append(' ').append(at[0]).append(',').append(at[1])
                .append(' ').append(view.getWidth()).append('x').append(view.getHeight())
                .append(text != null && text.length() > 0 ? " \"" + text + "\"" : "")
                .append(view.getBackground() instanceof ColorDrawable ? String.format(" bg=%08x", ((ColorDrawable) view.getBackground()).getColor())
                        : view.getBackground() != null ? " bg=" + view.getBackground().getClass().getSimpleName() : "").append('\n');
        if (used(view) && view.isShown()) {
            String fault = placeFault(root, view, screen);
            if (fault == null && text != null && text.length() > 0 && view.isEnabled() && contrast(((TextView) view).getCurrentTextColor(), background(view)) < 3) {
                fault = String.format("is hard to read: %08x on %08x", ((TextView) view).getCurrentTextColor(), background(view));
            }
            if (fault != null) {
                faults.add(name(view) + (text != null && text.length() > 0 ? " \"" + text + "\"" : "") + " " + fault);
            }
        }
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group instanceof ViewPager && !Rect.intersects(rect(root, group), rect(root, group.getChildAt(i)))) {
                    continue;   // another page, looked at when it is turned to
                }
                walk(root, group.getChildAt(i), screen, depth + 1, faults, places);
            }
        }
    }

    /** A control, a text or a picture that the screen shows. */
    private static boolean used(View view) {
        return view.isClickable() && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0 && !view.hasOnClickListeners())
                || view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null;
    }

    /** Why the view is not seen or not touched where it stands, or null. */
    private static String placeFault(View root, View view, Rect screen) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return "is " + view.getWidth() + "x" + view.getHeight() + " px";
        }
        Rect area = new Rect(screen);
        Rect box = rect(root, view);
        boolean nearest = true;
        for (View p = view; p.getParent() instanceof View; p = (View) p.getParent()) {
            View scroller = (View) p.getParent();
            if (!scrolls(scroller)) {
                continue;
            }
            Rect seen = rect(root, scroller);
            if (!Rect.intersects(box, seen)) {
                return null;   // reached by scrolling
            }
            if (nearest) {
                nearest = false;
                if (scroller.canScrollHorizontally(1) || scroller.canScrollHorizontally(-1) || scroller instanceof ViewPager
                        || scroller instanceof HorizontalScrollView) {
                    area.top = Math.max(area.top, seen.top);
                    area.bottom = Math.min(area.bottom, seen.bottom);
                    area.left = Integer.MIN_VALUE / 2;
                    area.right = Integer.MAX_VALUE / 2;
                } else {
                    area.left = Math.max(area.left, seen.left);
                    area.right = Math.min(area.right, seen.right);
                    area.top = Integer.MIN_VALUE / 2;
                    area.bottom = Integer.MAX_VALUE / 2;
                }
            }
        }
        if (!area.contains(box)) {
            return "is off the screen at " + box.toShortString();
        }
        for (View p = view; p.getParent() instanceof ViewGroup && !scrolls((View) p.getParent()); p = (View) p.getParent()) {
            ViewGroup parent = (ViewGroup) p.getParent();
            Rect inside = rect(root, parent);
            if (parent.getClipToPadding()) {
                inside.left += parent.getPaddingLeft();
                inside.top += parent.getPaddingTop();
                inside.right -= parent.getPaddingRight();
                inside.bottom -= parent.getPaddingBottom();
            }
            if (parent.getClipChildren() && !inside.contains(box) && unscaled(view)) {
                return "is cut off by " + name(parent) + " at " + box.toShortString();
            }
        }
        if (view.isClickable() && touchPoint(root, view) == null && !reachedThroughParent(root, view)) {
            for (int[] at : points(root, view)) {
                return "is covered by " + name(taker(root, at));
            }
        }
        return null;
    }

    /** The points of the view a finger may touch, the middle first: those the screen shows. */
    private static List<int[]> points(View root, View view) {
        Rect box = rect(root, view);
        Rect seen = shown(root, view);
        List<int[]> points = new ArrayList<>();
        for (int[] part : new int[][] {{3, 3}, {3, 1}, {1, 3}, {5, 3}, {3, 5}, {1, 1}, {5, 1}, {1, 5}, {5, 5}}) {
            int x = box.left + box.width() * part[0] / 6;
            int y = box.top + box.height() * part[1] / 6;
            if (seen.contains(x, y)) {
                points.add(new int[] {x, y});
            }
        }
        return points;
    }

    /** A parent that takes touches of its own is reached where it is not covered (a card behind another shows its edge). */
    private static boolean reachedThroughParent(View root, View view) {
        for (View p = view; p.getParent() instanceof View; p = (View) p.getParent()) {
            View parent = (View) p.getParent();
            if (parent.hasOnClickListeners()) {
                return touchPoint(root, parent) != null;
            }
        }
        return false;
    }

    /** A point of the view where a touch reaches it, or null. */
    private static int[] touchPoint(View root, View view) {
        for (int[] at : points(root, view)) {
            View taker = taker(root, at);
            if (taker == view || isAncestor(view, taker)) {
                return at;
            }
        }
        return null;
    }

    /** The view that takes a touch at the point: the deepest one there, or its nearest clickable parent. */
    private static View taker(View root, int[] at) {
        View taker = hit(root, at[0], at[1]);
        while (!taker.isClickable() && taker.getParent() instanceof View) {
            taker = (View) taker.getParent();
        }
        return taker;
    }

    private static boolean unscaled(View view) {
        for (View p = view; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getScaleX() != 1 || p.getScaleY() != 1) {
                return false;
            }
        }
        return true;
    }

    private static boolean scrolls(View view) {
        return view instanceof ScrollView || view instanceof AbsListView || view instanceof RecyclerView || view instanceof ViewPager
                || view instanceof HorizontalScrollView || view.getClass().getName().startsWith("androidx.core.widget.Nested")
                || view.canScrollVertically(1) || view.canScrollVertically(-1) || view.canScrollHorizontally(1) || view.canScrollHorizontally(-1);
    }

    private static boolean isAncestor(View ancestor, View view) {
        for (View p = view; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }

    /** The deepest shown view at the point, as the touch goes down to it (the last drawn child first). */
    private static View hit(View view, int x, int y) {
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && rect(view.getRootView(), child).contains(x, y)) {
                    View found = hit(child, x, y);
                    if (found.isClickable() || found != child || child.isClickable()) {
                        return found;
                    }
                    if (child.getBackground() != null) {
                        return child;
                    }
                }
            }
        }
        return view;
    }

    /** The part of the window where the view can be seen: the window cut by each of its parents. */
    private static Rect shown(View root, View view) {
        Rect clip = screen(root);
        for (View p = view; p.getParent() instanceof View; p = (View) p.getParent()) {
            if (!clip.intersect(rect(root, (View) p.getParent()))) {
                return new Rect();
            }
        }
        return clip;
    }

    /** The window's area: the screen for a screen's window, the dialog's own for a dialog. */
    private static Rect screen(View root) {
        return new Rect(0, 0, Math.min(root.getWidth(), root.getResources().getDisplayMetrics().widthPixels),
                Math.min(root.getHeight(), root.getResources().getDisplayMetrics().heightPixels));
    }

    private static Rect rect(View root, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float scaleX = 1, scaleY = 1;
        for (View p = view; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            scaleX *= p.getScaleX();
            scaleY *= p.getScaleY();
        }
        return new Rect(at[0], at[1], at[0] + Math.round(view.getWidth() * scaleX), at[1] + Math.round(view.getHeight() * scaleY));
    }

    /** The colour the view stands on: its own or the nearest ancestor's plain background, white where none has one. */
    private static int background(View view) {
        for (View p = view; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getBackground() instanceof ColorDrawable && ((ColorDrawable) p.getBackground()).getAlpha() == 255) {
                return ((ColorDrawable) p.getBackground()).getColor();
            }
            if (p.getBackground() instanceof BitmapDrawable) {
                Bitmap picture = ((BitmapDrawable) p.getBackground()).getBitmap();
                return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
            }
        }
        return 0xffffffff;
    }

    /** The contrast ratio of the text colour laid over the background (1 for the same colour, 21 for black on white). */
    private static double contrast(int text, int back) {
        double alpha = (text >>> 24) / 255.0;
        double[] l = new double[2];
        for (int k = 0; k < 2; k++) {
            double sum = 0;
            for (int shift = 16, i = 0; shift >= 0; shift -= 8, i++) {
                double b = (back >> shift & 0xff) / 255.0;
                double c = k == 0 ? alpha * (text >> shift & 0xff) / 255.0 + (1 - alpha) * b : b;
                c = c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
                sum += c * new double[] {0.2126, 0.7152, 0.0722}[i];
            }
            l[k] = sum;
        }
        return (Math.max(l[0], l[1]) + 0.05) / (Math.min(l[0], l[1]) + 0.05);
    }

    static String name(View view) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = "(" + view.getResources().getResourceEntryName(view.getId()) + ")";
            } catch (RuntimeException e) {
                id = "(" + view.getId() + ")";
            }
        }
        return view.getClass().getSimpleName() + id;
    }
}
