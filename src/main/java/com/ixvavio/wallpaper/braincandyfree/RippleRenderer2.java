/*
 * Simulates a water surface as a grid of heights and velocities and draws the wallpaper bitmap
 * over a matching triangle mesh, with texture coordinates displaced by the height slopes. The
 * engine calls onCreate and the parameter setters first, then onSurfaceChanged, which sizes the
 * grid through rebuildMesh. Touches inject velocity through addDrop. Each onUpdate runs as many
 * fixed substeps as the elapsed time allows and writes displaced coordinates into texCoordBuffer,
 * and onDrawFrame draws the mesh with them. The heights, velocities and offsets arrays and both
 * buffers are sized from gridWidth and gridHeight, so they must be rebuilt together.
 */
package com.ixvavio.wallpaper.braincandyfree;

import android.content.Context;
import android.opengl.GLUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.ixvavio.wallpaper.RendererBase;
import com.egl.surface.BitmapLoader;
import com.egl.util.BufferUtils;
import com.egl.util.MathUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 式に従って、水面のゆらめきをテクスチャに適用する。
 * 端面では隣接値の符号を反転させて境界条件とする。
 * vertexBuffer : メッシュ座標
 * texCoordBuffer : テクスチャ座標
 * heights : 頂点の高さ
 * velocities : 頂点の速度ベクトル
 * offsets : 水粒のオフセット
 */
public final class RippleRenderer2 extends RendererBase {
    /**
     * GL texture name for the wallpaper; 0 means no texture is allocated.
     */
    private int[] textureIds = new int[1];
    /** テクスチャがロードされている場合はtrue */
    private boolean textureReady;
    /**
     * Last x and y for each pointer, stored as a pair at index pointerIndex × 2.
     */
    private float[] lastTouch = new float[20];
    /** true while the simulation is running */
    private boolean simulating;
    /** scaled density of current display */
    private double density;
    /** size of current view */
    int viewWidth, viewHeight;
    /** scaled size of wallpaper */
    double scaleX, scaleY;
    /** true if the texture has to be reloaded */
    boolean textureDirty;
    /**
     * Launcher scroll offsets, in the 0–1 range passed by onOffsetsChanged; onDrawFrame uses them
     * to pan across the bitmap.
     */
    private double offsetX, offsetY;

    private int textureFilter;
    private double cellSize;
    private double pointSize;
    private double refraction;
    private double conductivity;
    private double damping;

    /**
     * These are derived in setCellSize, setConductivity and setDamping, not in onCreate, so they
     * read 0 until one of those runs.
     */
    private double conductivityFactor;
    private double dampingFactor;

    /**
     * Number of simulation cells across and down. Each cell is also one mesh vertex.
     */
    private int gridWidth, gridHeight;
    private FloatBuffer vertexBuffer, texCoordBuffer;
    private ShortBuffer indexBuffer;

    /**
     * Normalised 0–1 position of each column and row. These are used for both the mesh vertices
     * and the undisplaced texture coordinates.
     */
    private float[] gridXs;
    private float[] gridYs;

    private float[] heights;
    private float[] velocities;
    /**
     * Displaced texture coordinates, stored as an x,y pair per vertex and copied into
     * texCoordBuffer every update.
     */
    private float[] offsets;

    // accumulated simulation time
    private double timeAccumulator;
    // time constant for normalizing animation speed per frame
    private double speed;
    /**
     * Set by the engine to fps/20, so 30 fps gives 1.5.
     */
    private double frameRate;
    /**
     * Simulation time consumed by one substep, equal to cellSize/20.
     */
    private double stepSize;

    final RippleRenderer host;

    public RippleRenderer2(RippleRenderer host, RippleWallpaperEngine engine) {
        super(host, engine);
        this.host = host;

        textureIds[0] = 0;
    }

