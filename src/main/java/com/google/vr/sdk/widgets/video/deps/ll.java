package com.google.vr.sdk.widgets.video.deps;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Layout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Contains information about a specific subtitle cue, including textual contents and formatting
 * information.
 */
public class ll {
  /** Marks an unset float value. */
  public static final float a = Float.MIN_VALUE;
  /** Marks an unset int value. */
  public static final int b = Integer.MIN_VALUE;

  public static final int c = 0;
  public static final int d = 1;
  public static final int e = 2;

  public static final int f = 0;
  public static final int g = 1;

  /**
   * The cue text, or null if a bitmap is used instead.
   */
  public final CharSequence h;

  /**
   * The alignment of the cue text within the cue box. May be null if the cue is not textual.
   */
  public final Layout.Alignment i;

  /**
   * The cue bitmap, or null if this is a textual cue.
   */
  public final Bitmap j;

  public final float k;

  public final int l;

  public final int m;

  public final float n;

  public final int o;

  public final float p;

  public final float q;

  public final boolean r;

  public final int s;

  /**
   * Creates a cue with the specified bitmap.
   */
  public ll(Bitmap bitmap, float horizontalPosition, int horizontalPositionAnchor,
      float verticalPosition, int verticalPositionAnchor, float width, float height) {
    // The vertical position fills the line fields with line type 0, the horizontal position fills
    // the position fields, and width becomes size; text and alignment stay null.
    this(null, null, bitmap, verticalPosition, 0, verticalPositionAnchor, horizontalPosition,
        horizontalPositionAnchor, width, height, false, Color.BLACK);
  }

  /**
   * Creates a cue with the specified text.
   *
   * @param text
   *          The cue text.
   */
  public ll(CharSequence text) {
    // Float.MIN_VALUE equals a and Integer.MIN_VALUE equals b, so every position, anchor and size
    // field is left unset here.
    this(text, null, Float.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Float.MIN_VALUE,
        Integer.MIN_VALUE, Float.MIN_VALUE);
  }

  /**
   * Creates a cue with the specified text and alignment.
   */
  public ll(CharSequence text, Layout.Alignment textAlignment, float line,
      int lineType, int lineAnchor, float position,
      int positionAnchor, float size) {
    this(text, textAlignment, line, lineType, lineAnchor, position, positionAnchor, size, false,
        Color.BLACK);
  }

  /**
   * Creates a cue with the specified text, alignment and window color.
   */
  public ll(CharSequence text, Layout.Alignment textAlignment, float line,
      int lineType, int lineAnchor, float position,
      int positionAnchor, float size, boolean windowColorSet, int windowColor) {
    // There is no bitmap, so the bitmap height is left unset as a.
    this(text, textAlignment, null, line, lineType, lineAnchor, position, positionAnchor, size,
        Float.MIN_VALUE, windowColorSet, windowColor);
  }

  /**
   * Every public constructor ends here; this is the only place the final fields are set.
   */
  private ll(CharSequence text, Layout.Alignment textAlignment, Bitmap bitmap, float line,
      int lineType, int lineAnchor, float position,
      int positionAnchor, float size, float bitmapHeight, boolean windowColorSet,
      int windowColor) {
    this.h = text;
    this.i = textAlignment;
    this.j = bitmap;
    this.k = line;
    this.l = lineType;
    this.m = lineAnchor;
    this.n = position;
    this.o = positionAnchor;
    this.p = size;
    this.q = bitmapHeight;
    this.r = windowColorSet;
    this.s = windowColor;
  }

  /**
   * Source retention: the compiler discards these annotations, so they are not visible at runtime.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface b {}

  @Retention(RetentionPolicy.SOURCE)
  public @interface a_2 {}
}
