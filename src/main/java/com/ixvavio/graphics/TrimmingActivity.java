/*
 * Builds its whole screen in code: a SelectionView above a row of OK and Cancel buttons, each half
 * the width. onCreate asks the subclass for the picture sized to the display, and if it cannot be
 * read the activity finishes at once with RESULT_CANCELED. SelectionView keeps the selection in
 * bitmap pixels: onSizeChanged works out the scale and offset, each touch is converted from view
 * coordinates through them, and drawing converts back. OK passes that selection, or the whole
 * picture when nothing is selected, to saveBitmap and returns RESULT_OK.
 */
package com.ixvavio.graphics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Shows a picture, lets the user drag out the area to keep, and hands that area to saveBitmap.
 * It takes no resource of the app that uses it, only the framework's own.
 */
public abstract class TrimmingActivity extends Activity {

    /**
     * The picture to trim, about the given size; null when it cannot be read.
     */
    protected abstract Bitmap loadBitmap(int width, int height);

    /**
     * Saves the selected area, given in the bitmap's own pixels.
     */
    protected abstract void saveBitmap(Bitmap bitmap, int cropX, int cropY, int cropWidth, int cropHeight);

    private SelectionView selectionView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The display size in pixels is the size hint given to loadBitmap.
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final Bitmap bitmap = loadBitmap(metrics.widthPixels, metrics.heightPixels);
        if (bitmap == null) {
            Toast.makeText(this, "This picture can't be read.", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            // The return stops the rest of onCreate, which would use the null bitmap.
            return;
        }

        selectionView = new SelectionView(this, bitmap);
        final Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing selected keeps the whole picture.
                final Rect area = selectionView.selection.isEmpty()
                        ? new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()) : selectionView.selection;
                // The selection is already clamped to the bitmap, so the crop always lies inside
                // it.
                saveBitmap(bitmap, area.left, area.top, area.width(), area.height());
                setResult(RESULT_OK);
                finish();
            }
        });
        final Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        final LinearLayout buttons = new LinearLayout(this);
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the picture all the height the button row leaves.
        layout.addView(selectionView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(buttons);
        setContentView(layout);
    }

    /**
     * Draws the picture fitted to the view and the selection that a drag makes over it.
     */
    static final class SelectionView extends View {
        final Bitmap bitmap;
        //the selected area in bitmap pixels.
        final Rect selection = new Rect();
        private final Paint paint = new Paint();
        private final RectF placement = new RectF();
        /**
         * 1 until onSizeChanged sets the real value.
         */
        private float scale = 1;
        private int startX, startY;

        SelectionView(final Context context, final Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.YELLOW);
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            // The smaller ratio fits the whole bitmap inside the view, e.g. a 1000x500 bitmap in a
            // 500x800 view gives scale 0.5, shown 500x250 at left 0 and top (800 - 250) / 2 = 275.
            scale = Math.min((float)width / bitmap.getWidth(), (float)height / bitmap.getHeight());
            final float left = (width - bitmap.getWidth() * scale) / 2;
            final float top = (height - bitmap.getHeight() * scale) / 2;
            placement.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, placement, null);
            if (!selection.isEmpty()) {
                // Corners go back from bitmap pixels to view coordinates: offset plus pixel times
                // scale.
                canvas.drawRect(placement.left + selection.left * scale, placement.top + selection.top * scale,
                        placement.left + selection.right * scale, placement.top + selection.bottom * scale, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // View coordinates to bitmap pixels, kept inside the bitmap.
            final int x = Math.max(0, Math.min(bitmap.getWidth(), Math.round((event.getX() - placement.left) / scale)));
            final int y = Math.max(0, Math.min(bitmap.getHeight(), Math.round((event.getY() - placement.top) / scale)));
            // Down starts a new selection at its point; each later event stretches it from there
            // to the current point.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startX = x;
                startY = y;
            }
            // min and max order the corners, so dragging up or left still gives a proper Rect,
            // e.g. start (100, 80) and now (40, 120) give left 40, top 80, right 100, bottom 120.
            selection.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
            invalidate();
            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }
    }
}
