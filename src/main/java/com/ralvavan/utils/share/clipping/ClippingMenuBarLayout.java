package com.ralvavan.utils.share.clipping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ColorFilter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralvavan.framework.R;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.share.DefaultShare;
import com.ralvavan.utils.share.IShare;
import com.ralvavan.utils.share.ShareServiceFactory;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * <p><b>Class</b> : ClippingMenuBarLayout<br/>
 * Default implementation used for the menubar in clipping selection mode.<br/>
 */
public class ClippingMenuBarLayout extends LinearLayout {

    /**
     * <p><b>Interface</b> : OnShareButtonListener<br/>
     * Interface that let an user get notify of a share.
     */
    public static interface OnShareButtonListener {

        /**
         * Method to get the picture to take into account when a ShareButton is pressed.<br/>
         *
         * @param shareButtonType : the pressed {@link com.ralvavan.utils.share.clipping.ClippingMenuBarLayout.DefaultButtonType}.
         * @return the picture.
         */
        File onTakePicture(DefaultButtonType shareButtonType);

        /**
         * Method to get the body of the share.<br/>
         *
         * @param shareButtonType : the pressed {@link com.ralvavan.utils.share.clipping.ClippingMenuBarLayout.DefaultButtonType}.
         * @return the body of the share.
         */
        String getShareBody(DefaultButtonType shareButtonType);

        /**
         * Method to get the subject of the share.<br/>
         *
         * @param shareButtonType : the pressed {@link com.ralvavan.utils.share.clipping.ClippingMenuBarLayout.DefaultButtonType}.
         * @return the subject of the share.
         */
        String getShareSubject(DefaultButtonType shareButtonType);

        /**
         * Method to get the URL shared.<br/>
         *
         * @param shareButtonType : the pressed {@link com.ralvavan.utils.share.clipping.ClippingMenuBarLayout.DefaultButtonType}.
         * @return the shared URL.
         */
        String getShareURL(DefaultButtonType shareButtonType);

    }

    /**
     * <p><b>Class</b> : DefaultButtonType<br/>
     * Enum offering default type of button available.
     */
    public enum DefaultButtonType {
        TYPE_SHARE_FACEBOOK,
        TYPE_SHARE_TWITTER,
        TYPE_SHARE_MAIL,
        TYPE_SAVE_FILE,
        TYPE_SHARE_ALL,
        ;

        /**
         * Method to get the default ressources linked to a ShareType.<br/>
         *
         * @param shareType : the type of button.
         * @return the ressource id.
         */
        public static int getDefaultIconeRessource(DefaultButtonType shareType) {
            // -1 is the "no icon" value. ShareButton treats a -1 icon id as "use this default".
            // Every constant has a case, so -1 comes back only if a constant is added without one.
            int ressourceType = -1;
            switch (shareType) {
                case TYPE_SAVE_FILE:
                    ressourceType = R.drawable.afau_clipping_save_button;
                    break;
                case TYPE_SHARE_FACEBOOK:
                    ressourceType = R.drawable.afau_clipping_share_facebook_button;
                    break;
                case TYPE_SHARE_TWITTER:
                    ressourceType = R.drawable.afau_clipping_share_twitter_button;
                    break;
                case TYPE_SHARE_MAIL:
                    ressourceType = R.drawable.afau_clipping_share_mail_button;
                    break;
                case TYPE_SHARE_ALL:
                    ressourceType = R.drawable.ic_share_white_24dp;
                    break;
                default:
                    break;
            }
            return ressourceType;
        }
    }

    /**
     * <p><b>Class</b> : ShareButton<br/>
     * Default class implementation for a ShareButton<br/>
     */
    class ShareButton extends ImageView {

        DefaultButtonType _service;
        OnShareButtonListener _listener;

        IShare _share;

