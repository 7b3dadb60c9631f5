/*
 * Feeds short XML snippets to individual layout element parsers through parse and checks the
 * description each one builds. Every parser is constructed with one AVEDocument rooted at ROOT,
 * and relative file paths in the XML are expected to resolve as ROOT, the file separator, then the
 * path. Each test reads the result only after parse returns, since the parser is the SAX handler
 * that fills it.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.ActionResolver;
import com.ralvavan.dp.reader.model.layoutelements.ButtonDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.dp.reader.model.layoutelements.LayoutPage;
import com.ralvavan.dp.reader.model.layoutelements.PageListDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Layout element parsers: an element of the issue document, read from a small XML snippet, gives
 * its description with the values the element code reads.
 *
 * Held back as .java.pending: the parsers are out of the build until AVEDocument.getCurrentPage()
 * (and the other members named in the part report) and AveActionParser, PathAnimationParser,
 * ActionListMapParser compile. Rename to .java then.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutElementParsersTest {

    /**
     * Issue folder of the document; the expected absolute paths are built from it.
     */
    private static final String ROOT = "/issues/sample";

    private final AVEDocument document = new AVEDocument(ROOT);

    /**
     * Each parser is passed as the SAX handler; the parser is namespace aware, and a new factory
     * is made on each call.
     */
    public static void parse(LayoutElementParser<?> parser, String xml) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new InputSource(new StringReader(xml)), parser);
    }

    @Test
    public void offlineMotionComposerUrlIsResolvedUnderTheIssueFolder() throws Exception {
        LEMotionComposerParser parser = new LEMotionComposerParser(document);
        // online=0 marks the url as a file inside the issue folder.
        parse(parser, "<motionComposer id=\"mc\" x=\"0\" y=\"0\" width=\"100\" height=\"50\" online=\"0\""
                + " canScroll=\"1\"><url>m/a.html</url>"
                + "<richText><span class=\"t\">Hi</span></richText></motionComposer>");

        ActionResolver description = parser.getMotionComposerDescription();
        FileSource source = description.getFileSource();
        assertEquals(Constants.FileSourceType.File, source.getType());
        // m/a.html becomes ROOT, separator, m/a.html, while the relative path stays as written.
        assertEquals(ROOT + File.separator + "m/a.html", source.getAbsolutePath());
        assertEquals("m/a.html", source.getRelativePath());
        assertTrue(description.isClickable());
        // no background colour: alpha 0 counts as transparent
        assertTrue(description.isSelectable());
    }

    @Test
    public void onlineMotionComposerKeepsTheUrlAsIs() throws Exception {
        LEMotionComposerParser parser = new LEMotionComposerParser(document);
        // online=1 keeps the url exactly as given and types the source as URL.
        parse(parser, "<motionComposer id=\"mc\" online=\"1\" backgroundColor=\"#FF00FF00\">"
                + "<url>http://localhost/a.html</url></motionComposer>");

        FileSource source = parser.getMotionComposerDescription().getFileSource();
        assertEquals(Constants.FileSourceType.URL, source.getType());
        assertEquals("http://localhost/a.html", source.getAbsolutePath());
    }

    @Test
    public void toggleButtonTakesItsExclusionChannelAndStickiness() throws Exception {
        LEToggleButtonParser parser = new LEToggleButtonParser(document);
        parse(parser, "<toggleButton id=\"b\" x=\"1\" y=\"2\" width=\"3\" height=\"4\">"
                + "<selectedState selected=\"1\" exclusionChannel=\"7\"/></toggleButton>");

        // createDescription builds the description from what was parsed; exclusionChannel 7 comes
        // back as the z-index and selected=1 as sticky.
        ButtonDescription description = (ButtonDescription) parser.createDescription();
        assertEquals(7, description.getZIndex());
        assertTrue(description.isSticky());
    }

    @Test
    public void subLayoutCollectsItsPagesWithTheirKind() throws Exception {
        LESubLayoutParser parser = new LESubLayoutParser(document);
        // The sub layout sets scrollDirection 3 and userInteractionEnabled 0; only the second page
        // has a scrollDirection of its own.
        parse(parser, "<subLayout id=\"s\" scrollDirection=\"3\" userInteractionEnabled=\"0\">"
                + "<page width=\"200\" height=\"100\"/><page width=\"200\" height=\"100\" scrollDirection=\"1\"/>"
                + "</subLayout>");

        PageListDescription description = parser.getSubLayout();
        assertEquals(2, description.getPages().size());
        // A page without its own scrollDirection takes the sub layout's value 3 as its kind; the
        // second page keeps its own 1.
        assertEquals(3, ((LayoutPage) description.getPages().get(0)).getKind());
        assertEquals(1, ((LayoutPage) description.getPages().get(1)).getKind());
        assertEquals(200f, description.getPages().get(0).getSize().width, 0f);
        // userInteractionEnabled=0 leaves the description not visible.
        assertFalse(description.isVisible());
    }

    @Test
    public void drawBrushTipIsResolvedUnderTheIssueFolder() throws Exception {
        LEDrawParser parser = new LEDrawParser(document);
        // The brush tip comes from a fileSource nested inside brush, and brushSize gives the brush
        // size.
        parse(parser, "<drawElement id=\"d\"><draw defaultTool=\"2\"><color>#FF0000</color>"
                + "<brush brushSize=\"12\"><fileSource path=\"tip.png\"/></brush></draw></drawElement>");

        LEDrawDescription description = parser.getDescription();
        assertEquals(ROOT + File.separator + "tip.png",
                description.getBrushSettings().getTip().getAbsolutePath());
        assertEquals(12, description.getBrushSettings().getSize());
    }
}