    /**
     * Converts the touch point from pixels to cell units. For every cell within the drop radius,
     * it adds a velocity impulse shaped as a quarter sine: full strength at the centre and zero at
     * the rim. Negative direction pushes the surface down and positive pushes it up.
     */
    private void addDrop(double x, double y, double direction) {
        // With viewWidth 1080 and gridWidth 29, x = 540 becomes 14.5 cells.
        x *= (double)gridWidth / viewWidth;
        y *= (double)gridHeight / viewHeight;
        // The radius is in cells. For example, pointSize 100 and cellSize 20 give 2.5.
        double radius = pointSize / (cellSize * 2);
        double RR = radius * radius;
        double fHeight = refraction * direction;
        int width = gridWidth;
        int height = gridHeight;
        for (int dy = 0, ay = 0, hmax = width * height; ay < hmax; dy ++, ay += width) {
            for (int dx = 0, ax = 0; dx < width; dx ++, ax ++) {
                double dd = (dx - x) * (dx - x) + (dy - y) * (dy - y);
                if (RR >= dd) {
                    // The square root is skipped at the exact centre because dd is already 0
                    // there.
                    if (0 < dd) {
                        dd = Math.sqrt(dd);
                    }
                    // At the centre, sin(π/2)·0.1·-1 gives -0.1. At dd equal to the radius, the
                    // impulse is 0.
                    velocities[dx + ay] += Math.sin((1 - dd / radius) * (Math.PI / 2)) * fHeight;
                }
            }
        }
    }

    /**
     * 壁紙ビットマップの表示サイズを計算し直し、テクスチャの再ロードを要求する。
     */
    final void updateBitmapScale() {
        // scaleX and scaleY are the bitmap's displayed size in pixels. Marking the texture dirty
        // makes the next ensureTexture upload it again.
        double scale = BitmapLoader.getScaleRatio(viewWidth, viewHeight, host.bitmapWidth, host.bitmapHeight, true);
        scaleX = host.bitmapWidth * scale;
        scaleY = scale * host.bitmapHeight;
        textureDirty = true;
    }

    // 画面サイズに合わせてメッシュとシミュレーション用の配列を作り直す。
    private void rebuildMesh() {
        // onCreate sets the view size to -1, so calls made before onSurfaceChanged leave the grid
        // unbuilt.
        if (density <= 0 || viewWidth <= 0 || viewHeight <= 0 || cellSize <= 0) {
            return;
        }

        // Cells are cellSize scaled by display density. For example, 1080 / (14.14 × 2.625)
        // truncates to 29 columns.
        gridWidth = (int)(viewWidth / (cellSize * density));
        gridHeight = (int)(viewHeight / (cellSize * density));

        // vertex : (x, y, z)
        gridXs = new float[gridWidth];
        for (int i = 0, n = gridWidth; i < n; ++i) {
            // Dividing by gridWidth - 1 puts the last column at exactly 1.0, so the mesh spans the
            // unit square that onDrawFrame scales to pixels.
            gridXs[i] = (float)i / (gridWidth - 1);
        }

        gridYs = new float[gridHeight];
        for (int i = 0, n = gridHeight; i < n; ++i) {
            gridYs[i] = (float)i / (gridHeight - 1);
        }

        // vertices
        float[] vertices = new float[gridWidth * gridHeight * 3];
        float[] texCoords = new float[gridWidth * gridHeight * 2];

        int vi = 0, ti = 0;
        for (int y = 0; y < gridHeight; ++y) {
            for (int x = 0; x < gridWidth; ++x) {
                // Vertex position and texture coordinate start identical, so a flat surface shows
                // the texture undistorted.
                vertices[vi ++] = texCoords[ti ++] = gridXs[x];
                vertices[vi ++] = texCoords[ti ++] = gridYs[y];
                vertices[vi ++] = 0.000f;
            }
        }
        vertexBuffer = BufferUtils.toFloatBuffer(vertices);
        texCoordBuffer = BufferUtils.toFloatBuffer(texCoords);

        // faces
        short[] indices = new short[(gridWidth - 1) * (gridHeight - 1) * 2 * 3];

        ti = 0;
        for (int y = 0; y < gridHeight - 1; ++y) {
            vi = (y + 0) * gridWidth;
            int yp = (y + 1) * gridWidth;
            for (int x = 0; x < gridWidth - 1; ++x) {
                // v0 and v2 lie on the current row and v1 and v3 on the next. The triangles are
                // (v0, v2, v1) and (v2, v3, v1).
                int i_v0 = vi + (x + 0);
                int i_v1 = yp + (x + 0);
                int i_v2 = vi + (x + 1);
                int i_v3 = yp + (x + 1);
                indices[ti ++] = (short)i_v0;
                indices[ti ++] = (short)i_v2;
                indices[ti ++] = (short)i_v1;
                indices[ti ++] = (short)i_v2;
                indices[ti ++] = (short)i_v3;
                indices[ti ++] = (short)i_v1;
            }
        }
        // A direct buffer in native byte order is allocated because GL reads the indices straight
        // from native memory.
        indexBuffer = ByteBuffer.allocateDirect(2 * indices.length)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer()
                .put(indices);

        // put leaves the position at the end, so the buffer is rewound for glDrawElements.
        indexBuffer.rewind();

        // simulations
        heights = new float[gridWidth * gridHeight];
        velocities = new float[gridWidth * gridHeight];
        offsets = new float[gridWidth * gridHeight * 2];
    }

