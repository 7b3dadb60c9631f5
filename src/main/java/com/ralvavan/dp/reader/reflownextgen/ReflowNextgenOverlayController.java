/*
 * Drives the reflow overlay. createView reads the reader services from the context, picks one
 * search source for articles and one for locations, registers as a position listener and inflates
 * the overlay view. Each location change turns the attachments of the current locations into
 * article DTOs for the overlay. Tapping an article moves the host to that article's first matching
 * location and closes the sheet. Theme and inset changes are forwarded to the overlay view, and
 * destroy must follow createView because it uses the host set there.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.overlay.OverlayView;
import com.ralvavan.dp.reader.reflownextgen.dto.ReflowArticleDTO;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.AttachmentApi;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.PositionSource;
import com.ralvavan.dp.reader.sdk.SearchApi;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReflowNextgenOverlayController implements OverlayView.ViewFactory, ReflowArticleDTO.ClickListener, PositionSource.PositionListener {
    private ReflowNextgenOverlayView overlayView = null;
    private PositionSource overlayHost;
    private SearchApi dataService;
    private SearchApi.SearchInfo articleSource;
    private SearchApi.SearchInfo locationSource;
    private AttachmentApi locationProvider;
    private UserInterfaceService uiService;

    @NonNull
    @Override
    public View createView(AVEReaderContext context, ViewGroup parent) {
        // The listener is registered before the other services are read, so callbacks may arrive
        // early; they are ignored until both sources are set.
        overlayHost = (PositionSource) context.getService(0);
        overlayHost.addListener(this);
        locationProvider = (AttachmentApi) context.getService(3);
        dataService = (SearchApi) context.getService(1);
        uiService = (UserInterfaceService) context.getService(9);

        // When several search infos match, whichever the map yields first is taken; with none, the
        // field stays null and onLocationsChanged does nothing.
        Map<String, SearchApi.SearchInfo> searchInfos = dataService.searchByTypes(new int[]{0});
        if (!searchInfos.isEmpty()) {
            this.articleSource = searchInfos.values().iterator().next();
        }

        searchInfos = dataService.searchByTypes(new int[]{2});
        if (!searchInfos.isEmpty()) {
            this.locationSource = searchInfos.values().iterator().next();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        overlayView = (ReflowNextgenOverlayView) inflater.inflate(R.layout.afdpreader_reflow_nextgen_overlay_layout,parent,false);
        return overlayView;
    }

    @Override
    public void destroy() {
        overlayHost.removeListener(this);
    }

    @Override
    public void onLocationsChanged(@NonNull List<Location> locations,  boolean fromAutoLinkage) {
        if (articleSource == null || locationSource == null) {
            return;
        }
        Map<Location, List<AttachmentApi.AttachmentInfo>> articlesByLocation = locationProvider.getAttachmentsFor(locations, locationSource.getName());
        // With no attachments the overlay is given an empty article list.
        if (articlesByLocation == null || articlesByLocation.isEmpty()) {
            overlayView.setArticles(new ArrayList<ReflowArticleDTO>());
            return;
        }
        // DTOs that are equal under ReflowArticleDTO's equals and hashCode are shown once, and the
        // set's order is not that of the locations.
        Set<ReflowArticleDTO> articlesByUniqueLocation = new HashSet<ReflowArticleDTO>();
        for (List<AttachmentApi.AttachmentInfo> articlesInfos : articlesByLocation.values()) {
            for (AttachmentApi.AttachmentInfo attachmentInfo : articlesInfos) {
                ReflowArticleDTO reflowArticle = new ReflowArticleDTO();
                reflowArticle.setDescription(attachmentInfo);
                // Each DTO gets the theme current at this moment and this controller as click
                // listener, which routes taps back to onClick.
                reflowArticle.setTheme(uiService.getCurrentTheme());
                reflowArticle.setClickListener(this);
                articlesByUniqueLocation.add(reflowArticle);
            }
        }

        overlayView.setArticles(new ArrayList<>(articlesByUniqueLocation));
    }

    @Override
    public void onClick(ReflowArticleDTO articleDTO, Point touchPoint) {
        // Looks up, in the location source, the locations that match the tapped attachment's
        // location.
        List<Location> locations = dataService.findLocations(locationSource.getName(), articleDTO.getDescription().getLocation());
        if (locations.isEmpty()) {
            overlayView.hideOverlay();
            return;
        }
        // Only the first match is used; the touch point, already in screen coordinates, comes from
        // the cell view.
        Location location = locations.get(0);
        overlayHost.setLocation(location, true, touchPoint);
        overlayView.hideOverlay();
    }

    @Override
    public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {
        theme.applyTo(overlayView);
    }

    @Override
    public void onInsetsChanged(Rect insets) {
        overlayView.updateLayoutMargins(insets);
    }
}
