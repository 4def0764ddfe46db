/*
 * Text span that draws its covered text followed by a fixed suffix, either two spaces or a slash
 * set off by spaces, and reports a width wide enough for both.
 */
package com.valrefen.wallet.sdk;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

final class StringSpan extends ReplacementSpan {
  private final String toSpan;

  static StringSpan createBreakSpan() {
    return new StringSpan("  ");
  }

  static StringSpan createSlashSpan() {
    return new StringSpan(" / ");
  }

  private StringSpan(String toSpan) {
    this.toSpan = toSpan;
  }

  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
    float width = 0;

    // Each suffix character is measured alone and summed, then the covered text is added; the
    // float total is truncated by the int cast.
    for (char c : toSpan.toCharArray()) {
      width += paint.measureText(String.valueOf(c), 0, 1);
    }

    width += paint.measureText(text, start, end);
    return (int) width;
  }

  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
    canvas.drawText(text.subSequence(start, end) + toSpan, x, y, paint);
  }
}
