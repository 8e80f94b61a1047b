/*
 * Loads fonts from app assets once per path and hands out the cached Typeface, alongside fixed
 * color helpers. loadTypeface synchronizes on the shared static map, so concurrent callers do not
 * load the same path twice. The three font getters are thin wrappers around it.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import kotlin.text.CharsKt;

public final class TypefaceCache {
   public static final TypefaceCache INSTANCE = new TypefaceCache();
   private static final Map typefaceMap = new HashMap<>();

   private TypefaceCache() {
   }

   public final Typeface loadTypeface(Context ctx, String assetPath) {
      Map cache = typefaceMap;
      Typeface typeface;
      synchronized(cache) {
         // An entry stored as null also triggers a reload.
         if (!cache.containsKey(assetPath) || cache.get(assetPath) == null) {
            try {
               cache.put(assetPath, Typeface.createFromAsset(ctx.getAssets(), assetPath));
            } catch (Exception e) {
               e.printStackTrace();
               // Cache the default so a missing font is not retried
               Typeface fallback = Typeface.DEFAULT;
               typefaceMap.put(assetPath, fallback);
               return fallback;
            }
         }

         typeface = (Typeface)cache.get(assetPath);
      }

      return typeface;
   }

   // Color resource id
   public final int getResColor() {
      return 2131034113;
   }

   public final int getGreyColor() {
      // 0x5a5a5a is 5921370. Subtracting 16777216 (2^24) gives -10855846, which is 0xFF5A5A5A: the
      // same grey with a fully opaque alpha byte.
      return Integer.parseInt("5a5a5a", CharsKt.checkRadix(16)) - 16777216;
   }

   public final int getDefaultColor() {
      return this.getGreyColor();
   }

   public final Typeface getGeorgia(Context ctx) {
      return this.loadTypeface(ctx, "fonts/Georgia.ttf");
   }

   public final Typeface getRobotoMedium(Context ctx) {
      return this.loadTypeface(ctx, "fonts/roboto_medium.ttf");
   }

   public final Typeface getRobotoRegular(Context ctx) {
      return this.loadTypeface(ctx, "fonts/roboto_regular.ttf");
   }
}
