/*
 * Shows a blot image on the page that, when tapped, opens a dialog with home and collection image
 * buttons; LEMenuEventWellListener turns a confirmed tap into showMenu. The dialog's look depends
 * on the description's style: ElementStyle.JL puts a background bitmap behind the buttons, and any
 * other style uses a tinted rounded rectangle and a close image. onStartShow creates and preloads
 * the wrappers and sets the state to Loading, onStartHide loads them, onStop unloads them and
 * onUnload destroys them. The state turns Loaded once every wrapper the style needs has loaded.
 * The lifecycle methods use the wrappers without null checks, so onStartShow must come first.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.ElementStyle;
import com.ralvavan.dp.reader.model.layoutelements.styled.StyledElementDescription;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.utils.media.BitmapWrapper;

import es.rba.historianationalgeographic.android.R;

public class LEMenu extends LayoutElement<StyledElementDescription> implements BitmapWrapper.BitmapWrapperListener
{
    /**
     * Created once in the constructor and returned by getEventWellListener, so registering and
     * removing it always use the same instance.
     */
    private LEMenuEventWellListener eventWellListener;
    
    /**
     * For a given style only one of backgroundBitmap and closeBitmap is created, and each method
     * tests the same style condition before touching either.
     */
    private BitmapWrapper blotBitmap;
    private BitmapWrapper homeBitmap;
    private BitmapWrapper collectionBitmap;
    private BitmapWrapper backgroundBitmap;
    private BitmapWrapper closeBitmap;
    
    /**
     * Built later on the handler, so it stays null until that posted task runs.
     */
    private Dialog menuDialog;
    private FrameLayout dialogContent;
    private LinearLayout menuLayout;
    
    private ImageView blotView;
    private ImageView collectionView;
    private ImageView homeView;
    private ImageView closeView;

    public LEMenu(Context context)
    {
        super(context);
        
        eventWellListener = new LEMenuEventWellListener(this);
        
        createBlotView();
        createMenuDialog();
    }
    
    private void createBlotView()
    {
        blotView = new ImageView(getContext());
        blotView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // FIT_XY stretches the blot to whatever size setFactorScale gives its layout params.
        blotView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Stays hidden until the blot bitmap arrives and onValidBitmap calls showBlot.
        blotView.setVisibility(View.GONE);
        this.addView(blotView);
    }
    
    private void createMenuDialog()
    {
        dialogContent = new FrameLayout(getContext());
        
        menuLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        menuLayout.setLayoutParams(layoutParams);
        
        // Both buttons share this params object.
        LinearLayout.LayoutParams layoutParamsButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        homeView = new ImageView(getContext());
        homeView.setLayoutParams(layoutParamsButton);
        homeView.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The home button performs action -24 before closing the dialog.
                clearAnimationState();
                menuDialog.dismiss();
            }
        });
        
        collectionView = new ImageView(getContext());
        collectionView.setLayoutParams(layoutParamsButton);
        collectionView.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                performOpenAction();
                menuDialog.dismiss();
            }
        });
        
        // Clicks that no button takes reach dialogContent and just close the dialog.
        dialogContent.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                menuDialog.dismiss();
            }
        });
        
        menuLayout.addView(homeView);
        menuLayout.addView(collectionView);
        dialogContent.addView(menuLayout);
        
        // The dialog itself is created later through the handler
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                menuDialog = new Dialog(getContext());
                // requestFeature must be called before setContentView, or the window throws.
                menuDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                menuDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                menuDialog.setContentView(dialogContent);
            }
        });
    }

    @Override
    public LayoutElementEventWellListener<LEMenu> getEventWellListener()
    {
        return eventWellListener;
    }

    @Override
    public void onStartShow()
    {
        // Fresh wrappers are made on every show and only preloaded here; their actual load starts
        // in onStartHide.
        blotBitmap = new BitmapWrapper(getContext(), R.drawable.afdpreaderengine_bayard_tache, this);
        blotBitmap.preload();
        
        homeBitmap = new BitmapWrapper(getContext(), R.drawable.afdpreaderengine_bayard_home, this);
        homeBitmap.preload();
        
        collectionBitmap = new BitmapWrapper(getContext(), R.drawable.afdpreaderengine_bayard_macollec, this);
        collectionBitmap.preload();
        
        if (description.getStyle() == ElementStyle.JL)
        {
            backgroundBitmap = new BitmapWrapper(getContext(), R.drawable.afdpreaderengine_bayard_background_menu, this);
            backgroundBitmap.preload();
        }
        else
        {
            // Non-JL styles tint a shadowed rounded-rectangle drawable with SRC_ATOP, so the color
            // covers only the drawable's opaque pixels, and use it as the button row's background.
            Drawable background = getContext().getResources().getDrawable(R.drawable.afdpreaderengine_shadowed_rounded_rect50);
            background.setColorFilter(0xAAEE0000, PorterDuff.Mode.SRC_ATOP);
            ViewUtils.setBackgroundCompat(menuLayout, background);
            
            // The close image exists only for non-JL styles. It is created and added to the dialog
            // on each show, 6 dp in from the top-right corner.
            closeView = new ImageView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            params.topMargin = params.rightMargin = DensityUtils.dpToPx(6);
            closeView.setLayoutParams(params);
            
            closeBitmap = new BitmapWrapper(getContext(), R.drawable.afdpreaderengine_bayard_close_menu_single, this);
            closeBitmap.preload();
            
            dialogContent.addView(closeView);
        }
        // Stays Loading until onValidBitmap finds every needed wrapper loaded.
        setLoadContentState(Status.LoadState.Loading);
    }

    @Override
    public void onStartHide()
    {
        blotBitmap.load();
        homeBitmap.load();
        collectionBitmap.load();
        
        if (description.getStyle() == ElementStyle.JL)
        {
            backgroundBitmap.load();
        }
        else
        {
            closeBitmap.load();
        }
    }

    @Override
    public void onLoad()
    {
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onStop()
    {
        blotBitmap.unload();
        homeBitmap.unload();
        collectionBitmap.unload();
        
        if (description.getStyle() == ElementStyle.JL)
        {
            backgroundBitmap.unload();
        }
        else
        {
            closeBitmap.unload();
        }
    }

    @Override
    public void onUnload()
    {
        blotBitmap.destroy();
        homeBitmap.destroy();
        collectionBitmap.destroy();
        
        if (description.getStyle() == ElementStyle.JL)
        {
            backgroundBitmap.destroy();
        }
        else
        {
            closeBitmap.destroy();
        }
    }
    
    /**
     * Package-private so the subclass in LEMenuContainer can override it to size the element to
     * the blot.
     */
    void showBlot()
    {
        blotView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Meaningful only once the blot has loaded; it is called from showBlot, which runs after the
     * blot bitmap arrives.
     */
    Bitmap getBlotBitmap()
    {
        return blotBitmap.get();
    }

    @Override
    public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap)
    {
        // Each result goes to the view whose wrapper is the same instance, and the blot also makes
        // its view visible.
        if (bitmapWrapper == blotBitmap)
        {
            blotView.setImageBitmap(bitmap);
            showBlot();
        }
        else if (bitmapWrapper == homeBitmap)
        {
            homeView.setImageBitmap(bitmap);
        }
        else if (bitmapWrapper == collectionBitmap)
        {
            collectionView.setImageBitmap(bitmap);
        }
        
        if (description.getStyle() == ElementStyle.JL)
        {
            if (bitmapWrapper == backgroundBitmap)
            {
                // With JL style, the background bitmap becomes the dialog content's background.
                ViewUtils.setBackgroundCompat(dialogContent, new BitmapDrawable(getContext().getResources(), bitmap));
            }
        }
        else
        {
            if (bitmapWrapper == closeBitmap)
            {
                closeView.setImageBitmap(bitmap);
            }
        }
        // This is checked after every successful bitmap, so Loaded is set on the callback that
        // completes the set, e.g. the fourth of blot, home, collection and background for JL, and
        // set again on any later callback.
        if (initialize())
        {
            setLoadContentState(Status.LoadState.Loaded);
        }
    }

    @Override
    public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable throwable)
    {
        if (bitmapWrapper == blotBitmap)
        {
            blotView.setImageResource(android.R.color.transparent);
            
            // An unloaded wrapper is reloaded at once, while any other failure leaves the view
            // transparent with no retry. The same rule holds for each wrapper below.
            if (throwable instanceof BitmapWrapper.BitmapUnloadedException)
            {
                blotBitmap.load();
            }
        }
        else if (bitmapWrapper == homeBitmap)
        {
            homeView.setImageResource(android.R.color.transparent);
            
            if (throwable instanceof BitmapWrapper.BitmapUnloadedException)
            {
                homeBitmap.load();
            }
        }
        else if (bitmapWrapper == collectionBitmap)
        {
            collectionView.setImageResource(android.R.color.transparent);
            
            if (throwable instanceof BitmapWrapper.BitmapUnloadedException)
            {
                collectionBitmap.load();
            }
        }
        
        if (description.getStyle() == ElementStyle.JL)
        {
            if (bitmapWrapper == backgroundBitmap)
            {
                // A failed background leaves the dialog content transparent.
                ViewUtils.setBackgroundCompat(dialogContent, new ColorDrawable(Color.TRANSPARENT));
                
                if (throwable instanceof BitmapWrapper.BitmapUnloadedException)
                {
                    backgroundBitmap.load();
                }
            }
        }
        else
        {
            if (bitmapWrapper == closeBitmap)
            {
                closeView.setImageResource(android.R.color.transparent);
                
                        if (throwable instanceof BitmapWrapper.BitmapUnloadedException)
                        {
                            closeBitmap.load();
                        }
                    }
                }
    }
    
    @Override
    public void setFactorScale(double factorScale)
    {
        super.setFactorScale(factorScale);
        
        // The blot keeps its bitmap's pixel size times the parent scale, e.g. 200 x 120 at scale
        // 0.5 gives 100 x 60. Before the blot loads, the params are left as they are.
        if (blotView != null && blotBitmap != null && blotBitmap.loaded())
        {
            blotView.getLayoutParams().width = (int) (blotBitmap.get().getWidth() * getParentScale());
            blotView.getLayoutParams().height = (int) (blotBitmap.get().getHeight() * getParentScale());
        }
    }
    
    public void showMenu()
    {
        // Needs the dialog created by the task posted in the constructor.
        menuDialog.show();
    }
    
    private boolean initialize()
    {
        // Only checks readiness and changes nothing: true when blot, home, collection and the
        // style's own extra wrapper have all loaded.
        boolean isReady = blotBitmap.loaded() && homeBitmap.loaded() && collectionBitmap.loaded();
        
        if (description.getStyle() == ElementStyle.JL)
        {
            isReady &= backgroundBitmap.loaded();
        }
        else
        {
            isReady &= closeBitmap.loaded();
        }
        
        return isReady;
    }
    
    private void performOpenAction()
    {
        // The collection button sends action -25 through the base class's performAction.
        performAction(new AveActionDescription(-25));
    }
    
    private void clearAnimationState()
    {
       performAction(new AveActionDescription(-24));
    }
}
