/*
 * Finds a document's reflow items (content items whose title names the reflow HTML reader type)
 * and the first fixed-layout item, builds the issue file, template folder and engine paths from
 * the first reflow item, and loads article titles from the issue JSON file. Each onReflow callback
 * stores the container, section and touch point, computes highlight rects and, when reflow is
 * enabled and the gesture is not a double tap, has the ReflowManager's popup placed and animated.
 * Scene ids are mapped to article ids through the fixed-layout item's scene location map. That id,
 * the paths and the share value are sent as extras to ReflowWebViewActivity.
 */
package com.ralvavan.dp.reader.reflow;

import android.content.Intent;
import android.text.Html;
import android.util.Log;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.ReflowSettings;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.ReflowListener;
import com.ralvavan.dp.reader.readingmotion.navigator.INavigator;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartNavigator;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.JSONUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReflowController implements ReflowListener {
	private AVEDocument document;
	private ReaderView engine;
	private ReflowHighlightManager reflowLayout;
	private ReflowManager reflowManager;
	private Constants.Point2 displayState;
	private LayoutContainer layoutContainer;
	private ReadingMotion currentSection;
	
	/** a flag indicating if reflow is active **/
	private boolean reflowEnabled;
	
	/** the reflow items inside the issue **/
	private List<PageMetadata> reflowItems;
	
	/** the first content item flagged as fixed layout **/
	private PageMetadata reflowItem;
	private List<PageMetadata> contentItems;
	
	private int engineType;
	
	private HashMap<String, String> articleTitles;

	private String targetId;
	private String sceneId;
	
	/** the path of the issue file **/
	private String issueFilePath;
	
	/** the path of the issue folder **/
	private String issueFolderPath;
	
	private String templateFolderPath;
	private String enginePath;
	private String customShare;
	
	private INavigationManager navigationManager;
	
	public ReflowController(ReaderView engine, List<PageMetadata> contentItems, AVEDocument doc, ReflowManager reflowManager,String customShare) {
		this.engine = engine;
		this.contentItems = contentItems;
		this.document = doc;
		
		this.issueFolderPath = doc.getDocumentPath();
		this.reflowLayout = new ReflowHighlightManager();
		this.reflowManager = reflowManager;
		
		// The resolve calls below read reflowItems and issueFolderPath, so both must be set before
		// them. findFirstReadyItem reads only contentItems.
		this.reflowItems = filterReflowItems();
		this.reflowItem = findFirstReadyItem();
		
		this.customShare = customShare;
		
		resolveIssueFilePath();
		resolveTemplateFolderPath();
		resolveEnginePath();
		
		if(reflowItems.size() > 0) {
			// engineType stays 0 when there are no reflow items.
			engineType = reflowItems.get(0).getPageStart();
		}
		// navigationManager stays null unless there is a reflow item and a fixed-layout item.
		// getNavigator then returns null and resolveCurrentTarget does nothing.
		if(reflowItems.size() > 0 && reflowItem != null)
			this.navigationManager = engine.getNavigationManager();
		
		// The map must exist before loadArticleTitles fills it, and issueFilePath must already be
		// resolved. A null path leaves the map empty.
		articleTitles = new HashMap<String, String>();
		loadArticleTitles(issueFilePath);
	}
	
	/**
	 * The resolve methods each join issueFolderPath and a field of the first reflow item, and
	 * leave the path null when there is no item or the field is null.
	 */
	private void resolveEnginePath() {
		if(reflowItems.size() > 0) {
			String copy = reflowItems.get(0).getCopyright();
			if(copy != null) {
				this.enginePath = issueFolderPath + "/" + copy;
			}
		}
	}
	
	private void resolveIssueFilePath() {
		if(reflowItems.size() > 0) {
			String origin = reflowItems.get(0).getPublisher();
			if(origin != null) {
				this.issueFilePath = issueFolderPath + "/" + origin;
			}
		}
	}
	
	private void resolveTemplateFolderPath() {
		if(reflowItems.size() > 0) {
			String origin = reflowItems.get(0).getOrigin();
			if(origin != null) {
				this.templateFolderPath = issueFolderPath + "/" + origin;
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void loadArticleTitles(String issueFilePath2) {
		if(null != issueFilePath2) {
			Map<String, Object> dico = JSONUtils.createMapFromJSONFile(issueFilePath2);
			ArrayList<HashMap<String, Object>> sections = (ArrayList<HashMap<String, Object>>)dico.get("sections");
			ArrayList<HashMap<String, Object>> articles = new ArrayList<HashMap<String,Object>>();
			for (HashMap<String, Object> section : sections) {
				articles.addAll((Collection<HashMap<String, Object>>)section.get("articles"));
			}
			for (HashMap<String, Object> article : articles) {
				String id = (String) article.get("id");
				HashMap<String, String> texts = (HashMap<String, String>) article.get("texts");
				String title = texts.get("title");
				title = title==null? "" : title;
				title = Html.fromHtml(title).toString();
				articleTitles.put(id,title);
			}
		}
	}
	
	/**
	 * Builds a new list on every call, keeping contentItems order. Items with a null title are
	 * left out.
	 */
	private List<PageMetadata> filterReflowItems() {
		List<PageMetadata> pages = new ArrayList<PageMetadata>();
		
		for (PageMetadata item : contentItems) 
			if(item.getTitle() != null && Constants.ReaderType.containsName(item.getTitle(),Constants.ReaderType.ReaderTypeReflowHTML))
				pages.add(item);
		return pages;
	}

	/**
	 * Returns the first content item flagged as fixed layout.
	 * 
	 * @return the item, or null if there is none
	 */
	public PageMetadata findFirstReadyItem() {
		PageMetadata found = null;
		int limit = contentItems.size();
		// The found == null condition ends the loop at the first match. With items [A, B(fixed),
		// C(fixed)] it returns B.
		for(int i = 0; i < limit && found == null; i++) {
			PageMetadata item = contentItems.get(i);
			if(item.isFixedLayout()) {
				found = item;
			}
		}
		return found;
	}
	
	/**
	 * Returns true only when the navigator is a SmartNavigator, is active, and the scene id of its
	 * current page's first zone maps to a target id. The resolveCurrentTarget call also refreshes
	 * sceneId and targetId as a side effect.
	 */
	public boolean canNavigate() {
		resolveCurrentTarget();
		SmartNavigator smartNav = null;
		if(getNavigator() instanceof SmartNavigator)
			smartNav = (SmartNavigator)getNavigator();
		String destinationTarget = null;
		if(getNavigator() != null && smartNav != null) {
			String pivotTarget = smartNav.getCurrentPage().getZones().get(0).getSceneId();
			if(pivotTarget != null) {
				destinationTarget = findTargetId(pivotTarget);
			}
		}
		if(smartNav != null && smartNav.isActive() && destinationTarget != null)
			return true;
		return false;
	}
	
	private void resolveCurrentTarget() {
		if(navigationManager != null && navigationManager.getCurrentTarget() != null
				&& navigationManager.getCurrentTarget().getContainer() != null) {
			List<ReadingZone> zones = navigationManager.getCurrentTarget().getContainer().getZones();
			// With no zones, sceneId keeps its earlier value and targetId is still recomputed from
			// it.
			if(zones != null && zones.size() > 0) {
				sceneId = zones.get(0).getSceneId();
			}
			targetId = findTargetId(sceneId);
			if(targetId != null && Debug.LOGENABLED) {
				Log.e("ReflowController", targetId);
			}
		}
	}
	
	/**
	 * Returns the first location linked to the given scene location, or null.
	 */
	public String findTargetId(String sceneLocation) {
		// The first reflow item is found again here rather than read from reflowItems. Its author
		// selects which scene location map the fixed-layout item returns.
		PageMetadata item = null;
		for (PageMetadata pageMetadata : contentItems) {
			if(pageMetadata.getTitle() != null && Constants.ReaderType.containsName(pageMetadata.getTitle(),Constants.ReaderType.ReaderTypeReflowHTML)) {
				item = pageMetadata;
				break;
			}
		}
		if(item != null && reflowItem != null) {
			Map<Location2, List<Location2>> mapLocations = reflowItem.getSceneLocationsFor(item.getAuthor());
			List<Location2> linkedLocation = null;
			
			if (mapLocations != null)
				for (Map.Entry<Location2, List<Location2>> entries : mapLocations.entrySet()) {
					// Returns the first linked location of the first entry whose key text equals
					// sceneLocation and whose list is not empty. For key "s3" mapped to ["a7",
					// "a9"], findTargetId("s3") gives "a7". A null sceneLocation never matches.
					if ((entries.getKey().getLocationText()).equals(sceneLocation) && !entries.getValue().isEmpty()) {
						linkedLocation = entries.getValue();
						break;
					}
				}
			
			if (linkedLocation != null) {
				return linkedLocation.get(0).getLocationText();
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the first location linked to the given scene location in the first reflow item, or null.
	 */
	public String findNextTargetId(String sceneLocation) {
		// The roles are the reverse of findTargetId: the map comes from the first reflow item and
		// is keyed by the fixed-layout item's author.
		PageMetadata item = filterReflowItems().get(0);
		
		Map<Location2, List<Location2>> mapLocations =  item.getSceneLocationsFor(reflowItem.getAuthor());
		List<Location2> linkedLocation = null;
		
		if (mapLocations != null)
			for (Map.Entry<Location2, List<Location2>> entries : mapLocations.entrySet()) {
				if ((entries.getKey().getLocationText()).equals(sceneLocation) && !entries.getValue().isEmpty()) {
					linkedLocation = entries.getValue();
					break;
				}
			}
		
		if (linkedLocation != null) {
			return linkedLocation.get(0).getLocationText();
		}
		
		return null;
	}
	
	public void openReflowActivity() {
		// Refreshes targetId and sceneId first. Any extra that was never resolved is sent as null.
		resolveCurrentTarget();
		Intent i = new Intent(engine.getContext(), ReflowWebViewActivity.class);
		i.putExtra("ExtraTargetId", targetId);
		i.putExtra("ExtraSceneId", sceneId);
		i.putExtra("ExtraIssueFilePath", issueFilePath);
		i.putExtra("ExtraIssueFolderPath", issueFolderPath);
		i.putExtra("ExtraTemplateFolderPath", templateFolderPath);
		i.putExtra("EnginePath", enginePath);
		i.putExtra("EngineType", engineType);
		i.putExtra("ExtraCustomShare", customShare);

		((ReaderActivity)engine.getContext()).startActivityForResult(i,7000);
	}

	public INavigator getNavigator() {
		return navigationManager == null ? null : navigationManager.getNavigator();
	}

	public boolean hasItems() {
		return reflowItems.size() > 0;
	}
	
	public boolean isReflowEnabled() {
		return reflowEnabled;
	}

	/**
	 * Returns true if the document's reader settings select the reflow layout.
	 * @return
	 */
	public boolean isReflowLayout() {
		// Reflow layout means the reading mode equals READING_MODE_SECOND.
		return document.getSettings().getReflowSettings().getReadingMode() == ReflowSettings.READING_MODE_SECOND;
	}

	@Override
	public void onReflow(LayoutContainer layoutContainer, ReadingMotion section, Constants.Point2 displayState, GestureType gesture) {
		// reflowEnabled is recomputed on every callback, so changes to the settings take effect at
		// the next reflow.
		this.reflowEnabled = (hasItems() && isReflowLayout());
		this.layoutContainer = layoutContainer;
		this.displayState = displayState;
		this.currentSection = section;
		
		// Highlight rects are computed even when reflow is disabled or the gesture is a double
		// tap. Only the drawing is skipped.
		applyLayout(layoutContainer, currentSection, displayState);
		
		List<Constants.Rect> rects = reflowLayout.getHighlightRects();
		if (gesture != GestureType.DoubleTap) {
			if (isReflowEnabled()) {
				drawRects(layoutContainer, displayState, rects);
			}
		}
	}
	

	private void applyLayout(LayoutContainer layoutContainer, ReadingMotion currentSection,Constants.Point2 displayState) {
		reflowLayout.setContainer(layoutContainer);
		reflowLayout.setTouchPoint(displayState);
		reflowLayout.computeHighlightRects(layoutContainer, currentSection);
	}
	
	private void drawRects(LayoutContainer layoutContainer, Constants.Point2 displayState, List<Constants.Rect> rects) {
		// Positions the popup against the rects first, then starts its animation toward the
		// target.
		reflowManager.getLayoutManager().positionPopup(layoutContainer, rects);
		reflowManager.getLayoutManager().animateToTarget();
	}

	public ReflowHighlightManager getReflowLayout() {
		return reflowLayout;
	}

	public String getTitle() {
		// Needs currentSection, set by onReflow or setSection, with at least one zone. It returns
		// null when the scene has no linked id or that id has no title.
		String tempId = findTargetId(currentSection.getZones().get(0).getSceneId());
		return getArticleTitles().get(tempId);
	}

	public HashMap<String, String> getArticleTitles() {
		return articleTitles;
	}
	
	public void setSection(ReadingMotion currentSection) {
		this.currentSection = currentSection;
	}
	

}
