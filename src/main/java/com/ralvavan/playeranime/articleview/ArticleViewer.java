package com.ralvavan.playeranime.articleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playeranime.thumbnails.ThumbnailsView;
import com.ralvavan.xml.zave.AFAveArticle;
import com.ralvavan.xml.zave.ScreenMetrics;

/**
 * Full-screen article overlay. It stacks a full-screen image view under a horizontal row of
 * thumbnails and text. It starts GONE, fades in and out, and removes itself from its parent after
 * fading out.
 */
public class ArticleViewer extends FrameLayout {


    /**
     * AFAveArticle dont l'on veut visualiser le contenu dans cet ArticleViewer,
     * null si non valide.
     *
     */
    private AFAveArticle article = null;
    private ThumbnailsView thumbnails = null;

    private WebView webView = null;
    private String htmlContent = "";
    private Bitmap image = null;
    private Bitmap rotatedImage = null;
    /**
     * View utilisée pour afficher les images des articles en plein écran,
     * au-dessus des vignettes et du texte.
     *
     */
    private ImageView imageView = null;

    /**
     * Indicateur traduisant si cet ArticleViewer est en mode portrait
     * (NORMAL_MODE) ou en mode paysage (ROTATED_MODE)
     *
     */
    private int orientationMode = NORMAL_MODE;

    /**
     * Plain statics, not constants. orientationMode compares against them, so the two values must
     * stay distinct.
     */
    private static int ROTATED_MODE = 0;
    private static int NORMAL_MODE = 1;


    /**
     * Becomes true only when the first fade-in ends, and false again in close(). Until then
     * tryToClose() does nothing.
     */
    private boolean opened = false;


	private AlphaAnimation fadeInAnimation, fadeOutAnimation;

    private OrientationEventListener orientationListener;

    private int touchStartY;

    private int touchStartX;

    /**
     * Such OnClose attribute can be set in order to trigger a given callback
     * when this ArticleViewer is completely closed.
     *
     */
    private Runnable onClose;

    /**
     * Such OnTryToClose attribute can be set in order to change the default
     * behaviour when {@link ArticleViewer#tryToClose()} is called.<br>
     * Typically, in we don't want to close this ArticleViewer directly, and
     * just want to ask user for confirmation if he touched something out of the
     * view, we will set a code to show a confirmation dialogwhen tryToClose()
     * is called.
     *
     */
    private Runnable onTryToClose;

    /**
     * Construit un nouvel ArticleViewer qui affichera les informations d'un
     * article. Tant que setArticle() n'est pas invoqué pour indiquer un
     * AFAveArticle à cet ArticleViewer, il reste dans l'état "caché". Tous les
     * articles ouverts sont coloriés en blanc pour le moment.
     *
     * @param context
     *            le Context de l'application.
     */
    public ArticleViewer(Context context, Runnable onTryToClose, boolean openOnCreation, String articleSceneID) {
        // Any later code casts getContext() to MainPlayerGL, so this view must be created with
        // that context.
        super(context);

        Log.d("PlayerAnime", "Image ArticleViewer instanciation.");
        //the layout is hidden from scene initially
        this.setVisibility(View.GONE);

        //the view initially covers the whole screen
        this.setLayoutParams(new LinearLayout.LayoutParams(ScreenMetrics.screenWidth,
                                                       ScreenMetrics.screenHeight));


        LinearLayout innerLayout = new LinearLayout(context);
        innerLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);

        this.onTryToClose = onTryToClose;

        thumbnails = new ThumbnailsView(context,openOnCreation,articleSceneID);
        touchStartX = touchStartY = 0;

