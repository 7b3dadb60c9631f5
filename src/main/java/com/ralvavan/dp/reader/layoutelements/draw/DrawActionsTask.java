/*
 * Turns the XML of one AveGenAction into a list holding at most one DrawActionDescription.
 * loadList runs a SAX parse with ActionXmlHandler, which maps the action name to a DrawCommand,
 * copies command-specific actionData attributes into the description, and hands elements nested in
 * a brush element to a BrushParser. The list is empty when no known action name is found or
 * parsing throws. doInBackground just returns loadList.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.Color;

import com.ralvavan.dp.reader.layoutelements.ListLoadTask;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.draw.DrawActionDescription;
import com.ralvavan.dp.reader.model.actions.draw.DrawActionDescription.DrawCommand;
import com.ralvavan.dp.reader.parser.layoutelements.LEDrawParser.BrushParser;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Task to load Draw actions.
 */
public class DrawActionsTask extends ListLoadTask
{
   // view
   private DrawLayoutElement drawView;

   public DrawActionsTask(DrawLayoutElement drawView, AveGenAction action)
   {
      super(action);
      this.drawView = drawView;
   }

   @Override
   public List<DrawActionDescription> loadList()
   {
      List<DrawActionDescription> actions = new ArrayList<DrawActionDescription>();

      try
      {
         SAXParserFactory spf = SAXParserFactory.newInstance();
         // The handler matches on localName, which a parser without namespace awareness may leave
         // empty.
         spf.setNamespaceAware(true);
         try
         {
            // Turns off external general and parameter entity resolution; a parser that rejects
            // either feature keeps its defaults and parsing goes on.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         } catch (Exception ignored)
         {
            // feature not supported by this parser
         }
         SAXParser sp = spf.newSAXParser();
         ActionXmlHandler xmlHandler = new ActionXmlHandler();
         sp.parse(IOUtils.toInputStream(((AveGenAction)_data).getXml()), xmlHandler);

         // parse brush
         DrawActionDescription action_description = xmlHandler.getAction();
         // An unknown or absent action name leaves the command null, and that description is
         // dropped.
         if (action_description != null && action_description.getCommand() != null)
         {
            actions.add(action_description);
         }
      } catch (Exception ex)
      {
         // Any parse error, including a missing name attribute on an action element, ends here and
         // yields the empty list.
         ex.printStackTrace();
      }

      return actions;
   }

   class ActionXmlHandler extends DefaultHandler
   {
      private DrawActionDescription action;
      private BrushParser brushHandler = null;

      public ActionXmlHandler()
      {
         action = new DrawActionDescription();
      }

      @Override
      public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
      {
         super.startElement(uri, localName, qName, atts);

         // Delegation is checked first, so inside a brush element, action and actionData tags go
         // to the BrushParser.
         if (brushHandler != null)
         {
            brushHandler.startElement(uri, localName, qName, atts);
         } else if (localName.equals("action"))
         {
            // Names are compared exactly; changeColor and changeColorAction both give
            // CHANGE_COLOR.
            if (atts.getValue("name").equals("changeBrushAction"))
               action.setCommand(DrawCommand.CHANGE_BRUSH);
            else if (atts.getValue("name").equals("changeColor"))
               action.setCommand(DrawCommand.CHANGE_COLOR);
            else if (atts.getValue("name").equals("changeColorAction"))
               action.setCommand(DrawCommand.CHANGE_COLOR);
            else if (atts.getValue("name").equals("eraserAction"))
               action.setCommand(DrawCommand.ERASER);
            else if (atts.getValue("name").equals("fillAction"))
               action.setCommand(DrawCommand.FILL);
            else if (atts.getValue("name").equals("nextModelAction"))
               action.setCommand(DrawCommand.NEXT);
            else if (atts.getValue("name").equals("previousModelAction"))
               action.setCommand(DrawCommand.PREVIOUS);
            else if (atts.getValue("name").equals("snapshot"))
               action.setCommand(DrawCommand.SNAPSHOT);
            else if (atts.getValue("name").equals("resetCurrentDraw"))
               action.setCommand(DrawCommand.RESET);
            else if (atts.getValue("name").equals("resetAll"))
               action.setCommand(DrawCommand.RESET_ALL);
            else if (atts.getValue("name").equals("modelAtIndexAction"))
               action.setCommand(DrawCommand.CHOOSE_OVERLAY);
         }
         // snapshot
         else if (localName.equals("actionData") && action.getCommand() == DrawCommand.SNAPSHOT)
         {
            // actionData is read only after an action element has set the command; for SNAPSHOT
            // the alertTitle and alertMessage values are stored through setColor and setBrush.
            action.setColor(atts.getValue("alertTitle"));
            action.setBrush(atts.getValue("alertMessage"));
         }
         // changeModel
         else if (localName.equals("actionData") && action.getCommand() == DrawCommand.CHOOSE_OVERLAY)
         {
            // The index goes into the stroke width; a non-numeric value throws
            // NumberFormatException, caught in loadList.
            action.setStrokeWidth(Integer.parseInt(atts.getValue("index")));
         }
         // changeColor
         else if (localName.equals("actionData") && action.getCommand() == DrawCommand.CHANGE_COLOR)
         {
            // The color is parsed with black as the fallback and stored through setOpacity.
            action.setOpacity(Constants.parseColor(atts.getValue("color"), Color.BLACK));
         }
         // Brush
         else if (localName.equals("brush"))
         {
            // The brush element's own attributes go to the constructor; only its children are
            // forwarded afterwards.
            brushHandler = new BrushParser(drawView.getLayoutElementDescription(), atts);
         }
      }

      @Override
      public void endElement(String uri, String localName, String qName) throws SAXException
      {
         super.endElement(uri, localName, qName);
         if (localName.equals("brush"))
         {
            // Closing brush stores the parsed brush as the tool and ends delegation.
            action.setTool(brushHandler.getBrush());
            brushHandler = null;
         } else if (brushHandler != null)
         {
            brushHandler.endElement(uri, localName, qName);
         }
      }

      public DrawActionDescription getAction()
      {
         return action;
      }
   }

   @Override
   public Object doInBackground()
   {
      return loadList();
   }
}
