/*
 * Wraps an LEMenu as a child of this sub-layout and gives it its own StyledElementDescription,
 * which copies the page and visibility and always uses ElementStyle.JL. An anonymous subclass of
 * the menu resizes the menu's frame to the blot image once the blot is shown. Lifecycle, layout,
 * scale, parent and action-listener calls are forwarded to the menu after the base class handles
 * them. The menu's gesture listener is registered with EventWellLayout in onStartHide and removed
 * in onPause.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.specific.ElementStyle;
import com.ralvavan.dp.reader.model.layoutelements.styled.StyledElementDescription;

public class LEMenuContainer extends SubLayoutElement
{
    private LEMenu menuElement;

    public LEMenuContainer(Context context)
    {
        super(context);
    }
    
    @Override
    public void setLayoutElementDescription(final LayoutElementDescription description)
    {
        super.setLayoutElementDescription(description);
        
        final Page page = description.getPage();
        
        // Always JL, so the menu takes the background-bitmap path and has no close image.
        final StyledElementDescription styleDescription = new StyledElementDescription();
        styleDescription.setPage(page);
        styleDescription.setVisible(description.isVisible());
        styleDescription.setStyle(ElementStyle.JL);
        
        menuElement = new LEMenu(getContext())
        {
            // Overriding the package-private showBlot works because both classes share a package.
            @Override
            void showBlot()
            {   
                super.showBlot();
                
                // Size the menu element to the blot image, relative to the page size
                Bitmap blot = getBlotBitmap();
                Constants.Size pageSize = description.getPage().getSize();
                
                // The frame sits at the page origin, with its width and height taken as the blot's
                // pixel size divided by the page size.
                double widthRatio = blot.getWidth() / pageSize.width;
                double heightRatio = blot.getHeight() / pageSize.height;
                
                Constants.Rect rect = new Constants.Rect(0.0, 0.0, widthRatio, heightRatio);
                styleDescription.setAbsoluteFrame(rect, page.getSize());
                
                // Re-lays out this container, and through its override the menu too.
                updateLayout();
            }
        };
        
        menuElement.setLayoutElementDescription(styleDescription);
        menuElement.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.addView(menuElement);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // If the menu has been detached, it is attached again before measuring, so it is always
        // measured as a child.
        if (menuElement.getParent() == null)
        {
            addView(menuElement);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    public void onStartShow()
    {
        super.onStartShow();
        menuElement.startLoading();
    }
    
    @Override
    public void onStartHide()
    {
        super.onStartHide();
        menuElement.finishShowing();
        // Registering here and removing in onPause bounds the span in which taps reach the menu's
        // listener.
        EventWellLayout.getInstance(getContext()).addEventWell(menuElement.getEventWellListener());
    }
    
    @Override
    public void onLoad()
    {
        super.onLoad();
        menuElement.finishLoading();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        menuElement.pause();
        EventWellLayout.getInstance(getContext()).removeEventWell(menuElement.getEventWellListener());
    }
    
    @Override
    public void onUnload()
    {
        super.onUnload();
        menuElement.unload();
    }
    
    @Override
    public void updateLayout()
    {
        super.updateLayout();
        menuElement.updateLayout();
    }
    
    @Override
    public void applyLayoutParams()
    {
        super.applyLayoutParams();
        menuElement.applyLayoutParams();
    }
    
    @Override
    public void setFactorScale(double factorScale)
    {
        super.setFactorScale(factorScale);
        menuElement.setFactorScale(factorScale);
    }
    
    @Override
    public void setLayoutContainerParent(LayoutContainer layoutContainerParent)
    {
        super.setLayoutContainerParent(layoutContainerParent);
        menuElement.setLayoutContainerParent(layoutContainerParent);
    }
    
    @Override
    public void setOnActionListener(AveActionListener onActionListener)
    {
        // Gives the menu the same action listener as this container.
        super.setOnActionListener(onActionListener);
        menuElement.setOnActionListener(onActionListener);
    }
}