    // テクスチャが使える状態か確認し、必要であればロードする。
    private boolean ensureTexture(GL10 gl) {
        // Returns true only when a texture is uploaded. A dirty or missing texture is reloaded
        // first, and a failed upload makes the caller skip this frame and retry on the next.
        if (gl == null) {
            return false;
        }
        if (textureDirty) {
            onLoadTexture(gl);
            if (! textureReady) {
                return false;
            }
        }
        if (! textureReady) {
            onLoadTexture(gl);
            if (! textureReady) {
                return false;
            }
        }
        return true;
    }

	/*
	 * RendererBaseのオーバーライド。
	 */
    @Override public final void onCreate() {
        // Parameters get their defaults here, so the engine must call the setters after onCreate
        // for preference values to stick.
        super.onCreate();
        density = 1;
        viewWidth = viewHeight = -1;
        scaleX = scaleY = -1;

        textureFilter = GL10.GL_NEAREST;
        cellSize = 20;
        pointSize = 100;
        refraction = 0.1f;
        conductivity = 0.25;
        damping = 0.96f;

        speed = 1.0;
        frameRate = 0;
        stepSize = 1.0;
        timeAccumulator = 0.0;

        // Registers with the host renderer's list; onDestroy removes it again.
        host.subRenderers.add(this);
    }

    public final void setFrameRate(double fps) {
        // Stored as given; onUpdate divides by it, so it must be positive before the first update.
        frameRate = fps;
    }

    @Override public final void onOffsetsChanged(float x, float y, float step_x, float step_y, int pixels_x, int pixels_y) {
        // The offsets persist across frames until the next scroll, a surface recreation or a
        // preview draw resets them.
        super.onOffsetsChanged(x, y, step_x, step_y, pixels_x, pixels_y);
        offsetX = x;
        offsetY = y;
    }

    public final void setTextureFilter(int filter) {
        textureFilter = filter;
    }

    @Override public final void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Uses the acting pointer's index and coordinates. lastTouch is addressed with that index
        // doubled.
        int index = event.getActionIndex();
        float x = event.getX(index), y = event.getY(index);
        index *= 2;
        // getAction is compared unmasked, so secondary-pointer down and up events match no case
        // and only record their position.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                addDrop(x, y, -1);
                break;

            case MotionEvent.ACTION_MOVE:
                // Pushes up at the previous point and down at the current one, so the depression
                // follows the finger instead of piling up.
                addDrop(lastTouch[index + 0], lastTouch[index + 1], 1);
                addDrop(x, y, -1);
                break;

