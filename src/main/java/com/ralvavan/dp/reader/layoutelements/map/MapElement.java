/*
 * Shows a map inside a reader layout, choosing at construction between a Google map view, an
 * Amazon map view or a static fallback panel. The choice depends on granted permissions, Play
 * Services status, OpenGL ES 2 support and whether the Amazon map class can be loaded. The
 * constructor only builds views and flags. onLoad later creates and configures the map (or the
 * fallback), then on the UI thread fills the type popup and button images and marks the element
 * Loaded. The lifecycle callbacks forward to the map view only under useGoogleMaps, or
 * useAmazonMaps with fullScreen, which is exactly when a map view has been created.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription.PinColor;
import com.ralvavan.dp.reader.model.layoutelements.map.MapLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapLayoutDescription.MapType;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.ReaderEvents;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import es.rba.historianationalgeographic.android.R;

/**
 * The description type parameter supplies the start position, map type, allowed actions,
 * annotations and custom button images read throughout this class.
 */
public class MapElement extends LayoutElement<MapLayoutDescription>
{

    /**
     * Stays null in the fallback case and for Amazon outside full screen; the lifecycle callbacks
     * check the provider flags before touching it.
     */
    private MapDisplay mapView;
    /**
     * Built only by clearAnimationState in onLoad, and added to the element by onStartShow when no
     * live map is shown.
     */
    private FrameLayout fallbackView;

    private ImageView menuButton;
    /**
     * Its content is buttonsLayout; menuButton opens it, and each action button dismisses it after
     * acting.
     */
    private ArrowPopup typePopup;

    private Button geolocationButton;
    private Button goToOriginButton;
    private Button standardButton;
    private Button satelliteButton;
    private Button hybridButton;
    private Button terrainButton;
    private ImageView quitFullScreenButton;
    private ImageView fullScreenButton;
    private LinearLayout buttonsLayout;
    /**
     * Created during field initialization with this element as its owner, and handed to the reader
     * through getEventWellListener.
     */
    private MapEventWellListener eventWellListener = new MapEventWellListener(this);

    private MapOnCameraChangeListener cameraChangeListener;
    private MapOnMyLocationChangeListener myLocationChangeListener;

    /**
     * True when either coarse or fine location is granted; it gates the location controls, the
     * geolocation action and the location listener.
     */
    private boolean hasLocationPermission;
    /**
     * True only when both the package-specific maps permission and the GServices read permission
     * are granted.
     */
    private boolean hasMapsPermission;

    /**
     * At most one of the two provider flags ends up true, because the Amazon probe runs only when
     * Google was not chosen.
     */
    private boolean useGoogleMaps = false;
    private boolean useAmazonMaps = false;
    /**
     * Set through setFullScreenEnable; onLoad and the lifecycle callbacks branch on it.
     */
    private boolean fullScreen = false;

    /**
     * Field initializers run after super(context), so getContext is already usable here;
     * onConfigurationChanged refreshes the value.
     */
    private Point displaySize = DeviceUtils.getDisplaySize(getContext());
    private Bundle savedMapState;

    public MapElement(Context context)
    {
        super(context);

        initialize();
    }

    /**
     * Initialize layout
     */
    private void initialize()
    {
        // check permission to Access Maps
        String gmsPermission = getContext().getApplicationContext().getPackageName() + ".permission.MAPS_RECEIVE";
        // The maps permission name is built from the application's own package name, so it differs
        // per app.
        hasMapsPermission =  hasPermission(gmsPermission);
        // check permission to GoogleServicesFramework
        hasMapsPermission = hasMapsPermission && hasPermission("com.google.android.providers.gsf.permission.READ_GSERVICES");
        // Check fine and coarse permissions
        hasLocationPermission = hasPermission("android.permission.ACCESS_COARSE_LOCATION");
        // Either location permission on its own is enough.
        hasLocationPermission = hasLocationPermission || hasPermission("android.permission.ACCESS_FINE_LOCATION");

        // check if google maps can be used on device
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS)
        {
            // Google maps needs all three: Play Services reporting SUCCESS, OpenGL ES 2, and both
            // maps permissions. Failing any of them falls through to the Amazon probe.
            if (isOpenGlEs2Supported() && hasMapsPermission)
            {
                useGoogleMaps = true;
            }
            else
            {
                Log.d("LEMAP", "Open GL ES 2.0 was not found on device or _hasPermission == " + hasMapsPermission);
            }
        }
        else
        {
            Log.d("LEMAP", "Google Play Service is not available");
        }

