/*
 * Maps each description class to a creator that builds the matching view, then builds a
 * LayoutElement for a given description. The static map is filled once, either on class load or on
 * the first call after clearFactories, and each creator receives only the Context.
 * createLayoutElement looks up the creator by the description's exact class. It falls back to
 * EmptyLayoutElement for descriptions that are not interactive or not registered, then hands the
 * description to whichever element it built. When a creator throws, it returns null, which
 * FullscreenLEActivity answers by finishing.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.actionsequence.ActionSequenceElement;
import com.ralvavan.dp.reader.layoutelements.draw.BitmapLayoutElement;
import com.ralvavan.dp.reader.layoutelements.draw.DrawLayoutElement;
import com.ralvavan.dp.reader.layoutelements.sound.SoundLayoutElement;
import com.ralvavan.dp.reader.layoutelements.frame.FrameShapeElement;
import com.ralvavan.dp.reader.layoutelements.gallery.GalleryLayoutElement;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionLayoutElement;
import com.ralvavan.dp.reader.layoutelements.karaoke.KaraokeLayoutElement;
import com.ralvavan.dp.reader.layoutelements.karaoke.KaraokeLayoutElement2;
import com.ralvavan.dp.reader.layoutelements.map.MapElement;
import com.ralvavan.dp.reader.layoutelements.button.MarkupElement;
import com.ralvavan.dp.reader.layoutelements.drag.MatchingLayoutElement;
import com.ralvavan.dp.reader.layoutelements.ordered.OrderedLayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.PdfMediaElement;
import com.ralvavan.dp.reader.layoutelements.pdf.PdfPagePreviewView;
import com.ralvavan.dp.reader.layoutelements.quizz.QuizElement;
import com.ralvavan.dp.reader.layoutelements.quizz.QuizzLayoutElement;
import com.ralvavan.dp.reader.layoutelements.htmltext.HtmlTextElement;
import com.ralvavan.dp.reader.layoutelements.concentrator.ActionConcentrator;
import com.ralvavan.dp.reader.layoutelements.animated.AnimatedElement;
import com.ralvavan.dp.reader.layoutelements.action.ClickableElement;
import com.ralvavan.dp.reader.layoutelements.action.RenderedElement;
import com.ralvavan.dp.reader.layoutelements.slice.SliceLayoutElement;
import com.ralvavan.dp.reader.layoutelements.specific.LEDefinition;
import com.ralvavan.dp.reader.layoutelements.specific.LEMenu;
import com.ralvavan.dp.reader.layoutelements.specific.LEMenuContainer;
import com.ralvavan.dp.reader.layoutelements.spotdifferences.SpotDifferencesElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.layoutelements.physics.TiltPhysicsLayoutElement;
import com.ralvavan.dp.reader.layoutelements.translation.TextLayoutElement;
import com.ralvavan.dp.reader.layoutelements.trigger.TriggerValueLayoutElement;
import com.ralvavan.dp.reader.layoutelements.video.VideoLayoutElement;
import com.ralvavan.dp.reader.layoutelements.actions.WebActionElement;
import com.ralvavan.dp.reader.layoutelements.webview.TextResizableWebView;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewLayoutElement;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.ActionContainerDescription;
import com.ralvavan.dp.reader.model.layoutelements.ActionListElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.ActionResolver;
import com.ralvavan.dp.reader.model.layoutelements.ActionSelector;
import com.ralvavan.dp.reader.model.layoutelements.ActivityElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.BoxLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.ButtonDescription;
import com.ralvavan.dp.reader.model.layoutelements.DefaultElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.DragAndDropDescription;
import com.ralvavan.dp.reader.model.layoutelements.DropZoneDescription;
import com.ralvavan.dp.reader.model.layoutelements.FileElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.ImageLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;
import com.ralvavan.dp.reader.model.layoutelements.LinkLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.MediaLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.MediaPairLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.PageListDescription;
import com.ralvavan.dp.reader.model.layoutelements.ParagraphLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.PdfLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.PolygonLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.ReferenceElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.SequenceLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.ShapeLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.SlideshowLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.StyledTextLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.ToggleStateDescription;
import com.ralvavan.dp.reader.model.layoutelements.TextElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.TriggerDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.styled.ComponentElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.styled.ImageElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.styled.StyledElementDescription;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory that produces LayoutElements appropriate to the LEDs passed to its createLayoutElement method.
 */
public class LayoutElementFactory {

	/**
	 * Map associating a LE description with a layout element factory.<br/><br/>
	 * 
	 */
	private static Map<Class<? extends LayoutElementDescription>, LayoutElementCreator> factories;

	static {
		// Fills the map when the class is first loaded, so the first createLayoutElement call
		// finds it ready.
		initFactories();
	}
	