            case MotionEvent.ACTION_UP:
                addDrop(x, y, 1);
                break;
        }
        // The position is recorded for every event, including unmatched actions, so the next move
        // starts from it.
        lastTouch[index + 0] = x;
        lastTouch[index + 1] = y;
    }

    @Override public final void onSurfaceCreated(GL10 gl) {
        super.onSurfaceCreated(gl);
        // A new surface has no texture. These flags force ensureTexture to upload one on the next
        // update or draw.
        offsetX = offsetY = 0;
        simulating = false;
        textureDirty = true;
        textureReady = false;
    }

    @Override public final void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        DisplayMetrics metrics = new DisplayMetrics();

        ((WindowManager)host.service.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // scaledDensity sets how many pixels one cell of cellSize covers when the grid is built
        // below.
        density = metrics.scaledDensity;
        viewWidth = width;
        viewHeight = height;

        // Calculate the scale of texture related to the screen.
        double scale;
        scale = BitmapLoader.getScaleRatio(viewWidth, viewHeight, host.bitmapWidth, host.bitmapHeight, true);
        scaleX = host.bitmapWidth * scale;
        scaleY = host.bitmapHeight * scale;

        // The grid is rebuilt for the new size, which also clears the simulation.
        rebuildMesh();
    }

    @Override public final void onDestroy() {
        super.onDestroy();
        host.subRenderers.remove(this);
    }

    public final void setCellSize(double cellSize) {
        // An unchanged size returns early, so neither the factors nor the mesh are recomputed.
        if (this.cellSize == cellSize) {
            return;
        }
        this.cellSize = cellSize;
        // For cellSize 14.14, stepSize is 0.707 and dampingFactor is 0.96^0.707 ≈ 0.9715. Larger
        // cells therefore advance more time per substep and damp more per substep.
        stepSize = this.cellSize / 20.0;
        conductivityFactor = conductivity * conductivity * 2;
        dampingFactor = Math.pow(damping, stepSize);
        rebuildMesh();
    }

	/*
	 * テクスチャを作り直し、壁紙のビットマップを転送する。
	 */
    @Override public final void onLoadTexture(GL10 gl) {
        // Any previous texture is deleted first, so repeated loads do not accumulate texture
        // names.
        super.onLoadTexture(gl);
        if (gl != null) {
            if (textureIds[0] != 0) {
                gl.glDeleteTextures(1, textureIds, 0);
                textureIds[0] = 0;
            }
            // Generate the texture to pass the bitmap.
            gl.glGenTextures(1, textureIds, 0);
            // Initialize OpenGL texture.
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, host.wallpaperBitmap, 0);
            // The ready flags change only when the upload reports no GL error. Otherwise they keep
            // their previous values and ensureTexture keeps retrying.
            if (gl.glGetError() == GL10.GL_NO_ERROR) {
                textureReady = true;
                textureDirty = false;
            }
        }
    }

    public final void setPointSize(double size) {
        pointSize = size;
    }

    @Override public final void onReleaseSurface(GL10 gl) {
        super.onReleaseSurface(gl);
        // Cleared before the GL check so that, even without a context, the next ensureTexture
        // reloads.
        textureReady = false;
        if (gl != null && textureIds[0] != 0) {
            gl.glDeleteTextures(1, textureIds, 0);
            textureIds[0] = 0;
        }
    }

    public final boolean isSimulating() {
        return simulating;
    }

    public final void setRefraction(double refraction) {
        // Only affects drops added after the call.
        this.refraction = refraction;
    }

    /**
     * 経過時間分だけ水面のシミュレーションを進め、
     * その結果に従ってテクスチャ座標をずらす。
     */
    @Override public final void onUpdate(GL10 gl) {
        // Without a texture nothing is simulated, and simulating keeps its last value.
        super.onUpdate(gl);
        if (! ensureTexture(gl)) {
            return;
        }
        // speed is passed to MathUtils.clamp with bounds 0.125 and 8.0.
        double animationTime = MathUtils.clamp(0.125, 8.0, speed);
        // Adds this frame's simulation time. At frameRate 1.5 and speed 1, 4/1.5 ≈ 2.667 is added;
        // with stepSize 0.707 the loop below runs four substeps and carries -0.161 into the next
        // frame.
        timeAccumulator = 4.0 / (animationTime * frameRate) + timeAccumulator;
        // A carried remainder can outweigh a small addition. In that case no substep runs and
        // simulating is false, so UpdateRunnable skips drawing this frame.
        if (timeAccumulator < 0) {
            simulating = false;
            return;
        }
        simulating = true;
        int width = gridWidth;
        int height = gridHeight;
        // Each substep first moves every height by its velocity and then recomputes all velocities
        // from the updated heights.
        for (; 0 < timeAccumulator; timeAccumulator -= stepSize) {
            for (int dy = 0, ay = 0, hmax = width * height; ay < hmax; dy ++, ay += width) {
                for (int dx = 0, ax = 0; dx < width; dx ++, ax ++) {
                    heights[dx + ay] += velocities[dx + ay];
                }
            }
            // A neighbour outside the grid is replaced by the negated height of the cell itself,
            // which pulls edge cells back toward zero.
            for (int ay = 0, hmax = width * height; ay < hmax; ay += width) {
                boolean isFirstY = ay <= 0;
                boolean isLastY = hmax - width <= ay;
                int py = isFirstY ? ay : ay - width;
                int ny = isLastY ? ay : ay + width;
                for (int ax = 0; ax < width; ax ++) {
                    boolean isFirst = ax <= 0;
                    boolean isLast = width - 1 <= ax;
                    double h1 = isFirstY ? -heights[py + ax] : heights[py + ax];
                    double h2 = isLastY ? -heights[ny + ax] : heights[ny + ax];
                    double h3 = isFirst ? -heights[ay + ax] : heights[ay + ax - 1];
                    double h4 = isLast ? -heights[ay + ax] : heights[ay + ax + 1];
                    double average = (h4 + (h1 + h2 + h3)) * 0.25;
                    // The new velocity is the pull toward the neighbour average plus the damped
                    // old velocity. For example, h = 1 with flat neighbours, factor 0.125 and old
                    // velocity 0 gives -0.125.
                    velocities[ay + ax] = (float)((average - heights[ay + ax]) * conductivityFactor + velocities[ay + ax] * dampingFactor);
                }
            }
        }
        // Texture offsets are central differences of height, right minus left and below minus
        // above, added to the cell's base coordinate. At an edge, the missing neighbour is the
        // negated opposite one, so the difference doubles the inner neighbour.
        for (int dy = 0, ay = 0, hmax = width * height; dy < gridHeight; dy ++, ay += width) {
            boolean isFirstY = ay <= 0;
            boolean isLastY = hmax - width <= ay;
            int py = isFirstY ? ay + width : ay - width;
            int ny = isLastY ? ay - width : ay + width;
            for (int dx = 0, ax = 0; dx < gridWidth; dx ++, ax ++) {
                boolean isFirst = ax <= 0;
                boolean isLast = width - 1 <= ax;
                double dh1 = isFirst ? -heights[ay + ax + 1] : heights[ay + ax - 1];
                float dh2 = isLast ? -heights[ay + ax - 1] : heights[ay + ax + 1];
                double dv1 = isFirstY ? -heights[py + ax] : heights[py + ax];
                double dv2 = isLastY ? -heights[ny + ax] : heights[ny + ax];
                // For example, left 0.1 and right 0.3 shift x by 0.2, while a flat surface leaves
                // the coordinate at gridXs[dx].
                double dx2 = dh2 - dh1 + gridXs[dx];
                double dy2 = (dv2 - dv1) + gridYs[dy];
                offsets[(dx + dy * gridWidth) * 2 + 0] = (float)dx2;
                offsets[(dx + dy * gridWidth) * 2 + 1] = (float)dy2;
            }
        }

        // The buffer is rewound after the copy, so the next put and glTexCoordPointer both start
        // at the first element.
        texCoordBuffer.put(offsets);
        texCoordBuffer.rewind();
    }

    public final void setConductivity(double conductivity) {
        this.conductivity = conductivity;
        // For example, 0.25 gives 0.25² × 2 = 0.125.
        conductivityFactor = this.conductivity * this.conductivity * 2;
    }

    /**
     * Draw the background image.
     *
     * @param gl [in] opengl reference.
     */
    @Override public final void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        // The preview screen always shows the centre of the bitmap.
        if (! ensureTexture(gl)) {
            return;
        }
        if (engine.isPreview()) {
            offsetX = offsetY = 0.5;
        }

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // Scales the unit-square mesh to pixels, which the projection set by DrawRunnable then
        // maps to clip space.
        gl.glScalef(viewWidth, viewHeight, 1);

        gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glLoadIdentity();
        // Scaling by view/bitmap size after shifting by the scroll share of the overflow selects
        // the visible window. With viewWidth 1080, scaleX 2160 and offsetX 0.5, texture x becomes
        // 0.5 × (t + 0.5), so 0–1 maps to 0.25–0.75, the middle half.
        gl.glScalef((float)(viewWidth / scaleX), (float)(viewHeight / scaleY), 1);
        gl.glTranslatef((float)((scaleX - viewWidth) * offsetX / viewWidth), (float)((scaleY - viewHeight) * offsetY / viewHeight), 0.0f);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
        // Clamping stops displaced coordinates beyond 0–1 from wrapping to the opposite edge.
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        // Only the minifying filter follows the preference; magnification always uses nearest.
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, textureFilter);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        // The index buffer's limit equals its index count, so every triangle is drawn.
        gl.glDrawElements(GL10.GL_TRIANGLES, indexBuffer.limit(), GL10.GL_UNSIGNED_SHORT, indexBuffer);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    public final void setDamping(double damping) {
        this.damping = damping;
        // For example, damping 0.96 at stepSize 1 gives 0.96.
        dampingFactor = Math.pow(this.damping, stepSize);
    }

    public final void setSpeed(double speed) {
        // Consumed on the next onUpdate.
        this.speed = speed;
    }
}