        // if google maps can't be used on device, check if Amazon Maps could be used
        if (!useGoogleMaps)
        {
            try
            {
                // Throws when the Amazon maps class is not on the classpath; any exception leaves
                // useAmazonMaps false, which later selects the fallback panel.
                Class.forName("com.amazon.geo.maps.MapView");
                useAmazonMaps = true;
            }
            catch (Exception e)
            {
                Log.d("LEMAP", "Amazon Maps is not available");
            }
        }

        // Only the Google view is built at construction; the Amazon view is built later in
        // onLoad, and only for full screen.
        if (useGoogleMaps)
        {
            // The Google view exists from construction on, so onLoad can call onCreate on it
            // straight away.
            createGoogleMapView();
        }

        // Controls are built for every provider, including the fallback case, so later references
        // to the buttons and popup are never null.
        createControls();
        // The layout of this button depends on useAmazonMaps, which is already settled above.
        createFullScreenButton();
        // create button to quit full screen mode
        createQuitFullScreenButton();
    }

    private void createGoogleMapView()
    {
        // These starting coordinates and zoom are only initial; configureMap animates the camera
        // to the description's start position.
        mapView = new GoogleMapView(getContext(), 43.6, 3.8833, 10);
    }

    private void createAmazonMapView()
    {
        // The API key comes from string resources; onLoad calls this only in its Amazon
        // full-screen branch.
        mapView = new AmazonMapView(getContext(), getResources().getString(R.string.afdpreaderengine_lemap_amazon_map_api_key));
    }

    private void clearAnimationState()
    {
        // Builds the panel used when no live map is shown in this view: with Amazon available it
        // offers an entry into full screen, otherwise it shows an error image.
        fallbackView = new FrameLayout(getContext());
        fallbackView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        if (useAmazonMaps)
        {
            // The Amazon branch pairs a lighter grey background with a centered text and the
            // full-screen button in the bottom-right corner.
            fallbackView.setBackgroundColor(Color.rgb(203, 203, 203));

            TextView textView = new TextView(getContext());
            textView.setText(R.string.afdpreaderengine_lemap_text_view_full_screen);
            textView.setPadding(10, 10, 10, 10);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.BLACK);
            textView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));

            // Rebuilt here because useAmazonMaps is now known, giving the bottom-right layout.
            // loadFullScreenImage runs later in onLoad, so the image and click listener land
            // on this new instance.
            createFullScreenButton();
            fallbackView.addView(fullScreenButton);
            fallbackView.addView(textView);
        }
        else
        {
            // The no-map branch uses a darker grey background with a centered error image and no
            // button.
            fallbackView.setBackgroundColor(Color.rgb(176, 176, 176));

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_map_error);

            ImageView imageView = new ImageView(getContext());
            imageView.setImageBitmap(bitmap);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));

            fallbackView.addView(imageView);
        }
    }

    /**
     * Requires mapView to exist and, for Google, onCreate to have run; onLoad calls it right
     * after onCreate or after createAmazonMapView.
     */
    private void configureMap()
    {
        // Initialize Map
        mapView.init(getContext());

        // Location controls are switched on only when a location permission was granted.
        if (hasLocationPermission)
        {
            mapView.setControlsVisible(true, false);
        }

        // These are default settings; the calls after the camera animation replace them with the
        // description's scroll and zoom flags.
        mapView.setGestureOptions(true, false, false);
        mapView.setUiFlags(true, false, true, false);
        mapView.applyDescription(description.getMapType());

        // Enables the go-to-origin button only while the camera is away from the start position,
        // comparing both coordinates truncated to four decimals.
        cameraChangeListener = new MapOnCameraChangeListener()
        {

            @Override
            public void onCameraChange(MapCameraPosition position)
            {
                // Each coordinate is floored to four decimals before comparing. Example: camera
                // latitude 43.60009 gives floor(436000.9) = 436000, that is 43.6, which matches a
                // start latitude of 43.6, so the button stays disabled.
                if ((Math.floor(position.getLatitude() * 10000) / 10000.0) == Math.floor(description.getStartPosition().getLatLng().getLatitude() * 10000) / 10000.0
                        && (Math.floor(position.getLongitude() * 10000) / 10000.0) == Math.floor(description.getStartPosition().getLatLng().getLongitude() * 10000) / 10000.0)
                {
                    goToOriginButton.setEnabled(false);
                }
                else
                {
                    goToOriginButton.setEnabled(true);
                }
            }
        };
        mapView.setOnCameraChangeListener(cameraChangeListener);

        if (hasLocationPermission)
        {
            // Once the first location fix arrives, the geolocation button becomes enabled and
            // changes its text from the waiting text that refreshControls set.
            myLocationChangeListener = new MapOnMyLocationChangeListener()
            {

                @Override
                public void onMyLocationChange(Location location)
                {
                    geolocationButton.setEnabled(true);
                    geolocationButton.setText(R.string.afdpreaderengine_lemap_btn_geolocalitaion_ok);
                }
            };
            mapView.setOnMyLocationChangeListener(myLocationChangeListener);
        }

        // Moves the camera to the description's start position, the same point that the
        // go-to-origin button and the camera listener use.
        mapView.animateCameraTo(description.getStartPosition().getLatLng().getLatitude(), description.getStartPosition().getLatLng().getLongitude(), description.getStartPosition().getZoom());

        boolean scrollEnabled = description.isScrollEnabled();
        boolean zoomEnabled = description.isZoomEnabled();
        // The scroll flag goes in the first position of both calls and the zoom flag in the third,
        // replacing the defaults set earlier.
        mapView.setGestureOptions(scrollEnabled, false, false);
        mapView.setUiFlags(scrollEnabled, false, zoomEnabled, false);

        // Only annotations with isShowCallOut get a pin; the others are skipped.
        for (final MapAnnotationDescription annotation: description.getAnnotations())
        {
            if (annotation.isShowCallOut())
            {
                double latitude = annotation.getLatLng().getLatitude();
                double longitude = annotation.getLatLng().getLongitude();
                String title = annotation.getTitle();
                String subTitle = annotation.getSubTitle();
                PinColor color = annotation.getPinColor();

                // Only red, violet and green pins are placed; any other color adds no pin.
                switch (color)
                {
                    case RED:
                        mapView.addPin(latitude, longitude, title, subTitle, PinColor.RED);
                        break;
                    case VIOLET:
                        mapView.addPin(latitude, longitude, title, subTitle, PinColor.VIOLET);
                        break;
                    case GREEN:
                        mapView.addPin(latitude, longitude, title, subTitle, PinColor.GREEN);
                        break;
                }

            }

        }

    }

    /**
     * Create menu controls (popup and button to open it)
     */
    private void createControls()
    {
        menuButton = new ImageView(getContext());
        menuButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());

        // The popup width is taken from the display width at construction time.
        typePopup = new ArrowPopup(getContext(), displaySize.x);

        buttonsLayout = new LinearLayout(getContext());
        buttonsLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonsLayout.setWeightSum(1);

        typePopup.setContentView(buttonsLayout);
        menuButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                typePopup.show(menuButton);
            }
        });

        // Gravity 0 together with these margins puts the 50dp square menu button 3dp from the
        // top-left corner.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
        layoutParams.setMargins(DensityUtils.dpToPx(3), DensityUtils.dpToPx(3), 0, 0);

        layoutParams.width = DensityUtils.dpToPx(50);
        layoutParams.height = DensityUtils.dpToPx(50);
        menuButton.setLayoutParams(layoutParams);

        // The action buttons are created once and reused; refreshControls reconfigures them and
        // adds them to the popup again each time it runs.
        geolocationButton = new Button(getContext());

        goToOriginButton = new Button(getContext());

        standardButton = new Button(getContext());

        satelliteButton = new Button(getContext());

        hybridButton = new Button(getContext());

        terrainButton = new Button(getContext());
    }

    /**
     * Rebuilds the popup content from the description's actions. Called from onLoad's UI runnable
     * and from onConfigurationChanged; it empties buttonsLayout first, so repeated calls do not
     * duplicate buttons.
     */
    public void refreshControls()
    {
        // Clear previous controls (for orientation change mainly)
        buttonsLayout.removeAllViews();

        // Update menu button
        if (description.getMainButton() != null && description.getMainButton().getFileSource() != null)
        {
            Bitmap bitmap = BitmapFactory.decodeFile(description.getMainButton().getFileSource().getAbsolutePath());
            menuButton.setImageBitmap(bitmap);
        }

        // Max button width = Available width / number of actions
        int maxWidth = DensityUtils.dpToPx(300);
        // With no actions the cap stays at 300dp.
        if (description.getMapActions().size() > 0)
        {
            // Integer division happens before Math.round. Example: a display 1080 px wide with 4
            // actions gives a cap of 270 px per button.
            maxWidth = Math.round((displaySize.x / description.getMapActions().size()));
        }

        // Add control buttons
        if (description.getMapActions().contains(MapLayoutDescription.MapAction.GEOLOCALISATION) && this.hasLocationPermission)
        {
            // The button starts disabled, showing the waiting text, until the location listener in
            // configureMap receives a fix.
            geolocationButton.setEnabled(false);
            geolocationButton.setEllipsize(TextUtils.TruncateAt.END);
            geolocationButton.setText(R.string.afdpreaderengine_lemap_btn_geolocalisation_waiting);
            geolocationButton.setMaxWidth(maxWidth);
            geolocationButton.setSingleLine();
            geolocationButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    typePopup.dismiss();
                    mapView.reset();
                }
            });
            // Width 0 with weight 1 lets the layout share its width among the visible buttons by
            // weight.
            buttonsLayout.addView(geolocationButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }

        if (description.getMapActions().contains(MapLayoutDescription.MapAction.GO_TO_ORIGIN))
        {
            goToOriginButton.setText(R.string.afdpreaderengine_lemap_btn_go_to_origine);
            goToOriginButton.setMaxWidth(maxWidth);
            goToOriginButton.setEllipsize(TextUtils.TruncateAt.END);
            goToOriginButton.setSingleLine();
            goToOriginButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Centers on the same start position that configureMap animated to at load.
                    mapView.centerOn(description.getStartPosition().getLatLng().getLatitude(), description.getStartPosition().getLatLng().getLongitude(),
                            description.getStartPosition().getZoom());
                    typePopup.dismiss();
                }
            });
            buttonsLayout.addView(goToOriginButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }

        if (description.getMapActions().contains(MapLayoutDescription.MapAction.STANDARD))
        {
            standardButton.setText(R.string.afdpreaderengine_lemap_btn_maptype_standard);
            standardButton.setMaxWidth(maxWidth);
            standardButton.setEllipsize(TextUtils.TruncateAt.END);
            standardButton.setSingleLine();
            standardButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mapView.applyDescription(MapType.STANDARD);
                    typePopup.dismiss();
                }
            });
            buttonsLayout.addView(standardButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }

        if (description.getMapActions().contains(MapLayoutDescription.MapAction.SATELLITE))
        {
            satelliteButton.setText(R.string.afdpreaderengine_lemap_btn_maptype_satellite);
            satelliteButton.setMaxWidth(maxWidth);
            satelliteButton.setEllipsize(TextUtils.TruncateAt.END);
            satelliteButton.setSingleLine();
            satelliteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mapView.applyDescription(MapType.SATELLITE);
                    typePopup.dismiss();
                }
            });
            buttonsLayout.addView(satelliteButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }

        if (description.getMapActions().contains(MapLayoutDescription.MapAction.HYBRID))
        {
            hybridButton.setText(R.string.afdpreaderengine_lemap_btn_maptype_hybrid);
            hybridButton.setMaxWidth(maxWidth);
            hybridButton.setEllipsize(TextUtils.TruncateAt.END);
            hybridButton.setSingleLine();
            hybridButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mapView.applyDescription(MapType.HYBRID);
                    typePopup.dismiss();
                }
            });
            // With Amazon maps, hybrid is offered only when satellite is not. Example: actions
            // SATELLITE and HYBRID show only the satellite button.
            if (!useAmazonMaps
                    || (useAmazonMaps && !description.getMapActions().contains(MapLayoutDescription.MapAction.SATELLITE)))
            {
                buttonsLayout.addView(hybridButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            }
        }

        if (description.getMapActions().contains(MapLayoutDescription.MapAction.TERRAIN))
        {
            terrainButton.setText(R.string.afdpreaderengine_lemap_btn_maptype_terrain);
            terrainButton.setMaxWidth(maxWidth);
            terrainButton.setEllipsize(TextUtils.TruncateAt.END);
            terrainButton.setSingleLine();
            terrainButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mapView.applyDescription(MapType.TERRAIN);
                    typePopup.dismiss();
                }
            });
            // With Amazon maps, terrain is offered only when neither satellite nor hybrid is among
            // the actions.
            if (!useAmazonMaps
                    || (useAmazonMaps && !description.getMapActions().contains(MapLayoutDescription.MapAction.SATELLITE) && !description
                            .getMapActions().contains(MapLayoutDescription.MapAction.HYBRID)))
            {
                buttonsLayout.addView(terrainButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            }
        }

    }

    /**
     * With Amazon maps the button sits in the bottom-right corner of the fallback panel. Otherwise
     * it sits at the top left, 56dp down: the menu button spans 3dp to 53dp, so this leaves a 3dp
     * gap below it.
     */
    private void createFullScreenButton()
    {
        fullScreenButton = new ImageView(getContext());
        fullScreenButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());

        if (useAmazonMaps)
        {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils.dpToPx(50), DensityUtils.dpToPx(50),
                    Gravity.BOTTOM | Gravity.RIGHT);
            fullScreenButton.setLayoutParams(layoutParams);
        }
        else
        {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    0);

            layoutParams.width = DensityUtils.dpToPx(50);
            layoutParams.height = DensityUtils.dpToPx(50);

            layoutParams.setMargins(DensityUtils.dpToPx(3), DensityUtils.dpToPx(56), 0, 0);
            fullScreenButton.setLayoutParams(layoutParams);
        }

    }

    private void loadFullScreenImage()
    {
        Bitmap bitmap;

        // A custom top-button image is used only for non-Amazon maps and only when its file is
        // set; every other case falls back to the bundled drawable.
        if (!useAmazonMaps && description.getTopButton() != null && description.getTopButton().getFileSource() != null)
        {
            bitmap = BitmapFactory.decodeFile(description.getTopButton().getFileSource().getAbsolutePath());
        }
        else
        {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_map_fullscreen_btn);
        }

        fullScreenButton.setImageBitmap(bitmap);
        // The click listener is attached to whatever instance fullScreenButton holds when onLoad
        // runs, including the one rebuilt in clearAnimationState.
        fullScreenButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                launchFullscreen();
            }
        });
    }

    /**
     * Create full screen button to exit full screen
     */
    private void createQuitFullScreenButton()
    {
        quitFullScreenButton = new ImageView(getContext());
        quitFullScreenButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
        // Margins put this button 3dp from the left and 50dp from the top; only onStartShow in
        // full screen adds it.
        layoutParams.setMargins(DensityUtils.dpToPx(3), DensityUtils.dpToPx(50), 0, 0);

        layoutParams.width = DensityUtils.dpToPx(50);
        layoutParams.height = DensityUtils.dpToPx(50);
        quitFullScreenButton.setLayoutParams(layoutParams);
    }

    private void loadQuitFullScreenImage()
    {
        Bitmap bitmap;

        // Same choice as the full-screen image, but using the description's bottom button.
        if (!useAmazonMaps && description.getBottomButton() != null && description.getBottomButton().getFileSource() != null)
        {
            bitmap = BitmapFactory.decodeFile(description.getBottomButton().getFileSource().getAbsolutePath());
        }
        else
        {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_map_fullscreen_btn);
        }

        quitFullScreenButton.setImageBitmap(bitmap);
    }

    @Override
    public void onLoad()
    {
        // onLoad creates the map (or fallback) first, then fills the controls; fullScreen and, for
        // Google, savedMapState must already be set.
        if (useGoogleMaps)
        {
            // In full screen, the Google map is restored from the bundle given to setBundle and
            // configured on the calling thread.
            if (fullScreen)
            {
                //Prepare bundle
                mapView.onCreate(savedMapState);
                configureMap();
            }
            else
            {
                // In the embedded view, creation and configuration go through
                // SafeHandler.postAndWait.
                SafeHandler.getInstance().postAndWait(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        //Prepare bundle
                        Bundle bundle = ((Activity) getContext()).getIntent().getBundleExtra("GOOGLEMAPS");
                        // When the host Activity's intent has no GOOGLEMAPS bundle, a new one is
                        // stored there so later loads find it.
                        if (bundle == null)
                        {
                            bundle = new Bundle();
                            ((Activity) getContext()).getIntent().putExtra("GOOGLEMAPS", bundle);
                        }

                        mapView.onCreate(bundle);

                        configureMap();
                    }
                });
            }
        }
        else if (useAmazonMaps && fullScreen)
        {
            createAmazonMapView();
            configureMap();
        }
        else
        {
            clearAnimationState();
        }

        // Loaded is set last, after the controls and button images are in place.
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Refresh display
                refreshControls();
                loadFullScreenImage();
                loadQuitFullScreenImage();
                setLoadContentState(Status.LoadState.Loaded);
            }
        };
        // If on UI: run directly, else post on handler
        if (Looper.getMainLooper() == Looper.myLooper())
        {
            runnable.run();
        }
        else
        {
            post(runnable);
        }
    }

    @Override
    public void onPause()
    {

    }

    public void resume()
    {
        // The same guard as the other lifecycle callbacks: a map view exists only for Google, or
        // for Amazon in full screen.
        if (useGoogleMaps || (useAmazonMaps && fullScreen))
        {
            mapView.onResume();

            if (this.hasLocationPermission && !mapView.isReady())
            {
                mapView.setControlsVisible(true, false);
            }
        }
    }

    @Override
    public void pause()
    {
        super.pause();
        if (useGoogleMaps || (useAmazonMaps && fullScreen))
        {
            mapView.onPause();

            if (this.hasLocationPermission && mapView.isReady())
            {
                mapView.setControlsVisible(false, false);
            }
        }
    }

    @Override
    public void onStartShow()
    {
        // Fallback case: only the panel is added. Live map: the map, the menu button, and either
        // the quit button (full screen) or the full-screen button (embedded, which also resumes
        // the map).
        if (!useGoogleMaps && !(useAmazonMaps && fullScreen))
        {
            addView(fallbackView);
        }
        else
        {
            addView(mapView.getView());
            addView(menuButton);

            if (fullScreen)
            {
                addView(quitFullScreenButton);
            }
            else
            {
                addView(fullScreenButton);
                mapView.onResume();
            }

            if (this.hasLocationPermission && !mapView.isReady())
            {
                mapView.setControlsVisible(true, false);
            }
        }
    }

    @Override
    public void onStartHide()
    {
        if (useGoogleMaps || (useAmazonMaps && fullScreen))
        {
            mapView.onPause();

            if (this.hasLocationPermission && mapView.isReady())
            {
                mapView.setControlsVisible(false, false);
            }
        }
    }

    @Override
    public void onStop()
    {
        // Pauses the map and closes the popup, then removes every child so the next onStartShow
        // can add them again.
        if (useGoogleMaps || (useAmazonMaps && fullScreen))
        {
            mapView.onPause();

            typePopup.dismiss();
        }
        removeAllViews();
    }

    @Override
    public void onUnload()
    {
        // Destroys the map view; the element must be loaded again before the map is used.
        if (useGoogleMaps || (useAmazonMaps && fullScreen))
        {
            typePopup.dismiss();
            mapView.onDestroy();
        }

    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener()
    {
        return eventWellListener;
    }

    /**
     * Launch the map in full screen. Pass it the MapDescription as an extra
     */
    @Override
    public void launchFullscreen()
    {

        // Google passes the current camera position so the full-screen activity can start where
        // the embedded map is. Amazon passes only the description. Both use request code 6000.
        if (useGoogleMaps)
        {
            Intent mapIntent = new Intent(getContext(), LEMapFullScreenActivity.class);
            mapIntent.putExtra("ExtraDescription", description);
            mapIntent.putExtra("ExtraCameraPosition", mapView.getCameraPosition());

            ((Activity) getContext()).startActivityForResult(mapIntent, 6000);
            
        }
        else if (useAmazonMaps)
        {
            Intent mapIntent = new Intent(getContext(), LEMapFullScreenAmazonActivity.class);
            mapIntent.putExtra("ExtraDescription", description);

            ((Activity) getContext()).startActivityForResult(mapIntent, 6000);
        }

        // Event 1051 is dispatched only when the context is an AVEReaderContext.
        if (getContext() instanceof AVEReaderContext)
        {
            ReaderEvents.dispatchForElement((AVEReaderContext) getContext(), 1051, getLayoutElementDescription(),
                    new Object[]
                    {});
        }
        // Fade in the full screen activity
        ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
    }

    public void updateCameraAndType(double latitude, double longitude, float zoom, MapType type)
    {
        // Not guarded by the provider flags, so callers need a created map view.
        mapView.animateCameraTo(latitude, longitude, zoom);
        mapView.applyDescription(type);
    }

    public ImageView getQuitFullScreenButton()
    {
        return quitFullScreenButton;
    }

    public MapCameraPosition getCameraPosition()
    {
        // Needs a created map view; launchFullscreen uses it to pass the camera to the Google
        // full-screen activity.
        return mapView.getCameraPosition();
    }

    /**
     * Must be set before onLoad, which chooses the branch from it.
     */
    public void setFullScreenEnable(boolean _fullScreen)
    {
        this.fullScreen = _fullScreen;
    }

    /**
     * Used only by onLoad's Google full-screen branch.
     */
    public void setBundle(Bundle bundle)
    {
        this.savedMapState = bundle;
    }

    public void applyCameraPosition(MapCameraPosition cameraPosition)
    {
        // The map type is applied before the camera animation starts.
        mapView.applyDescription(cameraPosition.getDescription());
        mapView.animateCameraTo(cameraPosition.getLatitude(), cameraPosition.getLongitude(), cameraPosition.getZoomLevel());

    }

    /**
     * calls configurationChanges from layoutElement
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Updated before refreshControls so that button width caps follow the new display width.
        displaySize = DeviceUtils.getDisplaySize(getContext());
        // The fallback panel has no popup controls to rebuild.
        if (!useGoogleMaps && !(useAmazonMaps && fullScreen))
        {
            return;
        }
        // Both orientations run the same rebuild; any other orientation value leaves the controls
        // unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            removeView(menuButton);
            buttonsLayout.removeAllViews();
            refreshControls();
            addView(menuButton);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            buttonsLayout.removeAllViews();
            removeView(menuButton);
            refreshControls();
            addView(menuButton);
        }
    }

    /**
     * @return true if we are using google maps to display MapElement
     */
    public boolean isGoogleMapsAvailable()
    {
        return useGoogleMaps;
    }

    /**
     * @return true if we are using Amazon maps to display MapElement
     */
    public boolean isAmazonMapsAvailable()
    {
        return useAmazonMaps;
    }

    private boolean hasPermission(String permission)
    {
        // checkCallingOrSelfPermission grants when either the calling process or this app holds
        // the permission.
        return getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isOpenGlEs2Supported()
    {
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means version
        // 2.0.
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }
}
