/*
 * Shows a grid of live camera previews in one TextureView, with each cell run through its own
 * filter program. The theme filter list from setThemeFilterInfo becomes one EffectDrawer per entry
 * once initRenderer finds a render config, no window surface yet and an available SurfaceTexture.
 * Any of setRenderConfig, setCameraTexture, setTransform or onDrawFrame may trigger that build.
 * layoutCells turns the surface size, grid counts and spacing resources into row-major cell
 * rectangles, and updateViewport derives the projection and per-drawer viewport from them and the
 * source size. drawFrame then gives drawer i the bounds of cell i plus the shared matrices and
 * swaps buffers. The lock guards surface and grid changes, and each synchronized block notifies it
 * before leaving.
 */
package com.ixverio.maker.creators.tube.opengl;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.adapters.OnItemRangeChangeListener;
import com.ixverio.maker.creators.tube.render.CameraListener;
import com.ixverio.maker.creators.tube.filters.ShaderManager;
import com.ixverio.maker.creators.tube.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LivePreviewScrollableView extends TextureView implements
        TextureView.SurfaceTextureListener, OnItemRangeChangeListener, CameraListener {

    private static final String TAG = LivePreviewScrollableView.class
            .getSimpleName();
    /**
     * Window surface built on renderConfig; initRenderer only builds one while this is null.
     */
    private EglWindowSurface renderer = null;
    /**
     * EGL context from setRenderConfig; releaseSurface clears it, which blocks further builds
     * until a new one arrives.
     */
    private EglCore renderConfig;
    /**
     * One shape instance shared by every drawer that addEffect creates.
     */
    private Shape shape = new Shape(DrawMode.RECTANGLE);
    /**
     * Orthographic projection over the surface in pixels with its origin at the bottom left,
     * filled by updateViewport.
     */
    private float[] projectionMatrix = new float[16];
    /**
     * Camera texture given to each new drawer and to setMatrices on every frame; it is -1 until
     * setCameraTexture runs.
     */
    private int cameraTextureId = -1;
    /**
     * Cell rectangles in row-major order with a top-left origin; index i pairs with
     * drawers.get(i).
     */
    private ArrayList<Rect> cellRects = new ArrayList<Rect>();
    /**
     * Grid size stays at -1 until onItemRangeChangedWithFlags, and layoutCells builds no
     * rectangles while rowCount is not positive.
     */
    private int rowCount = -1;
    private int columnCount = -1;
    private boolean horizontal = false;
    private boolean paused = false;
    /**
     * A standing request: onDrawFrame draws on every call until cancelDraw clears it.
     */
    private boolean drawRequested = false;
    /**
     * A one-shot draw queued by setPaused and cleared by the draw that consumes it.
     */
    private boolean pendingDraw = false;
    private ArrayList<EffectDrawer> drawers = new ArrayList<EffectDrawer>();
    private int surfaceWidth = -1;
    private int surfaceHeight = -1;
    /**
     * Camera frame size from setSourceSize; its aspect ratio drives the viewport.
     */
    private int sourceWidth = -1;
    private int sourceHeight = -1;
    private int viewportWidth = -1;
    private int viewportHeight = -1;
    private int cellWidth = -1;
    private int cellHeight = -1;
    /**
     * Texture transform from setTransform, passed to every drawer on each frame.
     */
    private float[] textureMatrix;
    /**
     * updateViewport sets this while any size is unknown, and drawFrame then swaps buffers without
     * placing any cell.
     */
    boolean layoutInvalid = false;
    /**
     * A value of 0 grows the viewport to cover the cell, 1 shrinks it to fit inside, and any other
     * value uses the whole surface.
     */
    private int scaleMode = 0;
    private boolean initializing = false;
    private SurfaceTexture surfaceTexture = null;
    /**
     * Visible range from onItemRangeChanged, compared with cell tops and bottoms in drawFrame.
     */
    private int scrollMin = -1;
    private int scrollMax = -1;
    private final Object lock = new Object();
    private float scrollOffset = 0;
    /**
     * One map per cell, read by initRenderer without a null check, so it must be set before the
     * renderer is built.
     */
    private ArrayList<HashMap<String, Object>> themeFilterInfo;

    /**
     * getDimension returns pixels already scaled for screen density; layoutCells uses these for
     * cell gaps and the two side margins.
     */
    private float verticalSpacing;
    private float horizontalSpacing;
    private float margin;

    public LivePreviewScrollableView(Context context) {
        this(context, null);
    }

    public LivePreviewScrollableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers the view as its own surface listener so the SurfaceTexture lifecycle callbacks
     * below reach it.
     */
    public LivePreviewScrollableView(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        this.setSurfaceTextureListener(this);
        verticalSpacing = getResources().getDimension(
                R.dimen.live_preview_theme_spacing_vertical);
        horizontalSpacing = getResources().getDimension(
                R.dimen.live_preview_theme_spacing_horizontal);
        margin = getResources().getDimension(R.dimen.live_preview_theme_margin);
    }

    /**
     * Builds one EffectDrawer for a filter and appends it, so calls must come in cell order. The
     * vertex shader is chosen from filterId and isFlavourId, while the fragment shader always
     * comes from ShaderManager.getSourceForTexture.
     */
    private void addEffect(int filterId, int textureId, boolean isFlavourId) {
        String vs;
        if (isFlavourId) {
            // Flavour cases differ in which varyings they fill: besides the transformed texture
            // coordinate, some pass the extra attribute coordinates or overlay matrices through.
            // IDs not listed use the generic shader.
            switch (filterId) {
                case 500:
                    vs = ShaderManager
                            .getShaderSource(filterId);
                    break;
                case 501:
                    vs = "uniform mat4 uMVPMatrix;\n"
                            + "uniform mat4 uTexMatrix;\n"
                            + "attribute vec4 aPosition;\n"
                            + "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\n"
                            + "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \n"
                            + "varying vec4 vScaleTextureCoord; \n"
                            + "void main() { \n"
                            + "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n"
                            + "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n"
                            + "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n"
                            + " \t vTextureCoord = texCoords; \n"
                            + " \t vTextureCoord0 = aTextureCoord1; \n"
                            + " \t vTextureCoord00 = aTextureCoord2; \n"
                            + " \t vScaleTextureCoord = texCoords; \n" + "} \n";
                    break;
                case 504:
                    vs = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n"
                            + "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n"
                            + "varying vec4 vNoiseCoord; \t\t\t\n"
                            + "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n"
                            + "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n"
                            + "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n"
                            + " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n"
                            + " \t vNoiseCoord = texCoords; \t\t\n"
                            + " \t vTextureCoord0 = aTextureCoord1;   \n"
                            + " \t vTextureCoord00 = aTextureCoord2; \t\t\t\t\t\t\t\t\t\n"
                            + "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
                case 507:
                    vs = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n"
                            + "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n"
                            + "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n"
                            + "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n"
                            + "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n"
                            + " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n"
                            + " \t vTextureCoord0 = aTextureCoord1; \t\t\t\t\t\t\t\t\t\n"
                            + " \t vTextureCoord00 = aTextureCoord; \t\t\t\t\t\t\t\t\t\n"
                            + "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
                case 508:
                    vs = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "uniform mat4 uOverlay1TextureMatrix;\t\t\t\t\t\t\t\t    \n"
                            + "uniform mat4 uOverlay3TextureMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n"
                            + "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n"
                            + "varying lowp vec2 vTextureCoord3;\t\t\t\t\t\n"
                            + "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n"
                            + "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n"
                            + "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n"
                            + " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n"
                            + " \t vTextureCoord0 = uOverlay1TextureMatrix * texCoords1; \t\t\t\t\n"
                            + " \t vTextureCoord00 = aTextureCoord2; \t\t\t\t\t\t\t\t\t\n"
                            + "\t vec4 texCoords2 = uOverlay3TextureMatrix * texCoords1;\t\t\t\t\t\t\t\n"
                            + " \t vTextureCoord3 = texCoords2.xy;\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
                case 518:
                    vs = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "uniform mat4 uOverlayMatrix1, uOverlayMatrix2, uOverlayMatrix3;\t\n"
                            + "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n"
                            + "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n"
                            + "varying vec4 vOverlayCoord1, vOverlayCoord2, vOverlayCoord3; \t\t\t\n"
                            + "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n"
                            + "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n"
                            + "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n"
                            + " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n"
                            + " \t vTextureCoord0 = aTextureCoord1; \t\t\t\t\t\t\t\t\t\n"
                            + "\t texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n"
                            + " \t vTextureCoord00 = texCoords1; \t\t\t\t\t\t\t\t\t\n"
                            + " \t vOverlayCoord1 = texCoords;\t\t\t\t\t\t\n"
                            + " \t vOverlayCoord2 = texCoords;\t\t\t\t\t\t\n"
                            + " \t vOverlayCoord3 = texCoords;\t\t\t\t\t\t\n"
                            + "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
                default:
                    vs = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n"
                            + "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n"
                            + "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n"
                            + "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n"
                            + "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n"
                            + "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n"
                            + " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n"
                            + " \t vTextureCoord0 = texCoords; \t\t\t\t\t\t\t\t\t\n"
                            + " \t vTextureCoord00 = texCoords; \t\t\t\t\t\t\t\t\t\n"
                            + "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
            }
        } else {
            // Outside flavours, only ID 500 takes its vertex source from ShaderManager; every
            // other ID uses the generic shader, which copies one transformed coordinate into all
            // three varyings.
            vs = filterId == 500 ? ShaderManager.getShaderSource(filterId)
                    : "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n"
                    + "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n"
                    + "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n"
                    + "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n"
                    + "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n"
                    + "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n"
                    + "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n"
                    + "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n"
                    + "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n"
                    + " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n"
                    + " \t vTextureCoord0 = texCoords; \t\t\t\t\t\t\t\t\t\n"
                    + " \t vTextureCoord00 = texCoords; \t\t\t\t\t\t\t\t\t\n"
                    + "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";

        }
        LinkedProgram prog;
        try {
            ShaderSourcePair sourcePair = new ShaderSourcePair(vs,
                        ShaderManager.getSourceForTexture(filterId, false));
            prog = new LinkedProgram(GlContext.link(sourcePair));
        } catch (GlException e) {
            // A link failure is printed and leaves a null program, but the drawer is still added,
            // so drawer indices stay lined up with cell indices.
            e.printStackTrace();
            prog = null;
        }

        EffectDrawer drawer = new EffectDrawer(shape);
        drawer.setProgram(prog);
        drawer.setTextureId(textureId);
        drawer.setEffect(filterId, isFlavourId);
        // Before the first layout cellWidth is -1, so the size is left for updateViewport to set.
        if (cellWidth > 0) {
            drawer.setSize(cellWidth, cellHeight);
        }
        drawers.add(drawer);
    }

    /**
     * Fills cellRects from the surface size, grid counts and spacing resources, and resizes any
     * drawers that already exist. It does nothing until the surface size is known.
     */
    private void layoutCells() {

        Context context = getContext();
        if (surfaceWidth > 0 && surfaceHeight > 0) {
            int width = surfaceWidth;
            int height = surfaceHeight;
            int parts1, parts2, size1, size2;

            // Both orientations reduce to the same cell size: width minus both margins and the
            // column gaps, divided by columnCount, and height minus the row gaps, divided by
            // rowCount. They differ only in where the float terms are truncated, and the tablet
            // branches compute the same value.
            if (horizontal) {
                parts1 = columnCount;
                parts2 = rowCount;

                size1 = !AppUtils.isTablet(context)
                        ? height - (int) ((parts2 - 1) * verticalSpacing)
                        : height - (int) ((parts2 - 1) * verticalSpacing);
                size2 = width - (int) (margin * 2.0F) - (int) (horizontalSpacing * (parts1 - 1));
            } else {

                parts1 = rowCount;
                parts2 = columnCount;

                size1 = (int) (width - margin * 2.0F - horizontalSpacing * (parts2 - 1));

                if (AppUtils.isTablet(context)) {
                    size2 = height - (int) ((parts1 - 1) * verticalSpacing);
                } else {
                    size2 = height - (int) ((parts1 - 1) * verticalSpacing);
                }
            }

            // Example, vertical: surface 1080 by 1920, margin 16, horizontal spacing 8, vertical
            // spacing 10, 3 columns and 2 rows give cellWidth = (1080 - 32 - 16) / 3 = 344 and
            // cellHeight = (1920 - 10) / 2 = 955. A count of 0 throws ArithmeticException, and -1
            // gives negative sizes, which updateViewport treats as not laid out.
            if (horizontal) {
                this.cellWidth = size2 / parts1;
                this.cellHeight = size1 / parts2;
            } else {
                this.cellWidth = size1 / parts2;
                this.cellHeight = size2 / parts1;
            }

            for (int j = 0; j < rowCount; j++) {
                for (int k = 0; k < columnCount; k++) {
                    Rect rect;
                    int i = columnCount * j + k;
                    // columnCount items per row
                    rect = new Rect();
                    // Positions come from i % columnCount and i / columnCount. With 3 columns, for
                    // i = 4 the cell is at left = margin + cellWidth + horizontalSpacing and top =
                    // verticalSpacing + cellHeight. Rect y grows downward from the top of the
                    // surface.
                    rect.left = (int) (margin + i % columnCount * cellWidth
                            + horizontalSpacing * (i % columnCount));
                    rect.top = (int) (i / columnCount * verticalSpacing + i / columnCount
                            * cellHeight);
                    rect.right = rect.left + cellWidth;
                    rect.bottom = rect.top + cellHeight;

                    // Cells are visited in index order, so when the list is shorter, add(i, rect)
                    // appends at its end; otherwise the old rectangle for that cell is replaced.
                    if (cellRects.size() <= i)
                        cellRects.add(i, rect);
                    else
                        cellRects.set(i, rect);
                    // Drawers may not exist yet; those that do get the new size here, and the rest
                    // get it in addEffect or updateViewport.
                    if (drawers.size() > i)
                        drawers.get(i).setSize(cellWidth, cellHeight);
                }
            }
        }
    }

    /**
     * Builds the window surface and one drawer per theme filter entry, but only when a config, a
     * SurfaceTexture and no current renderer are all present. It runs entirely under the lock.
     */
    private void initRenderer() {
        synchronized (lock)
        {
            try
            {
                if (renderConfig != null && renderer == null && surfaceTexture != null)
                {
                    // Stays true until releaseSurface or a new config. Every caller checks
                    // !initializing first, so after one attempt this does not run again until then.
                    initializing = true;
                    renderer = new EglWindowSurface(renderConfig, surfaceTexture);
                    renderer.makeCurrent();

                    // Drawers from an earlier surface are dropped from the list, so it again holds
                    // exactly one per theme filter entry.
                    drawers.clear();

                    for(HashMap<String, Object> filterInfo : themeFilterInfo)
                    {
                        boolean isFlavour = false;

                        // Only the presence of the FLAVOUR_ID key matters, not its value.
                        // FILTER_VIDEO_EFFECT must hold an Integer, and a missing value fails when
                        // it is unboxed.
                        if(filterInfo.containsKey("FLAVOUR_ID"))
                            isFlavour = true;

                        // Each drawer gets cameraTextureId as it stands at build time, which is -1
                        // if setCameraTexture has not run yet.
                        addEffect((Integer) filterInfo.get("FILTER_VIDEO_EFFECT"), cameraTextureId, isFlavour);
                    }

                    // Sizes the new drawers; if the surface or source size is still unknown, this
                    // only marks the layout invalid.
                    updateViewport();

                }
            } catch (GlException e) {
                // If makeCurrent throws, renderer stays assigned with no drawers built. Because it
                // is non-null, no further build runs until a different config or release clears
                // it.
                e.printStackTrace();
            }

            // Notifies even when nothing was built, so a thread waiting on lock wakes after every
            // attempt.
            lock.notify();
        }
    }

    /**
     * Derives the projection and the viewport each drawer renders the camera into, scaled by
     * scaleMode from the source aspect ratio. It then passes that viewport and the cell size to
     * every drawer.
     */
    private void updateViewport() {
        // Callers force a fresh layout by resetting cellWidth to -1, which makes layoutCells run
        // here.
        if (this.cellWidth <= 0 || this.cellHeight <= 0)
            layoutCells();

        if (sourceWidth <= 0 || sourceHeight <= 0 || surfaceWidth <= 0
                || surfaceHeight <= 0) {
            // not ready yet -- sizes not set
            layoutInvalid = true;
            return;
        }
        layoutInvalid = false;

        int width = this.surfaceWidth;
        int height = this.surfaceHeight;
        int w = cellWidth;
        int h = cellHeight;
        // The projection spans the surface in pixels with y pointing up, so drawFrame flips
        // rectangle tops into bottom-left coordinates.
        Matrix.orthoM(projectionMatrix, 0, 0, width, 0, height, -1, 1);

        // The longer source edge is always paired with the cell height and the shorter with its
        // width, whatever the source orientation.
        int long_edge = this.sourceWidth;
        int short_edge = this.sourceHeight;
        if (long_edge <= short_edge) {
            long_edge = this.sourceHeight;
            short_edge = this.sourceWidth;
        }

        // Example: source 1280 by 720, cell 344 by 955. In mode 0, 720 * 955 / 1280 = 537 > 344,
        // so the viewport becomes 537 by 955 and covers the cell, with the extra width spilling
        // over. In mode 1, 537 is not below 344, so h = 1280 * 344 / 720 = 611, giving 344 by 611
        // inside the cell. Integer division truncates each result.
        if (scaleMode == 0) {
            if (short_edge * h / long_edge > w) {
                int cropAmount = -(short_edge * h / long_edge - w) / 2;
                w = short_edge * h / long_edge;
            } else {
                int cropAmount = -(long_edge * w / short_edge - h) / 2;
                h = long_edge * w / short_edge;
            }
        } else if (scaleMode == 1) {
            if (short_edge * h / long_edge < w) {
                int cropAmount = -(short_edge * h / long_edge - w) / 2;
                w = short_edge * h / long_edge;
            } else {
                int cropAmount = -(long_edge * w / short_edge - h) / 2;
                h = long_edge * w / short_edge;
            }
        } else {
            w = width;
            h = height;
        }

        viewportWidth = w;
        viewportHeight = h;

        // Every drawer gets the same viewport and cell size, since all cells share one size.
        for (int i = 0; i != drawers.size(); i++) {

            EffectDrawer drawer;
            drawer = drawers.get(i);
            drawer.setViewport(viewportWidth, viewportHeight);
            drawer.setSize(cellWidth, cellHeight);
        }
    }

    /**
     * Draws one frame: it prepares through the first drawer, gives each visible cell's drawer its
     * bounds and matrices, then swaps buffers. Only the surface check runs under the lock; the GL
     * work after it runs outside.
     */
    private void drawFrame() {
        synchronized (lock)
        {
            if (surfaceTexture == null)
            {
                lock.notify();
                return;
            }

            lock.notify();
        }

        EffectDrawer drawer0 = null;

        // Nothing is swapped before a renderer exists or before layoutCells has produced a
        // rectangle.
        if (renderer == null || cellRects.size() <= 0)
            return;
        try {
            // A makeCurrent failure is printed and the frame still proceeds.
            renderer.makeCurrent();
        } catch (GlException e) {
            e.printStackTrace();
        }

        if (this.drawers != null && this.drawers.size() > 0) {
            // prepare is called only on the first drawer, once per frame, before any cell is
            // handled.
            drawer0 = drawers.get(0);
            // prepare for drawing
            drawer0.prepare();
            // With an invalid layout the frame is still prepared and swapped, but no cell is
            // placed.
            if (!layoutInvalid) {
                // now render each of the drawers
                for (int i = 0; i < this.drawers.size(); i++) {
                    Rect r;

                    if (i < cellRects.size() && cellRects.get(i) != null) {
                        r = cellRects.get(i);
                        // A cell is kept when its top is at least scrollMin minus its height and
                        // its bottom at most scrollMax plus its height. Example: range 0 to 1920
                        // with cell height 955 keeps tops from -955 and bottoms up to 2875. With
                        // the initial -1 range, rect_max is one less than cellHeight, which is the
                        // first row's bottom, so no cell passes until onItemRangeChanged runs.
                        int rect_min = scrollMin - r.height();
                        int rect_max = (scrollMax + r.height());
                        if (r.top < rect_min || r.bottom > rect_max)
                            continue;
                        EffectDrawer drawer = drawers.get(i);
                        int left = r.left;
                        // Converts the top-left rectangle to the bottom-left projection: a surface
                        // height of 1920, top 965 and cell height 955 give 0, so the second row
                        // lands at the bottom.
                        int top = surfaceHeight - r.top - cellHeight;

                        drawer.setScrollOffset(scrollOffset);

                        // Bounds carry the cell's corner plus the full surface size; the cell size
                        // reached the drawer earlier through setSize.
                        drawer.setBounds(left, top, surfaceWidth, surfaceHeight);
                        drawer.setMatrices(projectionMatrix, textureMatrix,
                                cameraTextureId);

                    }

                }
            }
        }
        // Buffers are swapped even when no cell was placed.
        renderer.swapBuffers();
    }

    /**
     * Drops the config so initRenderer cannot build until setRenderConfig supplies a new one, and
     * clears initializing so that build can run.
     */
    private void releaseSurface() {
        renderConfig = null;
        initializing = false;
    }

    /**
     * Stores the visible range used by drawFrame's cull; it does not request a draw.
     */
    @Override
    public void onItemRangeChanged(int min, int max) {
        scrollMin = min;
        scrollMax = max;
    }

    /**
     * Fades the view in, then applies the new grid under the lock and clears the cell size to
     * force a relayout.
     */
    @Override
    public void onItemRangeChangedWithFlags(final int rows, final int columns,
                                            final boolean orientationChanged,
                                            final boolean horizontal) {

        // The fade starts before the grid changes, and AppUtils.toggleSpace(this, true) runs only
        // after the 700 ms animation ends.
        this.animate().alpha(1f)
                .setDuration(700)
                .withEndAction(new Runnable()
                {

                    @Override
                    public void run() {
                            AppUtils.toggleSpace(LivePreviewScrollableView.this, true);
                    }
                }).start();

        synchronized (lock) {

            this.horizontal = horizontal;
            this.rowCount = rows;
            this.columnCount = columns;
            this.cellWidth = -1;
            this.cellHeight = -1;
            updateViewport();

            lock.notify();
        }

    }

    /**
     * A new or different config releases the current renderer, so initRenderer will build a
     * new surface on it.
     */
    @Override
    public void setRenderConfig(EglCore renderer) {
        // equals decides whether the config is new; passing the same config again leaves the
        // renderer untouched.
        if (this.renderConfig == null || !this.renderConfig.equals(renderer)) {
            this.renderConfig = renderer;
            if (this.renderer != null)
                this.renderer.release();
            this.renderer = null;
            // Resetting initializing lets initRenderer try at once. It only builds if a
            // SurfaceTexture is already present; otherwise a later caller builds it.
            initializing = false;
            if (!initializing)
                initRenderer();
        }
    }

    /**
     * pendingDraw is set only when the view was not paused before this call, and any standing
     * request is dropped at the same time. Example: calling it while not paused, with either
     * value, queues exactly one draw on the next onDrawFrame; calling it while paused only updates
     * the flag.
     */
    @Override
    public void setPaused(boolean paused) {
        if (!this.paused)
        {
            pendingDraw = true;
            drawRequested = false;
        }
        this.paused = paused;
    }

    @Override
    public void setTransform(float[] originalMatrix, float offset) {
        // Keeps the caller's array itself rather than a copy, so later writes to it show up in the
        // next frame's setMatrices.
        this.textureMatrix = originalMatrix;
        this.scrollOffset = offset;

        if (!initializing)
            initRenderer();
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        synchronized (lock)
        {
            // Replaces the stored SurfaceTexture only if the framework reports a different one; no
            // draw is triggered.
            if (surfaceTexture != surface)
                this.surfaceTexture = surface;

            lock.notify();
        }

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {
        // Ignores zero sizes and repeated sizes, so layout is redone only on a real change.
        if (width > 0 && height > 0 && (surfaceWidth != width
                || surfaceHeight != height)) {
            surfaceWidth = width;
            surfaceHeight = height;
            updateViewport();
        }

    }

    /**
     * Returning true tells TextureView to release the SurfaceTexture itself once this returns.
     * Clearing surfaceTexture under the lock makes drawFrame return early, and releaseSurface
     * blocks new builds until a new config arrives.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (lock) {
            surfaceTexture = null;
            lock.notify();
        }
        releaseSurface();
        return true;
    }

    /**
     * Stores the surface and lays out the cells but does not build the renderer; the next call
     * that reaches initRenderer does that.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height) {
        synchronized (lock) {
            surfaceTexture = surface;
            if (width > 0 && height > 0) {
                surfaceWidth = width;
                surfaceHeight = height;
                updateViewport();
            }

            lock.notify();
        }

    }

    /**
     * Draws when a request is standing or a one-shot pendingDraw is queued. The pending flag is
     * cleared before drawing, while drawRequested stays set until cancelDraw.
     */
    @Override
    public void onDrawFrame() {
        if (!initializing)
            initRenderer();

        if (drawRequested || pendingDraw) {
            if (pendingDraw)
                pendingDraw = false;
            drawFrame();
        }
    }

    @Override
    public void setCameraTexture(int textureId) {
        // Drawers built earlier keep the id given to setTextureId; the new id reaches them through
        // setMatrices on each frame.
        this.cameraTextureId = textureId;
        if (!initializing)
            initRenderer();
    }

    public void onRenderStart() {

    }

    public void onRenderStop() {

    }

    /**
     * Recomputes the viewport for the new aspect ratio; until both sizes are positive, cells are
     * left unplaced.
     */
    public void setSourceSize(int width, int height) {
        this.sourceWidth = width;
        this.sourceHeight = height;
        updateViewport();
    }

    @Override
    public void requestDraw() {
        drawRequested = true;
    }

    @Override
    public void cancelDraw() {
        drawRequested = false;
    }

    @Override
    public boolean isDrawRequested() {
        return drawRequested;
    }

    /**
     * Makes the context current so each drawer's release runs with this surface's context, then
     * releases the window surface and drops the config. A makeCurrent failure is printed and
     * release continues.
     */
    @Override
    public void release() {
        if (renderer != null)
            try {
                renderer.makeCurrent();
            } catch (GlException e) {
                e.printStackTrace();
            }
        for (EffectDrawer d : drawers) {
            d.release();
        }

        if (renderer != null) {
            renderer.release();
            renderer = null;
        }

        releaseSurface();
    }

    /**
     * Takes effect on the next renderer build; drawers that are already built do not change.
     */
    public void setThemeFilterInfo(ArrayList<HashMap<String, Object>> themeFilterInfo) {
        this.themeFilterInfo = themeFilterInfo;
    }

}
