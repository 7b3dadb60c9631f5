/*
 * Builds a MapLayoutDescription from the SAX events of a map element. startElement fills the
 * description with the map type and flags, the start position, three buttons, map actions and
 * annotations. The in* flags record which enclosing element a later fileSource belongs to, and
 * endElement clears the button flags. Map-specific handling runs only while the inherited
 * actionParser is null. The branches cast the inherited description field directly, so it must
 * already hold a MapLayoutDescription when events arrive.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapLatLng;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapImageButtonDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapStartPosition;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser of the map layout elements
 */
public class LEMapParser extends LayoutElementParser {

    /**
     * Set when map starts and cleared by the first fileSource after it, so only that first
     * fileSource becomes the map's own file source. endElement never resets this flag.
     */
    boolean inMap = false;
    /**
     * True between the imageButton start and end tags. A fileSource seen while it is set goes to
     * the main button, unless inMap is still true.
     */
    boolean inImageButton = false;
    boolean inFullScreenButton = false;
    boolean inQuitFullScreenButton = false;

    @Override
    public LayoutElementDescription createDescription() {
        return getMapDescription();
    }

    public LEMapParser(AVEDocument aveDocument) {
        super(aveDocument);
    }

    /**
     * Creates the description lazily on the first call and stamps it with the document's current
     * page. Later calls return the same instance.
     */
    public MapLayoutDescription getMapDescription() {
        if (description == null) {
            description = new MapLayoutDescription();
            ((MapLayoutDescription) description).setPage(document.getCurrentPage());
        }

        return (MapLayoutDescription) description;
    }

    @Override
    public boolean isDelegating() {
        return false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // While the inherited actionParser is non-null, super.startElement has already handled the
        // event, so the map branches are skipped.
        if (actionParser == null) {
            if (localName.contentEquals("map")) {
                inMap = true;
                // Each optional attribute is applied only when present, so an absent one leaves
                // the description's existing value.
                if (null != attributes.getValue("mapType")) {
                    ((MapLayoutDescription) description).setMapType(MapLayoutDescription.MapType.fromValue(Constants.parseInt(attributes.getValue("mapType"))));
                }
                if (null != attributes.getValue("panEnabled")) {
                    ((MapLayoutDescription) description).setZoomEnabled(Constants.parseBoolean(attributes.getValue("panEnabled")));
                }
                if (null != attributes.getValue("showUserLocation")) {
                    ((MapLayoutDescription) description).setRotateEnabled(Constants.parseBoolean(attributes.getValue("showUserLocation")));
                }
                if (null != attributes.getValue("zoomEnabled")) {
                    ((MapLayoutDescription) description).setScrollEnabled(Constants.parseBoolean(attributes.getValue("zoomEnabled")));
                }
            } else if (localName.contentEquals("startPosition")) {

                // Unlike the map flags, these attributes are read without a presence check, so
                // absent values go straight to Constants.parse*. A later startPosition replaces an
                // earlier one.
                MapLatLng latLng = new MapLatLng();
                latLng.setLatitude(Constants.parseFloat(attributes.getValue("latitude")));
                latLng.setLongitude(Constants.parseFloat(attributes.getValue("longitude")));

                MapStartPosition mapStartPosition = new MapStartPosition();
                mapStartPosition.setLatLng(latLng);
                mapStartPosition.setLatitudinalMeters(Constants.parseFloat(attributes.getValue("latitudinalMeters")));
                mapStartPosition.setLongitudinalMeters(Constants.parseFloat(attributes.getValue("longitudinalMeters")));
                mapStartPosition.setZoom(Constants.parseInt(attributes.getValue("zoom")));

                ((MapLayoutDescription) description).setStartPosition(mapStartPosition);
            } else if (localName.contentEquals("imageButton")) {
                inImageButton = true;
                // The new button is registered through setElementType. A fileSource inside
                // imageButton later targets getMainButton().
                MapImageButtonDescription mainButton = new MapImageButtonDescription();
                ((MapLayoutDescription) description).setElementType(mainButton);
            } else if (localName.contentEquals("item")) {
                ((MapLayoutDescription) description).addMapAction(MapLayoutDescription.MapAction
                        .fromValue(Constants.parseInt(attributes.getValue("mapItem"))));
            } else if (localName.contentEquals("imageButtonFullScreen")) {
                inFullScreenButton = true;
                MapImageButtonDescription topButton = new MapImageButtonDescription();
                ((MapLayoutDescription) description).setTopButton(topButton);
            } else if (localName.contentEquals("imageButtonQuitFullScreen")) {
                inQuitFullScreenButton = true;
                MapImageButtonDescription quitFullScreenButton = new MapImageButtonDescription();
                ((MapLayoutDescription) description).setBottomButton(quitFullScreenButton);
            } else if (localName.contentEquals("annotation")) {

                // Each annotation element appends a new entry, so repeated annotations are all
                // kept, in document order.
                MapLatLng latLng = new MapLatLng();
                latLng.setLatitude(Constants.parseFloat(attributes.getValue("latitude")));
                latLng.setLongitude(Constants.parseFloat(attributes.getValue("longitude")));

                MapAnnotationDescription annotation = new MapAnnotationDescription();
                annotation.setLatLng(latLng);

                annotation.setPinColor(MapAnnotationDescription.PinColor
                        .fromValue(Constants.parseInt(attributes.getValue("pinColor"))));
                annotation.setTitle(attributes.getValue("title"));
                annotation.setSubTitle(attributes.getValue("subtitle"));
                annotation.setShowCallOut(Constants.parseBoolean(attributes.getValue("showCallOut")));

                ((MapLayoutDescription) description).getAnnotations().add(annotation);
            } else if (localName.contentEquals("fileSource")) {
                // The flags are tested in a fixed order: map, then the main, full-screen and quit
                // buttons, and only the first match receives the file source. For example, if an
                // imageButton's fileSource comes before the map's own fileSource, inMap is still
                // true, so the map gets that file source.
                if (inMap) {
                    ((MapLayoutDescription) description).setFileSource(createFileSource(attributes));
                    inMap = false;
                } else if (inImageButton) {
                    ((MapLayoutDescription) description).getMainButton().setFileSource(createFileSource(attributes));
                } else if (inFullScreenButton) {
                    ((MapLayoutDescription) description).getTopButton().setFileSource(createFileSource(attributes));
                } else if (inQuitFullScreenButton) {
                    ((MapLayoutDescription) description).getBottomButton().setFileSource(createFileSource(attributes));
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Uses the same actionParser guard as startElement, so end tags that belong to a nested
        // action parser leave the flags alone.
        if (actionParser == null) {
            // Only the button flags are reset on their end tags. inMap is cleared by the first
            // fileSource instead, and the map branch does nothing.
            if (localName.contentEquals("imageButton")) {
                inImageButton = false;
            } else if (localName.contentEquals("imageButtonFullScreen")) {
                inFullScreenButton = false;
            } else if (localName.contentEquals("imageButtonQuitFullScreen")) {
                inQuitFullScreenButton = false;
            } else if (localName.contentEquals("map")) {

            }
        }
    }
}