        webView = new WebView(context);
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.WHITE);

        // ACTION_DOWN records the start point. MOVE events always go to MainPlayerGL. Other events
        // go there only if the gesture was not mostly vertical. On ACTION_DOWN both offsets are 0,
        // so it is forwarded too. Returning false lets the WebView still handle every event.
        webView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStartY = (int) ev.getY();
                    touchStartX = (int) ev.getX();
                }
                if (ev.getAction() != MotionEvent.ACTION_MOVE) {
                    if (Math.abs(ev.getY() - touchStartY) > Math.abs(ev.getX() - touchStartX)) {
                        // scrolling vertically so we're interested !
                        return false;
                    } else {
                        // if scrolling horizontally we pass the touch events
                        // to the class handling it. in our case it will change the scene.
                        ((MainPlayerGL) v.getContext()).onTouchEvent(ev);
                    }
                }
                //the ACTION_MOVE is always passed
                else {
                    ((MainPlayerGL) v.getContext()).onTouchEvent(ev);
                }

                return false;
            }
        });

        innerLayout.addView(thumbnails);
        innerLayout.addView(webView);


        //init and setup the image view for the display of big articles pictures
        imageView = new ImageView(context);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        imageView.setVisibility(View.GONE);
        // The parent cast holds because imageView is added directly to this viewer.
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.isShown()) {
                    ((ArticleViewer) v.getParent()).hideImage();

                }
            }
        });
        // Added first so it lies under innerLayout. showImage() brings it to the front when an
        // image is displayed.
        this.addView(imageView);
        //put back the viewgroup containning the textview and imageview above the
        //imageview
        this.addView(innerLayout);


        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setStartOffset(0);
        fadeInAnimation.setDuration(400);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The jump runs only at the end of the first fade-in. It reads article when the
                // posted task runs, so setArticle() must have been called by then.
                if (!opened) {
                    MainPlayerGL.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            goToScene(article.getLinkedSceneUUID());
                        }
                    });
                    opened = true;
                }
            }
        });


        fadeOutAnimation = new AlphaAnimation(1.0f,0.0f);
        fadeOutAnimation.setStartOffset(0);
        fadeOutAnimation.setDuration(400);
        // Keeps the view transparent after the animation, until the listener sets it GONE.
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // After this the viewer is hidden and detached, and close() has run. The removal
                // is posted so the parent is not changed from inside the animation callback.
                setVisibility(View.GONE);
                close();
                MainPlayerGL.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) ArticleViewer.this.getParent()).removeView(ArticleViewer.this);
                    }
                });
            }
        });


        // The fade-in plays on the first frame drawn, which only happens once toggleVisibility()
        // makes the view VISIBLE.
        setAnimation(fadeInAnimation);


        orientationListener = new OrientationEventListener(getContext()) {

            @Override
            public void onOrientationChanged(int angle) {

                // Angles 90 to 305 (exclusive) select NORMAL_MODE, and above 305 or below 90
                // select ROTATED_MODE. Exactly 90 or 305, or an unknown orientation, changes
                // nothing. orientationMode only changes while an image is shown, because
                // setOrientationMode() ignores calls otherwise.
                if (angle == ORIENTATION_UNKNOWN) {
                    return;
                }
                if (orientationMode == ROTATED_MODE && angle < 305 && angle > 90) {
                    setOrientationMode(NORMAL_MODE);
                }
                if (orientationMode == NORMAL_MODE && (angle > 305 || angle < 90)) {
                    setOrientationMode(ROTATED_MODE);
                }
            }
        };

        orientationListener.enable();
    }

    @SuppressWarnings("boxing")
    public void goToScene(String sceneUUID) {
        // findScenePage returns {page, scene}. A result of {0, 0} is treated as no match, so no
        // jump is queued. A render and refresh are requested either way.
        int scene[] = ((MainPlayerGL) getContext()).currentScene.findScenePage(sceneUUID);
        if (scene[0] != 0 || scene[1] != 0) {
            ((MainPlayerGL) getContext()).controlLayout.pendingPageIndex = scene[0];
            ((MainPlayerGL) getContext()).controlLayout.pendingSceneIndex = scene[1];
            ((MainPlayerGL) getContext()).controlLayout.hasPendingJump=true;
        }
        ((MainPlayerGL) getContext()).glView.requestRender();
        ((MainPlayerGL) getContext()).controlLayout.refreshRequested = true;
    }

    /**
     * Returns null when no article is set.
     */
    @SuppressWarnings("boxing")
    public int[] getScenePage() {
        if (article == null) {
            return null;
        }
        else return ((MainPlayerGL) getContext()).currentScene.findScenePage(article.getSceneUUID());
    }

    /**
     * Ignores the argument. The viewer is always opaque white and the WebView transparent, so the
     * white shows through the text.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(0xFFFFFFFF);
        webView.setBackgroundColor(0x00000000);
    }

    /**
     * A null article is logged and ignored, keeping the previous one. Replacing an article clears
     * the old thumbnails first.
     */
    public void setArticle(AFAveArticle a) {
        if (a == null) {
            Log.e("", "trying to display an article = null");
            return;
        }
        if (article != null) {
            thumbnails.clear();
        }
        //white
        setBackgroundColor(Color.WHITE);

        setArticleData(a);

        thumbnails.setPictures(article.getPictures());
        thumbnails.setOrientation(2);
        // Thumbnails take a third of the screen width, and the WebView, weighted 1, fills the
        // rest. For example, a 480-pixel-wide screen gives 160 and 320.
        thumbnails.setGlobalLayoutParams(new LinearLayout.LayoutParams(
                ScreenMetrics.screenWidth / 3, ScreenMetrics.screenHeight));

        thumbnails.setBackgroundColor(Color.WHITE);

        // An article without text blocks shows a fixed placeholder paragraph instead of a blank
        // page.
        if (article.getTextBlocks().isEmpty()) {
            Log.e("setArticle", "pkoi y a rien la ?");
            htmlContent = "<P ALIGN=\"LEFT\"><FONT FACE=\"Arial\" SIZE=\"4\" COLOR=\"#000000\" LETTERSPACING=\"0\" KERNING=\"0\">No text to be display.</FONT></P>";
        } else {
            htmlContent = "";
            // Text blocks are concatenated in list order into one HTML document.
            for (int i = 0; i < article.getTextBlocks().size(); i++) {
                htmlContent = htmlContent.concat(article.getTextBlocks().get(i).getHtml());
            }
        }
        webView.loadDataWithBaseURL("fake://this/is/not/real", htmlContent, "text/html", "utf-8", "fake://this/is/not/real");

        // Resets the swipe start so a gesture from the previous article does not affect the new
        // one.
        touchStartX = 0;
        touchStartY = 0;
    }


    /**
     * Sets this ArticleViewer to be in NORMAL_MODE (mode portrait) or
     * ROTATED_MODE (mode paysage). If the displayed article has only a main
     * image surrounded by a caption, the image is rotated and scaled to match
     * device screen dimensions. Every time we set the ArticleViewer in
     * ROTATED_MODE, the same instance of article.Bitmap rotatedImage is used.
     *
     * @param mode
     *            NORMAL_MODE or ROTATED_MODE.
     */
    public void setOrientationMode(int mode) {
        // Acts only while an image is visible. "image" here is the screen-fitted copy made by
        // showImage(), not the bitmap passed in.
        if (imageView.getVisibility() == View.VISIBLE && image != null) {
            if (mode == ROTATED_MODE) {
                // The rotated bitmap is built once and reused until hideImage() recycles it.
                if (rotatedImage == null) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(-90);

                    //height of the new scaled ImageView (after rotation, width and height are exchanged
                    int h;
                    //width of the new scaled ImageView (after rotation, width and height are exchanged
                    int w;

                    // Fits the image to a landscape screen. Example with a 480x800 screen: a
                    // 1000x500 image has ratio 2 >= 800/480, giving w=800, h=400. A 600x500 image
                    // (1.2) gives h=480, w=576.
                    if ((float) image.getWidth() / image.getHeight() >= (float) ScreenMetrics.screenHeight / ScreenMetrics.screenWidth) {
                        w = ScreenMetrics.screenHeight;
                        h = (int) ((ScreenMetrics.screenHeight) * ((float) image.getHeight() / image.getWidth()));
                        // Clears the centring padding set by showImage(), in both branches.
                        imageView.setPadding(0, 0, 0, 0);
                    } else {
                        h = ScreenMetrics.screenWidth;
                        w = (int) ((float) (ScreenMetrics.screenWidth) * ((float) image
                                .getWidth()) / image.getHeight());
                        imageView.setPadding(0, 0, 0, 0);
                    }
                    // Both factors are equal because aspect is kept, so scaling after the -90
                    // rotation gives the same result as before it. In the first example the result
                    // is 400x800.
                    matrix.postScale((float) w / image.getWidth(), (float) h
                            / image.getHeight());
                    rotatedImage = Bitmap.createBitmap(image, 0, 0,
                            image.getWidth(), image.getHeight(), matrix, true);
                }

                imageView.setImageBitmap(rotatedImage);
                orientationMode = ROTATED_MODE;

            } else {
                orientationMode = NORMAL_MODE;
                imageView.setImageBitmap(image);
            }
        }
    }


    /**
     * Display an image into the imageView, brought in front of both thumbnails and article webView.
     */
    public void showImage(Bitmap b) {
        int imgWidth, imgHeight;

        image = b;

        //image is wider than screen
        if ((float) b.getWidth() / b.getHeight() >= (float) ScreenMetrics.screenWidth / ScreenMetrics.screenHeight) {
            imgWidth = ScreenMetrics.screenWidth;
            // Example with a 480x800 screen: a 1000x500 image becomes 480x240, with 280 pixels of
            // padding above and below.
            imgHeight = (int) (ScreenMetrics.screenWidth * ((float) b.getHeight() / b.getWidth()));

            image = Bitmap.createScaledBitmap(b, imgWidth, imgHeight, true);
            imageView.setPadding(0, (ScreenMetrics.screenHeight - imgHeight) / 2, 0, (ScreenMetrics.screenHeight - imgHeight) / 2);
        } else {
            // Example with a 480x800 screen: a 300x600 image (0.5 < 0.6) becomes 400x800, with 40
            // pixels of padding on each side.
            imgWidth = (int) ((float) (ScreenMetrics.screenHeight)* ((float) b.getWidth()) / b.getHeight());
            imgHeight = ScreenMetrics.screenHeight;
            image = Bitmap.createScaledBitmap(b, imgWidth, imgHeight, true);
            imageView.setPadding((ScreenMetrics.screenWidth - imgWidth) / 2, 0, (ScreenMetrics.screenWidth - imgWidth) / 2, 0);
        }

        imageView.setImageBitmap(image);
        imageView.setVisibility(View.VISIBLE);
        imageView.setBackgroundColor(-866822827);
        bringChildToFront(imageView);
    }


    /**
     * Cache la {@link ArticleViewer#imageView} de l'ArticleViewer. Efface
     * l'instance de l'image affichée image, et rotatedImage.
     *
     */
    public void hideImage() {
        imageView.setVisibility(View.GONE);
        bringChildToFront(webView);
        bringChildToFront(thumbnails);


        // image must be non-null here. Both callers check that the image view is shown, which only
        // happens after showImage().
        image.recycle();
        //mark the bitmap to be recycled from RAM as soon as possible
        image = null;
        if (rotatedImage != null) {
            rotatedImage.recycle();
            rotatedImage = null;
        }
    }

    /**
     * Depending on the visibility state of this View, either fades it in if
     * currently GONE, or fades it out otherwise.
     *
     */
    public void toggleVisibility() {

        // Fade-in only makes the view visible. Fade-out ends with the view GONE, closed and
        // removed from its parent, as set up in the constructor.
        if (this.getVisibility() == View.GONE) {
            this.setVisibility(View.VISIBLE);
            orientationListener.enable();

            this.startAnimation(fadeInAnimation);
        }
        else {
            this.startAnimation(fadeOutAnimation);

        }
    }

    public void setArticleData(AFAveArticle article) {
        this.article = article;
    }

    /**
     * This method should be called either when the current scene is closing and
     * the user has not manually closed the ArticleViewer view, or when user
     * touches the outside the View of the ArticleViewer, to try to close it. If
     * user touched the outside, he might want to close the ArticleViewer. In
     * this case, calling tryToClose() can have two behaviours :
     * <ul>
     * <li>If onTryToClose is null, the article viewer is closed.</li>
     * <li>If onTryToClose is not null, the article viewer is not closed but
     * receives a {@link Runnable#run()} call, so it can decide how to behave
     * (e.g. for a dialog box to pop to confirm user's choice to close or not).
     * </li>
     * </ul>
     */
    public void tryToClose() {
        // Ignored until the first fade-in has finished.
        if (opened) {
            if (onTryToClose != null) {
                onTryToClose.run();
            } else {
                this.toggleVisibility();
            }
        }
    }



    protected void close() {
        // onClose runs before the thumbnails are cleared and opened is reset.
        if (onClose != null) {
            onClose.run();
        }
        thumbnails.clear();
        orientationListener.disable();
        opened = false;
        ((MainPlayerGL)getContext()).glView.requestRender();
    }


    public AFAveArticle getArticleData() {
        return article;
    }


    public Runnable getOnClose() {
        return onClose;
    }

    public void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }

    public Runnable getOnTryToClose() {
        return onTryToClose;
    }

    public void setOnTryToClose(Runnable onTryToClose) {
        this.onTryToClose = onTryToClose;
    }

    /**
     * Indicates whether this.isShown() is true and this.article is
     * equal to the same instance of AFAveArticle as the one passed here
     */
    public boolean isArticleShown(AFAveArticle article) {
        // Compares by identity, not equals().
        return (this.isShown() && article != null && this.article == article);
    }

    /**
     * Hides this ArticleViewer's image (if all conditions checked in order to
     * hide an image)
     *
     * @return <code>true</code> if the ArticleViewer's image has been hidden,
     *         <code>false otherwise</code> (the ArticleViewer's
     *         {@link ImageView} was already hidden at the beginning of the call
     *         to this method).
     */
    public boolean hideImageIfShown() {
        boolean imageHidden;
        // isShown() also needs every ancestor visible. If the viewer itself is hidden, nothing is
        // recycled and false is returned.
        if (imageView.isShown()) {
            hideImage();
            imageHidden = true;
        } else {
            imageHidden = false;
        }
        return imageHidden;
    }



}