        /**
         * Create a ShareButton with a specified icon ressource id and a type of button.<br/>
         *
         * @param context      activity context.
         * @param ressourceId  the id of ressource.
         * @param shareButtonType the type specified.
         */
        public ShareButton(Context context, int ressourceId, DefaultButtonType shareButtonType, OnShareButtonListener onShareButtonListener) {
            super(context);

            // The addView overloads without an icon pass -1 here, so each type falls back to its
            // default drawable.
            if (ressourceId == -1) {
                ressourceId = DefaultButtonType.getDefaultIconeRessource(shareButtonType);
            }

            // Define OnShareButtonListener listener.
            _listener = onShareButtonListener;

            _service = shareButtonType;

            setImageResource(ressourceId);

            // initializeIShare casts getContext() to Activity, so this button must be created with
            // an Activity context.
            initializeIShare(shareButtonType);

            setLayoutParams(createLayoutParams());

            // A click disables the button, builds and handles the clipping off the UI thread, then
            // posts the re-enable back. Without a listener a click does nothing.
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (_listener != null) {

                        // Disabled the button to prevents the clipping to be saved or sent twice.
                        setEnabled(false);

                        // We need to generate the clipping in a background thread, so no lag displayed to the user.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // This and the getShare* calls below run on the worker thread, not
                                // the UI thread. Listener implementations must not touch views
                                // directly.
                                File file = _listener.onTakePicture(_service);

                                // In case the button send the clipping via a share service we need to launch the share.
                                if (DefaultButtonType.TYPE_SAVE_FILE != _service && _share != null) {
                                    Uri shareURI = Uri.fromFile(file);
                                    String body = _listener.getShareBody(_service);
                                    String subject = _listener.getShareSubject(_service);
                                    String url = _listener.getShareURL(_service);

                                    // The share is started from the worker thread.
                                    _share.post(body, subject, url, shareURI, null);
                                }
                                // In case the button saved the clipping we need to notify the user.
                                else if (DefaultButtonType.TYPE_SAVE_FILE == _service) {
                                    // The toast is posted to the view's UI thread because this
                                    // code runs on the worker thread.
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getContext(), R.string.afau_clipping_saved, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                // The clipping has been handled, so we can enable the button again.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setEnabled(true);
                                    }
                                });
                            }
                        }).start();
                    }
                }
            });
        }

        /**
         * Method to create LayoutParams.<br/>
         *
         * @return the new LayoutParams.
         */
        protected LinearLayout.LayoutParams createLayoutParams() {
            // Wrap-content size with 15dp left and right margins gives 30dp between adjacent
            // buttons.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llp.setMargins(DensityUtils.dpToPx(15), 0, DensityUtils.dpToPx(15), 0);
            return llp;
        }

        /**
         * Method to initialize components and services linked to the type of button.<br/>
         *
         * @param shareButtonType : the type of button.
         */
        protected void initializeIShare(DefaultButtonType shareButtonType) {


            // The default Share service is DefaultShare which can load multiples Share Services.
            _share = new DefaultShare((Activity) getContext());

            // TYPE_SHARE_ALL takes the default branch and keeps a DefaultShare with no extra
            // service.
            switch (shareButtonType) {
                case TYPE_SAVE_FILE:
                    // We don't use any IShare service to save the clipping.
                    _share = null;
                    break;
                case TYPE_SHARE_FACEBOOK:
                    ((DefaultShare) _share).addShareService(ShareServiceFactory.ShareServiceEnum.FACEBOOK);
                    break;
                case TYPE_SHARE_TWITTER:
                    ((DefaultShare) _share).addShareService(ShareServiceFactory.ShareServiceEnum.TWITTER);
                    break;
                case TYPE_SHARE_MAIL:
                    ((DefaultShare) _share).addShareService(ShareServiceFactory.ShareServiceEnum.GMAIL);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This is a resource id, as View.setTag(int, Object) requires. The tag holds the string key
     * that ClippingMenuBarLayout records for each child.
     */
    public final static int SHAREVIEW_TAG_KEY = R.id.afau_clipping_menubar_element_tag;

    public OnShareButtonListener _shareButtonsListener;
    public ColorFilter _colorFilter;

    /**
     * This list parallels the children: entry i is the key of child i. Every add and remove
     * override keeps the two in step.
     */
    List<String> _viewKeys = new LinkedList<>();

    /**
     * Constructor.
     * @param context : the activity context.
     * @param onShareListener : listener let the user of this class get notified of a share.
     */
    public ClippingMenuBarLayout(Context context, OnShareButtonListener onShareListener) {
        this(context);

        _shareButtonsListener = onShareListener;
    }

    public ClippingMenuBarLayout(Context context) {
        super(context);
    }

    public ClippingMenuBarLayout(Context context, AttributeSet set) {
        super(context, set);
    }

    @SuppressLint("NewApi")
    public ClippingMenuBarLayout(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup's addView(View) and addView(View, int) overloads end up here, so the key
        // always comes from the child's tag.
        String viewKey = (String) child.getTag(SHAREVIEW_TAG_KEY);
        addView(child, index, params, viewKey);
    }

    public void addView(View child, int index, ViewGroup.LayoutParams params, String viewKey) {
        // The child is added before its key is recorded. If super throws, _viewKeys is left
        // unchanged.
        super.addView(child, index, params);

        if (viewKey == null){
            // When there is no tag, the key is the index text followed by the id. For example,
            // index 2 and id 7 give "27", and index -1 with no id (-1) gives "-1-1".
            viewKey = "" + index + child.getId();
        }

        // Keep the keys in the same order as the children.
        if (index < 0 || index > _viewKeys.size()) {
            _viewKeys.add(viewKey);
        } else {
            _viewKeys.add(index, viewKey);
        }
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);

        // remove(int) drops the key by position, not by value.
        _viewKeys.remove(index);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();

        _viewKeys.clear();
    }

    @Override
    public void removeView(View view) {
        // The index is read before super removes the view. Afterwards indexOfChild would no longer
        // find it.
        _viewKeys.remove(indexOfChild(view));
        super.removeView(view);
    }

    @Override
    public void removeViews(int start, int count) {
        // The key is always removed at start because each removal shifts the following keys down.
        // The loop stops at the current child count. Example: with 4 children, start=1 and count=5
        // removes two keys at index 1, which were originally at indices 1 and 2, then stops at
        // i=4.
        for (int i = start; i >= 0 && i < start + count && i < getChildCount(); i++) {
            _viewKeys.remove(start);
        }
        super.removeViews(start, count);
    }

    @Override
    public void removeAllViewsInLayout() {
        super.removeAllViewsInLayout();

        _viewKeys.clear();
    }

    @Override
    public void removeViewInLayout(View view) {
        _viewKeys.remove(indexOfChild(view));
        super.removeViewInLayout(view);
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        // Same shifting removal as removeViews. It runs before super so getChildCount still counts
        // the views being removed.
        for (int i = start; i >= 0 && i < start + count && i < getChildCount(); i++) {
            _viewKeys.remove(start);
        }
        super.removeViewsInLayout(start, count);
    }

    public void removeView(ClippingMenuBarLayout.DefaultButtonType shareViewType) {
        // Buttons created from a type are keyed by name(). If several have the same type, only the
        // first one is removed. An absent type does nothing.
        if (_viewKeys.contains(shareViewType.name())) {
            removeViewAt(_viewKeys.indexOf(shareViewType.name()));
        }
    }

    public void removeViewByKey(String shareViewKey) {
        // Only the first child with this key is removed. An unknown key does nothing.
        if (_viewKeys.contains(shareViewKey)) {
            removeViewAt(_viewKeys.indexOf(shareViewKey));
        }
    }

    /**
     * Method to add a default for a specified type.<br/>
     *
     * @param buttonType : the type.
     */
    public void addView(DefaultButtonType buttonType) {
        addView(buttonType, -1);
    }

    /**
     * Method to add a view at a specified position.<br/>
     *
     * @param buttonType : the type of button.
     * @param position   : the position.
     */
    public void addViewAtPosition(DefaultButtonType buttonType, int position) {
        // -1 means the type's default icon. position is a child index, and -1 appends.
        addView(buttonType, -1, position);
    }

    /**
     * Method to add a view with a specific ressource id.<br/>
     *
     * @param buttonType : the type of button.
     * @param iconeResId : hte ressources id of the icon.
     */
    public void addView(DefaultButtonType buttonType, int iconeResId) {
        // The bar's listener and color filter are read now. Changing them later does not affect
        // buttons already added.
        ShareButton button = new ShareButton(getContext(), iconeResId, buttonType, _shareButtonsListener);
        // The tag must be set before addView, because the overridden addView reads it as the key.
        button.setTag(SHAREVIEW_TAG_KEY, buttonType.name());
        button.setColorFilter(_colorFilter);
        addView(button);
    }

    /**
     * Method to add a view with a specific ressource id at a
     * specified position.<br/>
     *
     * @param buttonType : the type of button.
     * @param iconeResId : the ressources id of the icon.
     * @param position   : the position.
     */
    public void addView(DefaultButtonType buttonType, int iconeResId, int position) {
        ShareButton button = new ShareButton(getContext(), iconeResId, buttonType, _shareButtonsListener);
        button.setTag(SHAREVIEW_TAG_KEY, buttonType.name());
        button.setColorFilter(_colorFilter);
        // This goes through addView(View, int), so a position of -1 appends.
        addView(button, position);
    }

    /**
     * Method to add a view with a specific OnShareButtonListener.<br/>
     *
     * @param buttonType : the type of button.
     * @param listener : the listener.
     */
    public void addView(DefaultButtonType buttonType, OnShareButtonListener listener) {
        addView(buttonType, -1, listener);
    }

    /**
     * Method to add a view with a specific OnShareButtonListener at a
     * specified position.<br/>
     *
     * @param buttonType : the type of button.
     * @param position   : the position.
     * @param listener   : the listener.
     */
    public void addViewAtPosition(DefaultButtonType buttonType, int position, OnShareButtonListener listener) {
        addView(buttonType, -1, position, listener);
    }

    /**
     * Method to add a view with a specific ressource id and a OnShareButtonListener.<br/>
     *
     * @param buttonType : the type of button.
     * @param iconeResId : the ressources id of the icon.
     * @param listener   : the listener.
     */
    public void addView(DefaultButtonType buttonType, int iconeResId, OnShareButtonListener listener) {
        // This button uses the given listener instead of the bar's.
        ShareButton button = new ShareButton(getContext(), iconeResId, buttonType, listener);
        button.setTag(SHAREVIEW_TAG_KEY, buttonType.name());
        button.setColorFilter(_colorFilter);
        addView(button);
    }

    /**
     * Method to add a view with a specific ressource id and a OnShareButtonListener at a
     * specified position.<br/>
     *
     * @param buttonType : the type of button.
     * @param iconeResId : the ressources id of the icon.
     * @param position   : the position.
     * @param listener   : the listener.
     */
    public void addView(DefaultButtonType buttonType, int iconeResId, int position, OnShareButtonListener listener) {
        ShareButton button = new ShareButton(getContext(), iconeResId, buttonType, listener);
        button.setTag(SHAREVIEW_TAG_KEY, buttonType.name());
        button.setColorFilter(_colorFilter);
        addView(button, position);
    }

    /**
     * Method to add a view identified by the given key.
     *
     * @param val        : the view to be added.
     * @param buttonType : the key of the view.
     */
    public void addView(View val, String buttonType) {
        // The tag is set first so that buttonType becomes this view's key in _viewKeys.
        val.setTag(SHAREVIEW_TAG_KEY, buttonType);
        addView(val);
    }

    //--------------------------------------------------
    //
    //  GETTERS - SETTERS
    //
    //--------------------------------------------------

    public OnShareButtonListener getShareButtonsListener() {
        return _shareButtonsListener;
    }

    public void setShareButtonsListener(OnShareButtonListener onShareListener) {
        // Only buttons added after this call use the new listener.
        this._shareButtonsListener = onShareListener;
    }

    public ColorFilter getColorFilter() {
        return _colorFilter;
    }

    public void setColorFilter(ColorFilter mColorFilter) {
        // This only stores the filter on the bar. It is applied to buttons when they are created.
        this._colorFilter = mColorFilter;
    }

    //--------------------------------------------------
    //
    //  STATIC CREATE METHODS.
    //
    //--------------------------------------------------

    /**
     * Method to create a complete set of default bar.<br/>
     *
     * @param context          : the activity context
     * @param colorFilter      : a ColorFilter object.
     * @param onShareListener  : a listener.
     * @return an instance of ClippingMenuBarLayout initialized.
     */
    public static ClippingMenuBarLayout createDefaultMenuBar(@NonNull Context context, @Nullable ColorFilter colorFilter, @Nullable OnShareButtonListener onShareListener) {

        // The filter and listener are set before any button is added, because each button copies
        // them when it is created.
        ClippingMenuBarLayout barLayout = new ClippingMenuBarLayout(context);
        barLayout.setColorFilter(colorFilter);
        barLayout.setShareButtonsListener(onShareListener);

        // Add View the new ClippingMenuBarLayout.
        barLayout.addView(DefaultButtonType.TYPE_SAVE_FILE);
        // The buttons appear in call order: save, mail, Facebook, Twitter, share-all.
        barLayout.addView(DefaultButtonType.TYPE_SHARE_MAIL);
        barLayout.addView(DefaultButtonType.TYPE_SHARE_FACEBOOK);
        barLayout.addView(DefaultButtonType.TYPE_SHARE_TWITTER);
        barLayout.addView(DefaultButtonType.TYPE_SHARE_ALL);

        return barLayout;
    }

    /**
     * Method to create a complete set of default bar.<br/>
     *
     * @param context          : the activity context
     * @param onShareListener  : a listener.
     * @return an instance of ClippingMenuBarLayout initialized.
     */
    public static ClippingMenuBarLayout createDefaultMenuBar(@NonNull Context context, @Nullable OnShareButtonListener onShareListener) {

        return createDefaultMenuBar(context, null, onShareListener);
    }

}
