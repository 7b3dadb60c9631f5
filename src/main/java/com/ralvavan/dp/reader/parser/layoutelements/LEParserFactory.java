/*
 * Maps layout-element type names to parser classes and builds a parser for one type by reflection,
 * passing the document to its constructor. The static table is filled once when the class loads,
 * and createParser only reads it. A mapped type yields a fresh parser, or null when construction
 * fails. An unmapped type yields an UnknowLEParser instead, so null comes back only for mapped
 * types whose class can't be built.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.parser.layoutelements.specific.LEDefinitionParser;
import com.ralvavan.dp.reader.parser.layoutelements.specific.LEMenuParser;
import com.ralvavan.dp.reader.parser.layoutelements.specific.LEScrollParser;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Factory d'instanciation des parsers d'Element Graphiques du layout.
 * 
 */
public class LEParserFactory
{

    /**
     * Keys are tag names as they appear in the layout. Each value must be a LayoutElementParser
     * subclass with a public constructor taking an AVEDocument, or createParser returns null for
     * that key.
     */
    private static Map<String, Class<?>> TYPE_PARSERS = new HashMap<String, Class<?>>();

    static
    {
        TYPE_PARSERS.put("frame", LEFrameParser.class);
        TYPE_PARSERS.put("image", LEImageParser.class);
        TYPE_PARSERS.put("imageCollection", LEImageCollectionParser.class);
        TYPE_PARSERS.put("pdf", LEPDFParser.class);

        // action frame
        TYPE_PARSERS.put("actions", LEActionFrameParser.class);

        // Text
        TYPE_PARSERS.put("richText", LETextParser.class);
        // Two keys may share one parser class, as richText and label both do here.
        TYPE_PARSERS.put("label", LETextParser.class);
        TYPE_PARSERS.put("webView", LEWebViewParser.class);

        // textResizeable
        TYPE_PARSERS.put("textResizable", LETextResizableParser.class);
        TYPE_PARSERS.put("video", LEVideoParser.class);
        TYPE_PARSERS.put("audio", LESoundParser.class);
        TYPE_PARSERS.put("animatedImage", LEAnimatedImageParser.class);

        TYPE_PARSERS.put("subLayout", LESubLayoutParser.class);


        TYPE_PARSERS.put("motionComposer", LEMotionComposerParser.class);

        TYPE_PARSERS.put("physicsLight", LEPhysicsLightParser.class);

        TYPE_PARSERS.put("simpleMaze2", LEDragNDropParser.class);

        TYPE_PARSERS.put("mazePhysics", LEMazePhysicsParser.class);

        // interfaces LE'F
        TYPE_PARSERS.put("actionConcentrator", LEActionConsentratorParser.class);
        TYPE_PARSERS.put("multiTrigger", LETriggerParser.class);
        TYPE_PARSERS.put("draw", LEDrawParser.class);
        TYPE_PARSERS.put("colorPicker", LEColorPickerParser.class);
        TYPE_PARSERS.put("pageActions", LEPageActionsParser.class);
        TYPE_PARSERS.put("marker", LEMarkerParser.class);
        TYPE_PARSERS.put("toggleButton", LEToggleButtonParser.class);
        TYPE_PARSERS.put("map", LEMapParser.class);
        TYPE_PARSERS.put("imageComparator", LEImageComparatorParser.class);
        TYPE_PARSERS.put("karaoke", LEKaraokeParser.class);
        TYPE_PARSERS.put("pdfAudio", LEPDFAudioParser.class);

        TYPE_PARSERS.put("elementQuizz", LEElementQuizzParser.class);
        TYPE_PARSERS.put("quizz", LEQuizzParser.class);

        TYPE_PARSERS.put("slice", LESliceParser.class);

        // LE'N
        TYPE_PARSERS.put("hideAndSeek", LEHideAndSeekParser.class);
        TYPE_PARSERS.put("spotDifferences", LESpotDifferencesParser.class);
        TYPE_PARSERS.put("multipleDragDrop", LEMultipleDragDropParser.class);

        TYPE_PARSERS.put("menubayard", LEMenuParser.class);
        TYPE_PARSERS.put("scroll", LEScrollParser.class);

    	TYPE_PARSERS.put("definition", LEDefinitionParser.class);
    }

    /**
     * Création d'un Parser d'élément de layout.
     *
     * @param document Le document contenant l'élément graphique.
     * @param type L'identifiant du type d'élément graphique (ex: "label" pour un E-Label).
     * @return LayoutElementParser, ou null si sa création échoue
     */
    public static LayoutElementParser<? extends LayoutElementDescription> createParser(AVEDocument document, String type)
    {
        LayoutElementParser<? extends LayoutElementDescription> res = null;
        // The lookup is exact and case-sensitive. A null type finds no entry in the HashMap and
        // goes to the unknown-type branch.
        Class<?> parserClass = TYPE_PARSERS.get(type);
        if (parserClass != null)
        {
            try
            {
                Constructor<?> constructor;
                // getConstructor only finds public constructors, and a missing one throws
                // NoSuchMethodException. An exception thrown inside the constructor arrives
                // wrapped in InvocationTargetException, and a class that isn't a
                // LayoutElementParser fails the cast. The catch below handles all of these.
                constructor = parserClass.getConstructor(AVEDocument.class);
                res = (LayoutElementParser<?>) constructor.newInstance(document);
            }
            catch (Exception e)
            {
                // On any failure res stays null, and the error is logged with the type.
                e.printStackTrace();
                Log.e("LEParserFactory", "Can't create element for node : " + type);
            }
        }
        else
        {
            // Unmapped types get a parser instead of null, with only a warning logged.
            res = new UnknowLEParser(document);
            Log.w("LEParserFactory", "Can't recognise LE tag " + type + " defaulting to UnknowLEParser.");
        }
        return res;
    }
}
