/*
 * Builds each custom view the way inflation does, from a Context and an AttributeSet of XML
 * values, and checks what it visibly does. The checks cover pixels drawn into a 20-pixel-wide
 * bitmap under native graphics, fields and listener effects, focus, nested scroll calls reaching a
 * stub parent, and a divider decoration's row offsets and drawing in a RecyclerView.
 */
package com.mivorio.dev137436.app222568;

import static org.junit.Assert.*;

import android.content.Context;
import android.databinding.ObservableInt;
import android.graphics.*;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.*;
import android.widget.FrameLayout;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Views are made as a layout inflates them: (Context, AttributeSet) with XML attributes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {
  private final Context ctx = RuntimeEnvironment.getApplication();

  private static AttributeSet attrs(int attr, String value) {
    return Robolectric.buildAttributeSet().addAttribute(attr, value).build();
  }

  /**
   * Measures exactly 20 by height, lays the view out at the origin and draws it into a fresh ARGB
   * bitmap, so pixels nothing paints stay 0, fully transparent.
   */
  private static Bitmap drawn20Wide(View view, int height) {
    int exactly = View.MeasureSpec.EXACTLY;
    view.measure(View.MeasureSpec.makeMeasureSpec(20, exactly), View.MeasureSpec.makeMeasureSpec(height, exactly));
    view.layout(0, 0, 20, height);
    Bitmap bitmap = Bitmap.createBitmap(20, height, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  @Test
  public void scrimLayoutsPaintTheInsets() {
    AttributeSet a = attrs(R.attr.insetForeground, "#ffff0000");
    for (ViewGroup v : new ViewGroup[] {new ScrimInsetsFrameLayout(ctx, a), new ScrimInsetsLinearLayout(ctx, a),
        new ScrimInsetsRelativeLayout(ctx, a)}) {
      // Top inset 10 and bottom inset 20 on a height of 100 give red bands over y 0–9 and y 80–99.
      // So y 5 and y 95 are red and y 50 is left at 0.
      v.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 10, 0, 20)).build());
      Bitmap bitmap = drawn20Wide(v, 100);
      assertEquals(Color.RED, bitmap.getPixel(5, 5));
      assertEquals(0, bitmap.getPixel(5, 50));
      assertEquals(Color.RED, bitmap.getPixel(5, 95));
    }
  }

  @Test
  public void slidingPanelReadsDurationAndHides() throws Exception {
    SlidingPanel panel = new SlidingPanel(ctx, attrs(R.attr.duration, "500"));
    // duration is private, so reflection reads the value parsed from the attribute.
    Field duration = SlidingPanel.class.getDeclaredField("duration");
    duration.setAccessible(true);
    assertEquals(500, duration.getInt(panel));
    // Calling the end callback by hand, with no animation running, is enough to set the panel to
    // GONE.
    panel.animationListener.onAnimationEnd(null);
    assertEquals(View.GONE, panel.getVisibility());
  }

  @Test
  public void tintableImageViewTints() {
    TintableImageView view = new TintableImageView(ctx, attrs(R.attr.tint, "#ff00ff00"));
    // Both the tint attribute and a later bindTint become a SRC_IN color filter. The comparison
    // relies on PorterDuffColorFilter comparing by color and mode.
    assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN), view.getColorFilter());
    TintableImageView.bindTint(view, new ObservableInt(Color.BLUE));
    assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN), view.getColorFilter());
  }

  @Test
  public void maxTextureLayoutRecordsLimits() {
    MaxTextureSizeLinearLayout layout = new MaxTextureSizeLinearLayout(ctx, attrs(android.R.attr.orientation, "vertical"));
    // A RenderNode's recording canvas is hardware-accelerated, so drawing on it makes the layout
    // record its limits in TextureLimits. After that first draw the layout is set not to draw.
    RecordingCanvas canvas = new RenderNode("test").beginRecording(10, 10);
    layout.draw(canvas);
    assertEquals(canvas.getMaximumBitmapHeight(), TextureLimits.maxBitmapHeight);
    assertTrue(layout.willNotDraw());
  }

  @Test
  public void scrollingTextViewStaysFocused() {
    // With marquee ellipsis, the view reports focus without any window having focused it.
    assertTrue(new ScrollingTextView(ctx, attrs(android.R.attr.ellipsize, "marquee")).isFocused());
  }

  @Test
  public void nestedScrollWebViewScrollsItsParent() {
    // dys[0] adds up the parent's pre-scroll. dys[1] and dys[2] hold the last consumed and
    // unconsumed amounts passed to onNestedScroll.
    int[] dys = {0, 0, 0};
    FrameLayout parent = new FrameLayout(ctx) {
      @Override public boolean onStartNestedScroll(View child, View target, int axes) { return true; }
      @Override public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // The parent takes every positive dy in full during pre-scroll, leaving the web view
        // nothing.
        if (dy > 0) { dys[0] += dy; consumed[1] = dy; }
      }
      @Override public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        dys[1] = dyConsumed;
        dys[2] = dyUnconsumed;
      }
    };
    NestedScrollWebView web = new NestedScrollWebView(ctx, attrs(android.R.attr.scrollbars, "vertical"));
    parent.addView(web);
    web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 500, 0));
    assertTrue(web.hasNestedScrollingParent());
    // Moving from y 500 to 480 is a dy of 20, and the parent's pre-scroll takes all of it.
    web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 480, 0));
    assertEquals(20, dys[0]);
    // Back down at the top: the web view scrolls none of it and hands all of it on.
    web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 500, 0));
    assertEquals(0, dys[1]);
    assertEquals(-20, dys[2]);
    // Lifting the finger ends the nested scroll, so the parent is no longer attached.
    web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 480, 0));
    assertFalse(web.hasNestedScrollingParent());
  }

  static class Row extends RecyclerView.ViewHolder implements SelectiveDividerItemDecoration.DividerProvider {
    Row(View view) { super(view); }
    /**
     * Position 2 opts out of a divider, while positions 0 and 1 opt in.
     */
    @Override public boolean isDividerEnabled() { return getAdapterPosition() != 2; }
  }

  @Test
  public void dividerDecorationSpacesAndDivides() {
    RecyclerView list = new RecyclerView(ctx, null);
    // Three plain rows, each at least 10 pixels tall; binding sets nothing.
    list.setAdapter(new RecyclerView.Adapter<Row>() {
      @Override public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = new View(ctx);
        row.setMinimumHeight(10);
        return new Row(row);
      }
      @Override public void onBindViewHolder(Row holder, int position) { }
      @Override public int getItemCount() { return 3; }
    });
    list.addItemDecoration(new SelectiveDividerItemDecoration(ctx, null, LinearLayoutManager.VERTICAL));
    Bitmap bitmap = drawn20Wide(list, 200);
    int pad = ctx.getResources().getDimensionPixelOffset(R.dimen.material_padding);
    // The theme's listDivider height is the divider size the expected offsets are built from.
    int divider = ctx.obtainStyledAttributes(new int[] {android.R.attr.listDivider}).getDrawable(0).getIntrinsicHeight();
    // Row 1 (after the header) gets spacing, padding and a divider; row 2 asks for none.
    assertEquals(10 + 2 * pad + divider, list.getChildAt(1).getTop());
    assertEquals(list.getChildAt(1).getBottom(), list.getChildAt(2).getTop());
    // The divider lies in the gap above its row, where an opaque row can't hide it.
    assertTrue(Color.alpha(bitmap.getPixel(5, list.getChildAt(1).getTop() - 1)) > 0);
    // Row 2 sits flush under row 1, so the pixel just above it belongs to row 1, a plain View that
    // draws nothing, and stays 0.
    assertEquals(0, bitmap.getPixel(5, list.getChildAt(2).getTop() - 1));
  }
}
