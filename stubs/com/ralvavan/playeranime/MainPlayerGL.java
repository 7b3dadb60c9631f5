package com.ralvavan.playeranime;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the animated comic player (an OpenGL engine that plays the scenes of a comic):
 * the engine is not to be had here. The activity opens on the comic folder given as "AvePath" and
 * holds the parts its article viewer drives (the scene finder, the pending jump of the control
 * layer, the drawing view), so the player screen runs; no scene is ever drawn.
 */
public class MainPlayerGL extends Activity {

    /**
     * The UI thread's handler, shared by the player's views.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());

    public Scene currentScene = new Scene();

    public ControlLayout controlLayout = new ControlLayout();

    public GLView glView;

    private String comicPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            comicPath = getIntent().getExtras().getString("AvePath");
        }
        FrameLayout root = new FrameLayout(this);
        glView = new GLView(this);
        root.addView(glView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    public String getComicPath() {
        return comicPath;
    }

    /**
     * The scenes of the comic being played.
     */
    public static class Scene {

        /**
         * The page and scene index of the scene with the UUID; {0, 0} when no scene has it.
         */
        public int[] findScenePage(String sceneUUID) {
            return new int[] { 0, 0 };
        }
    }

    /**
     * The control layer: a jump to a page and scene waits here until the next frame.
     */
    public static class ControlLayout {
        public int pendingPageIndex;
        public int pendingSceneIndex;
        public boolean hasPendingJump;
        public boolean refreshRequested;
    }

    /**
     * The view the scenes are drawn in.
     */
    public static class GLView extends View {

        public GLView(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
        }

        /**
         * Asks for the next frame.
         */
        public void requestRender() {
            postInvalidate();
        }
    }
}
