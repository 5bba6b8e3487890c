package com.fenleza.common.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fenleza.ui.DdzApplication;
import com.fenleza.ui.personal.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads drawables. A cached image is decoded once; every call still returns a new Drawable over it,
 * so views of different sizes can show the same image at once.
 */
public class ResourceLoader {
    private static final Map<Integer, Drawable.ConstantState> cache = new HashMap<Integer, Drawable.ConstantState>();

    public static Drawable getDrawable(int id, boolean cache) {
        return loadDrawable(id, cache, false);
    }

    public static Drawable loadDrawable(int id, boolean cache) {
        return loadDrawable(id, cache, false);
    }

    /**
     * scale: the image itself is scaled like the layouts (800 x 480 design to the screen), for
     * images shown at their own size in WRAP_CONTENT views, as in LoadingView.
     */
    public static synchronized Drawable loadDrawable(int id, boolean keep, boolean scale) {
        Resources res = DdzApplication.getInstance().getResources();
        int key = scale ? ~id : id;
        Drawable.ConstantState state = cache.get(key);
        if (state != null) {
            return state.newDrawable(res);
        }
        // Decoded here rather than by Resources, so the bitmap is ours alone and recycle may free it.
        Drawable d;
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        if (bitmap == null || bitmap.getNinePatchChunk() != null) {
            d = res.getDrawable(id, null);
        } else {
            if (scale) {
                bitmap = Bitmap.createScaledBitmap(bitmap, ScreenUtil.scaleWidth(bitmap.getWidth()),
                        ScreenUtil.scaleHeight(bitmap.getHeight()), true);
            }
            d = new BitmapDrawable(res, bitmap);
        }
        if (keep) {
            cache.put(key, d.getConstantState());
        }
        return d;
    }

    /**
     * Frees the bitmap of an uncached drawable that no view shows (no callback); does nothing for
     * any other drawable.
     */
    public static synchronized void recycle(Drawable d) {
        if (!(d instanceof BitmapDrawable) || d.getCallback() != null || cache.containsValue(d.getConstantState())) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    // Frames named name.toLowerCase() + "_1", "_2", ... up to the first one missing; kept cached.
    public static Drawable[] getFrames(String name) {
        Resources res = DdzApplication.getInstance().getResources();
        String pkg = DdzApplication.getInstance().getPackageName();
        List<Drawable> frames = new ArrayList<Drawable>();
        int id;
        while ((id = res.getIdentifier(name.toLowerCase() + "_" + (frames.size() + 1), "drawable", pkg)) != 0) {
            frames.add(loadDrawable(id, true, false));
        }
        return frames.toArray(new Drawable[frames.size()]);
    }
}