	/**
	 * To call if needed to (re)create all factories (for example after calling clearFactories()).
	 */
	public static void initFactories() {
		// The null check makes repeated calls do nothing: an existing map is kept as is, and
		// entries are rebuilt only after clearFactories has dropped the map.
		if (factories == null) {
			
			// Keys are Class objects matched by identity, so only the exact registered class
			// matches; a subclass of a registered description finds no entry.
			factories = new HashMap<Class<? extends LayoutElementDescription>, LayoutElementCreator>();
			
			// Keys named like ParagraphLayoutElement here come from the model package and are
			// descriptions, not views; this one produces the frame package's FrameShapeElement.
			factories.put(ParagraphLayoutElement.class, new LayoutElementCreator() {
				// Each creator builds the view from the context alone; createLayoutElement
				// attaches the description afterwards.
				@Override
				public LayoutElement<?> create(Context ctx) {
					// A new instance on every call, so no two descriptions share one element.
					return new FrameShapeElement(ctx);
				}
			});
			
			/**
			 * Image layout element
			 */
			factories.put(LEImageDescription.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context ctx) {
					return new LEImage(ctx);
				}
			});
			
			/**
			 * Images collection layout element
			 */
			factories.put(SlideshowLayoutElement.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context ctx) {
					return new ImagesCollectionLayoutElement(ctx);
				}
			});
			
			/**
			 * PDF layout element
			 */
			factories.put(LEPDFDescription.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context ctx) {
					return new PdfMediaElement(ctx);
				}
			});
			
			// ShapeLayoutElement yields ClickableElement from the action package; the frame shape
			// element is reached only through ParagraphLayoutElement above.
			factories.put(ShapeLayoutElement.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new ClickableElement(paramContext);
				}
			});
			
			// The description BoxLayoutElement is shown by the webview package's
			// WebViewLayoutElement, while DefaultElementDescription below uses
			// TextResizableWebView from the same package.
			factories.put(BoxLayoutElement.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new WebViewLayoutElement(paramContext);
				}
			});
			
			factories.put(DefaultElementDescription.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new TextResizableWebView(paramContext);
				}
			});

			// ActionResolver descriptions are shown by WebActionElement from the actions package.
			factories.put(ActionResolver.class, new LayoutElementCreator() {

				@Override
				public LayoutElement<?> create(Context context) {
					return new WebActionElement(context);
				}
			});

			factories.put(ReferenceElementDescription.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new HtmlTextElement(paramContext);
				}
			});
			// ImageLayoutElement here is the imported model description type; the view it produces
			// is VideoLayoutElement.
			factories.put(ImageLayoutElement.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new VideoLayoutElement(paramContext);
				}
			});
			factories.put(FileElementDescription.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new SoundLayoutElement(paramContext);
				}
			});
			factories.put(SequenceLayoutElement.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new AnimatedElement(paramContext);
				}
			});
			// PageListDescription yields a SubLayoutElement from the sublayout package.
			factories.put(PageListDescription.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new SubLayoutElement(paramContext);
				}
			});
			// Two karaoke descriptions map to two views: LEKaraokeDescription to
			// KaraokeLayoutElement2, and the model KaraokeLayoutElement below to the karaoke
			// package's KaraokeLayoutElement.
			factories.put(LEKaraokeDescription.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new KaraokeLayoutElement2(paramContext);
				}
			});
			// Fully qualified because the simple name KaraokeLayoutElement already refers to the
			// imported karaoke view class.
			factories.put(com.ralvavan.dp.reader.model.layoutelements.KaraokeLayoutElement.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new KaraokeLayoutElement(paramContext);
				}
			});
			factories.put(ActionListElementDescription.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new OrderedLayoutElement(paramContext);
				}
			});
			factories.put(ButtonDescription.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new MarkupElement(paramContext);
				}
			});
			factories.put(MapLayoutDescription.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new MapElement(paramContext);
				}
			});
			factories.put(MediaPairLayoutElement.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new GalleryLayoutElement(paramContext);
				}
			});
			// DropZoneDescription yields the physics package's TiltPhysicsLayoutElement, while
			// DragAndDropDescription further down yields MatchingLayoutElement from the drag
			// package.
			factories.put(DropZoneDescription.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new TiltPhysicsLayoutElement(paramContext);
				}
			});
			// ActionSelector yields ActionConcentrator, and ActionContainerDescription further
			// down yields RenderedElement from the action package.
			factories.put(ActionSelector.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new ActionConcentrator(paramContext);
				}
			});
			factories.put(ToggleStateDescription.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new TriggerValueLayoutElement(paramContext);
				}
			});
			// PdfLayoutElement yields a page preview view, whereas LEPDFDescription above yields
			// PdfMediaElement; both classes come from the pdf package.
			factories.put(PdfLayoutElement.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new PdfPagePreviewView(paramContext);
				}
			});
			// MediaLayoutElement and LEDrawDescription both map into the draw package, to
			// BitmapLayoutElement and DrawLayoutElement respectively.
			factories.put(MediaLayoutElement.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new BitmapLayoutElement(paramContext);
				}
			});
			factories.put(LEDrawDescription.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new DrawLayoutElement(paramContext);
				}
			});
			factories.put(ActionContainerDescription.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new RenderedElement(paramContext);
				}
			});
			// StyledTextLayoutElement and ActivityElementDescription map to the two quizz package
			// views, QuizElement and QuizzLayoutElement.
			factories.put(StyledTextLayoutElement.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new QuizElement(paramContext);
				}
			});
			factories.put(ActivityElementDescription.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new QuizzLayoutElement(paramContext);
				}
			});
			factories.put(DragAndDropDescription.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new MatchingLayoutElement(paramContext);
				}
			});
			// These three entries are registered only on API level 14 and above; on older devices
			// LESliceDescription, LinkLayoutElement and TextElementDescription find no creator and
			// so become EmptyLayoutElement instances.
			if (Build.VERSION.SDK_INT >= 14) {
				factories.put(LESliceDescription.class, new LayoutElementCreator() {
					
					@Override
					public LayoutElement<?> create(Context paramContext) {
						return new SliceLayoutElement(paramContext);
					}
				});
				factories.put(LinkLayoutElement.class, new LayoutElementCreator() {
					
					@Override
					public LayoutElement<?> create(Context paramContext) {
						return new ActionSequenceElement(paramContext);
					}
				});
				factories.put(TextElementDescription.class, new LayoutElementCreator() {
					
					@Override
					public LayoutElement<?> create(Context paramContext) {
						return new SpotDifferencesElement(paramContext);
					}
				});
			}
			// The specific package's menu, menu container and definition views are keyed by
			// description classes from the model's styled subpackage.
			factories.put(StyledElementDescription.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new LEMenu(paramContext);
				}
			});
			factories.put(ComponentElementDescription.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new LEMenuContainer(paramContext);
				}
			});
			factories.put(ImageElementDescription.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new LEDefinition(paramContext);
				}
			});
			factories.put(TriggerDescription.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					return new TextLayoutElement(paramContext);
				}
			});
			factories.put(PolygonLayoutElement.class, new LayoutElementCreator() {
				
				@Override
				public LayoutElement<?> create(Context paramContext) {
					// Fully qualified because the simple name PolygonLayoutElement refers to the
					// imported model description used as the key.
					return new com.ralvavan.dp.reader.layoutelements.translation.PolygonLayoutElement(paramContext);
				}
			});
		}
	}

	/**
	 * Creates a LE instance according to its LED.
	 * 
	 * @param ledLEDescription the LED corresponding to the layout element to create
	 * @param context the context of the LE to create
	 * @return an instance of LayoutElement
	 */
	public static LayoutElement<?extends LayoutElementDescription>	createLayoutElement(LayoutElementDescription ledLEDescription, Context context) {

		// Init the factories
		initFactories();
		
		/*
		 * Fetch the factory (Creator) for the given class
		 */
		LayoutElementCreator layoutElementCreator;
		// Only interactive descriptions are looked up; one that reports false becomes an
		// EmptyLayoutElement even when its class is registered. A null description throws
		// NullPointerException here, before any fallback.
		if (ledLEDescription.isInteractive()) {
			// Exact-class lookup: a subclass of a registered description, or any unregistered
			// class, gives null and falls through to the empty element.
			layoutElementCreator = factories.get(ledLEDescription.getClass());
		}else{
			layoutElementCreator = null;
		}
		
		LayoutElement<?> currentLayoutElement;
				
		// For example, an interactive LEImageDescription gets a new LEImage, while the same
		// description with isInteractive() false, or a subclass of it, gets an EmptyLayoutElement.
		if (layoutElementCreator != null) {
			try {
				currentLayoutElement = layoutElementCreator.create(context);
			} catch (Exception e) {
				// A creator that throws makes the whole call return null rather than an empty
				// element, so callers must check for null; FullscreenLEActivity finishes in that
				// case.
				Log.e("LayoutElementFactory", "Can't create element for class : " + ledLEDescription.getClass().getName());
				e.printStackTrace();
				return null;
			}
		} else {
			// Fallback for non-interactive or unregistered descriptions: an invisible element with
			// zero load time that marks itself loaded when shown.
			currentLayoutElement = new EmptyLayoutElement(context);
		}

		// Runs for created and fallback elements alike, so every returned element carries its
		// description; exceptions thrown here are not caught and reach the caller.
		currentLayoutElement.setLayoutElementDescription(ledLEDescription);
		
		return currentLayoutElement;
	}
	
	/**
	 * Sets the factories map to null, forcing a re-init.
	 */
	public static void clearFactories(){
		// After this, the next initFactories or createLayoutElement call builds a fresh map,
		// repeating the API-level check.
		if(factories != null){
			factories.clear();
			factories = null;
		}
	}
	
	
}
