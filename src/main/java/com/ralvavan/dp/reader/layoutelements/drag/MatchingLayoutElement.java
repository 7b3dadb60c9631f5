/*
 * Runs a drag-and-drop matching exercise. On show, it reads which drag items each drop zone
 * accepts and finds the drag and drop views among the parent container's children. It then ranks
 * each item's correct zones by score. While an item is dragged and dropped, the drag listener
 * works through this element's public methods (handleEvent, findDropTarget, placeElement,
 * removeElement). Placing an item runs its couple's actions and can add a colored band to the
 * zone. Commands show the solution, reset the board, or save and restore the placed couples
 * through QuizStateManager, while check and getScore hand results to a QuizzLayoutElement. Moves
 * made by code are animated over 1000 ms, and placements are detected again 1100 ms later.
 */
package com.ralvavan.dp.reader.layoutelements.drag;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.layoutelements.ActionExecutor;
import com.ralvavan.dp.reader.layoutelements.ActionListLoadListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.quizz.QuizzLayoutElement;
import com.ralvavan.dp.reader.layoutelements.quizz.answer.QuizResult;
import com.ralvavan.dp.reader.layoutelements.quizz.answer.QuizStateManager;
import com.ralvavan.dp.reader.model.Constants.Point2;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.DragAndDropDescription;
import com.ralvavan.dp.reader.model.layoutelements.DragAndDropDescription.DragBehavior;
import com.ralvavan.dp.reader.model.layoutelements.DragAndDropDescription.DragItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Also acts as the listener of the ActionExecutor started for elementQuizIdentifier, which gives
 * it the quiz number through onActionsLoaded.
 */
public class MatchingLayoutElement extends LayoutElement<DragAndDropDescription> implements ActionListLoadListener<Map<String, String>> {

	/**
	 * Drag listener for this element. It is registered with EventWellLayout in onLoad, blocked
	 * during code-driven animations and frozen while editing is set.
	 */
	private LayoutElementDragListener 							eventWellListener 		= new LayoutElementDragListener(this);

	private HashMap<String, HashMap<String, DragItem>>			zoneCouples;			// Contient toutes les couples possibles ainsi que leur infos
	/**
	 * Couples currently placed, in placement order. placeElement never adds the same couple twice,
	 * and saveState, checkAnswers, showSolution and reportScore all read this list.
	 */
	private List<DragItem>										placedCouples 			= new ArrayList<DragItem>();

	private HashMap<String, LayoutElement<?>>					dragElements			= new HashMap<String, LayoutElement<?>>(); 		// ItemId => LayoutElement
	private HashMap<String, LayoutElement<?>>					dropElements			= new HashMap<String, LayoutElement<?>>(); 	// TargetId => LayoutElement
	/**
	 * Bounds origin of each drag item when it is first resolved. resetElement multiplies it by
	 * parentScale to send the item back.
	 */
	private HashMap<String, Point2>								dragOrigins				= new HashMap<String, Point2>();
	/**
	 * Drop zone id to the highlight bands added for couples placed in it. These records let
	 * removeAnswerLayout remove one band and resetAll clear them all.
	 */
	Map<String, List<PlacedAnswer>>								placedLayouts			= new HashMap<String, List<PlacedAnswer>>();
	private Map<String, List<String>>							correctAnswers 			= new HashMap<String, List<String>>(); 			// ItemId => (List of TargetId)
	/**
	 * Every correct item/zone pair as "item[.]zone". It includes tied and lower-scored correct
	 * zones, not only the best ones.
	 */
	private List<String>										responsePatterns		= new ArrayList<String>();
	/**
	 * Number of drag items with at least one correct zone. reportScore compares it with the size
	 * of responsePatterns.
	 */
	private int													correctCount			= 0;
	/**
	 * Once the stopEdition command sets this, nothing in this class clears it. onLoad and resetAll
	 * reapply the freeze it stands for.
	 */
	private boolean 											editing;

	/**
	 * Quiz number taken from the "number" parameter in onActionsLoaded and reported as the
	 * QuizResult id.
	 */
	private int													elementNumber;

	/**
	 * Stays true until the first load or autoLoad command; saveState writes nothing while it is
	 * true.
	 */
	private boolean														loadPending						= true;

	/**
	 * Static switch for the DragNDrop_debug log output in initElements and reportScore.
	 */
	private static boolean												debugEnabled					= false;

	public MatchingLayoutElement(Context context) {
		super(context);
	}

	@Override
	public void setFactorScale(double factorScale) {
		super.setFactorScale(factorScale);
		// The drag listener's screen offset is reset every time the scale changes.
		this.eventWellListener.resetScreenOffset();
	}

	@Override
	public void onStartShow() {
		setBackgroundColor(description.getColor());
		// initElements must run before buildAnswersMap, which reads the maps it fills.
		initElements();
		buildAnswersMap();
	}

	@Override
	public void onStartHide() {
	}

	@Override
	public void onLoad() {
		// The listener is taken off and put back on each load, so it is registered afresh; the
		// editing freeze is then applied again.
		EventWellLayout.getInstance(this.parentContainer.getContext()).removeEventWell(this.eventWellListener);
		EventWellLayout.getInstance(this.parentContainer.getContext()).addEventWell(this.eventWellListener);

		if (editing) {
			setEditing(this.editing);
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return this.eventWellListener;
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onUnload() {
	}

	// Init zoneCouples, dragElements && dropElements maps
	private void initElements() {
		// The map is zone id to (drag item id to DragItem). A zone whose inner map is null is left
		// out of dropElements.
		this.zoneCouples = getLayoutElementDescription().getZoneMap().getItemsByZone();

		if (debugEnabled) {
			// Debug display
			Iterator<Entry<String, HashMap<String, DragItem>>> itZoneCouples = zoneCouples.entrySet().iterator();
			while (itZoneCouples.hasNext()) {
				Entry<String, HashMap<String, DragItem>> pairOfTarget = itZoneCouples.next();
				Log.d("DragNDrop_debug", "ZoneID=" + pairOfTarget.getKey() + " can contain :");
				Iterator<Entry<String, DragItem>> itCouple = pairOfTarget.getValue().entrySet().iterator();
				while (itCouple.hasNext()) {
					Entry<String, DragItem> couple = itCouple.next();
					Log.d("DragNDrop_debug", "   DragItemId=" + couple.getKey() + " : Couple(" + couple.getValue().toString() + ")");
				}
			}
		}

		// Drag and drop views are found by id among the parent container's children. An id with no
		// such child is stored as null, and only a drag view that is present and has bounds gets
		// an origin.
		Map<String, LayoutElement<?>> mapDragNDrop = getLayoutContainerParent().getChildrenCollection();

		Iterator<String> iterator = this.zoneCouples.keySet().iterator();

		while (iterator.hasNext()) {
			String dropTargetId = iterator.next();

			// We find our drop targets
			if (this.zoneCouples.get(dropTargetId) != null) {
				// The containsKey checks keep the first resolved view and origin when onStartShow
				// runs again. dragOrigins therefore keeps the very first position, not wherever
				// the item was moved since.
				if (!this.dropElements.containsKey(dropTargetId)) {
					this.dropElements.put(dropTargetId, mapDragNDrop.get(dropTargetId));
				}

				Iterator<String> it = this.zoneCouples.get(dropTargetId).keySet().iterator();
				while (it.hasNext()) {
					String currentDragItemId = it.next();
					if (!this.dragElements.containsKey(currentDragItemId)) {
						this.dragElements.put(currentDragItemId, mapDragNDrop.get(currentDragItemId));
						if ((this.dragElements != null) && (this.dragElements.get(currentDragItemId) != null)) {
							if (this.dragElements.get(currentDragItemId).getBounds() != null) {
								Point2 origin = this.dragElements.get(currentDragItemId).getBounds().origin;
								this.dragOrigins.put(currentDragItemId, new Point2(origin.x, origin.y));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * For each drag item, scans every drop zone and keeps the correct couples with the highest
	 * score, with negative scores counted as zero; ties keep several zones. Because the best score
	 * starts at 0, a correct couple scored 0 still counts. Example: correct scores z1=2, z2=5,
	 * z3=5 give best zones [z2, z3], while z1 still adds "item[.]z1" to responsePatterns.
	 */
	private void buildAnswersMap() {
		if (this.zoneCouples == null 
				|| this.dragElements == null 
				|| this.dropElements == null
				|| this.correctAnswers == null
				|| this.responsePatterns == null) {
			throw new NullPointerException("LEMultipleDrag&Drop : buildAnswersMap() => Some DragNDrop map aren't initialized !");
		}

		this.responsePatterns.clear();
		this.correctCount = 0;

		Iterator<String> iteratorDragItem = this.dragElements.keySet().iterator();
		while (iteratorDragItem.hasNext()) {
			String dragItemId = iteratorDragItem.next(); 

			List<String> bestDropZone = new ArrayList<String>();
			double bestScoreValue = 0f;

			Iterator<String> iteratorTarget = this.dropElements.keySet().iterator();
			while (iteratorTarget.hasNext()) {
				String dropTargetId = iteratorTarget.next();

				// initElements only adds zones with a non-null map to dropElements, so this lookup
				// finds a map; a missing pair gives a null couple.
				DragItem currentCouple = this.zoneCouples.get(dropTargetId).get(dragItemId);

				if (currentCouple == null || !currentCouple.isCorrect()) {
					continue;
				}

				double scoreValue = Math.max(0f, currentCouple.getScore());

				if (scoreValue > bestScoreValue) {
					bestDropZone.clear();
					bestDropZone.add(dropTargetId);
					bestScoreValue = scoreValue;
				} else if (scoreValue == bestScoreValue) {
					bestDropZone.add(dropTargetId);
				}

				// Update responsePattern for the quiz result
				this.responsePatterns.add(dragItemId + "[.]" + dropTargetId);
			}

			// Items with no correct zone stay out of correctAnswers and correctCount, so
			// showSolution and initialize never move or place them.
			if (!bestDropZone.isEmpty()) {
				this.correctCount++;
				this.correctAnswers.put(dragItemId, bestDropZone);
			}
		}
	}

	/**
	 * Returns the id of the drag item whose listener reports a hit at the point, or null if none
	 * does. When several overlap, the one whose on-screen center is nearest wins. Example: centers
	 * offset by (3, 0) and (3, 4) give squared distances 9 and 25, so the first is picked.
	 */
	public String handleEvent(Point2 point) {
		String indexBestView = null;
		double squareDistance = 0f;
		Iterator<Entry<String, LayoutElement<?>>> itElement = this.dragElements.entrySet().iterator();
		while (itElement.hasNext()) {
			Entry<String, LayoutElement<?>> namePlusView = itElement.next();

			if ((namePlusView.getValue() == null) || (!((LayoutElement<?>) namePlusView.getValue()).getEventWellListener().hitTest(point))) {
				continue;
			}

			if (indexBestView == null) {
				indexBestView = namePlusView.getKey();
				squareDistance = getSquaredDistance(point, (LayoutElement<?>) namePlusView.getValue());
				continue;
			}

			double newSquareDistance = getSquaredDistance(point, (LayoutElement<?>) namePlusView.getValue());

			if (newSquareDistance < squareDistance) {
				indexBestView = namePlusView.getKey();
				squareDistance = newSquareDistance;
			}
		}

		return indexBestView;
	}

	/**
	 * Reverse lookup by identity over dragElements. A view that is not a drag item gives null, and
	 * callers then find no couple for it.
	 */
	private String getElementKey(LayoutElement<?> view) {
		Iterator<String> itName = this.dragElements.keySet().iterator();
		while (itName.hasNext()) {
			String name = itName.next();

			if (view != this.dragElements.get(name))
				continue;
			return name;
		}
		return null;
	}

	/**
	 * Squared distance is enough for comparing, so no square root is taken. It uses screen
	 * coordinates from getRectInScreenPhone.
	 */
	public double getSquaredDistance(Point2 point, LayoutElement<?> view) {
		Point2 v2 = view.getRectInScreenPhone().getCenter();
		double dx = v2.x - point.x;
		double dy = v2.y - point.y;
		return dx * dx + dy * dy;
	}

	/**
	 * Clamps the view's bounds inside this element's bounds by editing the view's Rect in place;
	 * nothing is applied to the layout here. Example: container x from 0 to 100 and item x 90 with
	 * width 20 give x 80. An item wider or taller than the container is aligned to its left or top
	 * edge.
	 */
	public void setLegalBounds(LayoutElement<?> view) {
		Rect r1 = view.getBounds();
		Rect r2 = getBounds();

		if (r1.origin.x < r2.origin.x) {
			r1.origin.x = r2.origin.x;
		}
		else if (r1.origin.x + r1.size.width > r2.origin.x + r2.size.width) {
			r1.origin.x = Math.max(r2.origin.x, r2.origin.x + r2.size.width - r1.size.width);
		}

		if (r1.origin.y < r2.origin.y) {
			r1.origin.y = r2.origin.y;
		}
		else if (r1.origin.y + r1.size.height > r2.origin.y + r2.size.height) {
			r1.origin.y = Math.max(r2.origin.y, r2.origin.y + r2.size.height - r1.size.height);
		}
	}

	/**
	 * Records the couple for this item and zone and runs its actions. Nothing happens if the zone
	 * has no couple for the item or the couple is already placed. Only the same couple is refused,
	 * so couples of one item in several zones can all be held at once.
	 */
	public void placeElement(LayoutElement<?> view, String name) {
		if (this.zoneCouples.get(name) == null) {
			return;
		}

		String viewKey = getElementKey(view);
		DragItem autorisation = this.zoneCouples.get(name).get(viewKey);

		if (autorisation != null) {
			if ((this.placedCouples != null) && (!this.placedCouples.contains(autorisation))) {
				performActions(autorisation.getActions());

				this.placedCouples.add(autorisation);

				addAnswerLayout(autorisation);
			}
		}
	}

	public void removeElement(LayoutElement<?> view) {
		String name = getElementKey(view);
		if (name != null)
			removeCouple(name);
	}

	/**
	 * Removes only the first placed couple whose item id matches, along with its band.
	 */
	public void removeCouple(String name) {
		DragItem autorisation = null;
		Iterator<DragItem> it = this.placedCouples.iterator();
		while (it.hasNext()) {
			DragItem couple = it.next();
			if (couple.getItemId().contentEquals(name)) {
				autorisation = couple;
				break;
			}
		}

		if ((autorisation != null) && (this.placedCouples.remove(autorisation)))
			removeAnswerLayout(autorisation.getZoneId(), autorisation.getItemId(), autorisation.getHighlightColor());
	}

	/**
	 * Only highlighted couples whose zone has a view get a band: a full-size colored view added to
	 * the zone's layout and recorded in placedLayouts. Other couples stay in placedCouples with no
	 * view.
	 */
	private void addAnswerLayout(DragItem autorisation) {
		LayoutElement<?> layout = this.dropElements.get(autorisation.getZoneId());
		if ((layout != null) && (autorisation.isHighlighted())) {
			LinearLayout line = new LinearLayout(getContext());
			line.setOrientation(LinearLayout.VERTICAL);
			line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			line.setBackgroundColor(autorisation.getHighlightColor());
			layout.addView(line);

			String zoneId = autorisation.getZoneId();
			List<PlacedAnswer> answers = this.placedLayouts.get(zoneId);

			PlacedAnswer pLayout = new PlacedAnswer(autorisation.getHighlightColor(), zoneId, autorisation.getItemId(), line);
			if (answers == null) {
				answers = new ArrayList<MatchingLayoutElement.PlacedAnswer>();
			}
			answers.add(pLayout);
			this.placedLayouts.put(zoneId, answers);

			// Simple animation
			Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
			anim.setDuration(2000);
			line.startAnimation(anim);
		}
	}

	/**
	 * Searches the zone's recorded bands for one of this item and color, stopping at the first
	 * hit, then removes its view and its record. The fade-out is started only when it is the
	 * zone's last band, and removeView follows at once.
	 */
	private void removeAnswerLayout(String zone, String itemId, int color) {
		LayoutElement<?> layout = this.dropElements.get(zone);

		if (layout != null) {
			List<PlacedAnswer> answers = this.placedLayouts.get(zone);
			if (answers != null) {
				boolean notFound = true;
				PlacedAnswer found = null;
				int i = 0;

				while(notFound && i < answers.size()) {
					PlacedAnswer temp = answers.get(i);
					if (temp.getDragId() == itemId && temp.getColor() == color) {
						notFound = false;
						found = temp;
					}
					i++;
				}

				if (found != null) {
					LinearLayout line = found.getLayout();

					if (answers.size() == 1) {
						// Simple animation
						Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
						anim.setDuration(1000);
						line.startAnimation(anim);
					}

					layout.removeView(line);
					answers.remove(found);
					this.placedLayouts.put(zone, answers);
				}
			}
		}
	}

	/**
	 * Returns the first drop zone whose bounds contain the center of the view's bounds and whose
	 * couple for this item has the accepted behavior or HOOVER. A zone with no couple for the item
	 * gets UNDEFINED, so it matches only when UNDEFINED is asked for. Overlapping zones are tried
	 * in HashMap order.
	 */
	public String findDropTarget(LayoutElement<?> view, DragBehavior acceptedBehavior) {
		Iterator<String> itTarget = this.dropElements.keySet().iterator();
		while (itTarget.hasNext()) {
			String name = itTarget.next();
			DragBehavior behavior = DragBehavior.UNDEFINED;
			if (this.zoneCouples.get(name) != null) {

				String viewKey = getElementKey(view);

				if (this.zoneCouples.get(name).get(viewKey) != null) {
					behavior = this.zoneCouples.get(name).get(viewKey).getType();
				}
			}

			boolean b = (DragBehavior.HOOVER == behavior) || (behavior == acceptedBehavior);
			if (!(b))
				continue;

			LayoutElement<?> itemAsView = this.dropElements.get(name);

			if (itemAsView.getBounds().contains(view.getBounds().getCenter())) {
				return name;
			}
		}

		return null;
	}

	/**
	 * Returns the field itself, so callers see and change the live map.
	 */
	public HashMap<String, LayoutElement<?>> getLEMap() {
		return this.dragElements;
	}

	/**
	 * Commands are chosen by type name, and unknown names are ignored. load and save pass
	 * manual=true, autoLoad and autoSave pass false, and stopEdition freezes dragging.
	 */
	public void handleActionCommand(AveGenAction action) {
		if (action.getTypeName().equals("show")) {
			showSolution();
		} else if (action.getTypeName().equals("reset")) {
			resetAll();
		} else if (action.getTypeName().equals("load")) {
			loadState(true);
		} else if (action.getTypeName().equals("autoLoad")) {
			loadState(false);
		} else if (action.getTypeName().equals("save")) {
			saveState(true);
		} else if (action.getTypeName().equals("autoSave")) {
			saveState(false);
		} else if (action.getTypeName().equals("stopEdition")) {
			this.editing = true;
			setEditing(this.editing);
		}
	}

	/**
	 * Writes the placed couples as one "zone,item,color;" entry each, in placement order. For
	 * example, zone z1, item i2 and color 255 give "z1,i2,255;".
	 */
	private void saveState(boolean manual) {

		if (!loadPending) {
			String toSave = "";

			for(DragItem couple : this.placedCouples) {				
				toSave += couple.getZoneId() 
						+ "," + couple.getItemId()
						+ "," + couple.getHighlightColor();
				toSave += ";";
			}
			QuizStateManager.getInstance(getContext()).saveAnswer(getLayoutElementDescription().getIdentifier(), toSave, manual);
		}
	}

	/**
	 * Clears loadPending even when there are no drag items, so later saves go through. Each placed
	 * couple is dropped along with its band and kept as text in existingCouples. The stored text
	 * is split on ";" into loadedCouples, and the two lists are then compared.
	 */
	private void loadState(boolean manual) {
		loadPending = false;

		if (this.dragElements != null && dragElements.size() > 0) {
			List<String> existingCouples = new ArrayList<String>();
			List<DragItem> toRemove = new ArrayList<DragItem>();


			for(DragItem couple : this.placedCouples) {
				toRemove.add(couple);

				existingCouples.add(couple.getZoneId() 
						+ "," + couple.getItemId()
						+ "," + couple.getHighlightColor());

				removeAnswerLayout(couple.getZoneId(), couple.getItemId(), couple.getHighlightColor());
			}

			this.placedCouples.removeAll(toRemove);

			String stateLoaded = QuizStateManager.getInstance(getContext()).loadAnswer(getLayoutElementDescription().getIdentifier(), manual);
			List<String> loadedCouples = new ArrayList<String>(Arrays.asList(stateLoaded.split(";")));

			// Example: existing {A, B} and loaded {B, C} give tempExisting {A} to send home,
			// tempSame {B} to leave in place, and tempWarrior {C} to move into its zone. B gets
			// its couple back from initialize, since its item still sits on the zone.
			List<String> tempExisting = new CopyOnWriteArrayList<String>(existingCouples);
			tempExisting.removeAll(loadedCouples);
			List<String> tempSame = new CopyOnWriteArrayList<String>(existingCouples);
			tempSame.removeAll(tempExisting);
			List<String> tempWarrior = new CopyOnWriteArrayList<String>(loadedCouples);
			tempWarrior.removeAll(tempSame);

			applyRestoredCouples(tempExisting, tempWarrior);
		}
	}

	/**
	 * Entries that do not split into exactly three fields are skipped, and the color of each
	 * previous entry is read with Integer.parseInt. Items are only moved here; placedCouples is
	 * rebuilt by initialize once they have landed.
	 */
	private void applyRestoredCouples(List<String> previous, List<String> next) {

		for(String couple : previous) {
			String[] coupleInfos = couple.split(",");
			if (coupleInfos.length == 3) {
				String zoneId = coupleInfos[0];
				String itemId = coupleInfos[1];
				int color = Integer.parseInt(coupleInfos[2]);

				// Reset element
				if (!TextUtils.isEmpty(zoneId) && !TextUtils.isEmpty(itemId)) {
					resetElement(itemId);
				}

				removeAnswerLayout(zoneId, itemId, color);
			}
		}

		for(String couple : next) {
			String[] coupleInfos = couple.split(",");
			if (coupleInfos.length == 3) {
				String zoneId = coupleInfos[0];
				String itemId = coupleInfos[1];

				if (!TextUtils.isEmpty(zoneId) && !TextUtils.isEmpty(itemId)) {
					// The target origin centers the item on the zone. Example: zone center (200,
					// 150) and an item 40 by 20 give (180, 140).
					Point2 targetPoint = new Point2(dropElements.get(zoneId).getBounds().getCenter().x - dragElements.get(itemId).getBounds().size.width / 2.,
							dropElements.get(zoneId).getBounds().getCenter().y - dragElements.get(itemId).getBounds().size.height / 2.);

					animateTranslation(dragElements.get(itemId), targetPoint);
				}
			}
		}
		initialize();
	}

	/**
	 * Moves every item that has a correct zone onto one of its best zones. If an item has several
	 * and is placed in one of them, it goes to that one; otherwise it goes to the first listed.
	 * initialize then registers the placements once the moves end.
	 */
	private void showSolution() {
		if (this.correctAnswers != null && this.dragElements != null
				&& this.dropElements != null && this.placedCouples != null) {

			Iterator<Entry<String, List<String>>> it = this.correctAnswers.entrySet().iterator();

			while (it.hasNext()) {
				Entry<String, List<String>> currentCouple = it.next();

				// Put in the first targetId if not placed anywhere
				int usedZone = 0;

				// If several drop targets for the current drag item, get the
				// user selected one
				if (currentCouple.getValue().size() > 1) {
					Iterator<DragItem> itCoupleLayout = this.placedCouples.iterator();

					while (itCoupleLayout.hasNext()) {
						DragItem coupleLayout = itCoupleLayout.next();
						if (currentCouple.getKey().equals(coupleLayout.getItemId())) {
							String curZone = coupleLayout.getZoneId();

							if (currentCouple.getValue().contains(curZone)) {
								// usedZone stays 0 when the item is in a zone outside its best
								// list or is not placed at all.
								usedZone = currentCouple.getValue().indexOf(curZone);
							}
							break;
						}
					}

				}

				String zoneId = currentCouple.getValue().get(usedZone);

				final LayoutElement<?> dropPlaceholder = this.dropElements.get(zoneId);

				final LayoutElement<?> dragLayout = this.dragElements.get(currentCouple.getKey());

				Point2 targetPoint = new Point2(dropPlaceholder.getBounds().getCenter().x - dragLayout.getBounds().size.width / 2.,
						dropPlaceholder.getBounds().getCenter().y - dragLayout.getBounds().size.height / 2.);

				animateTranslation(dragLayout, targetPoint);
			}

			initialize();
		} else {
			Log.d("DragNDrop_debug", "Not initialized !");
		}
	}

	/**
	 * Sends the item back to its recorded origin scaled by parentScale; ids with no view are
	 * ignored. Its placed couple is left to the caller.
	 */
	private void resetElement(String dragId) {
		final LayoutElement<?> element = dragElements.get(dragId);

		if (element != null) {
			Point2 targetPoint = new Point2(this.dragOrigins.get(dragId).x * this.parentScale, this.dragOrigins.get(dragId).y * this.parentScale);
			animateReturn(element, targetPoint);
		}
	}

	/**
	 * Sends every item back to its origin, deletes every band and clears both placement records.
	 */
	private void resetAll() {
		// Reset all items in awaiting zone
		Iterator<String> iterator = this.dragOrigins.keySet().iterator();
		while (iterator.hasNext()) {
			String elementId = iterator.next();
			resetElement(elementId);
		}

		// Kill all views && placed dragItems
		Iterator<Entry<String, List<PlacedAnswer>>> it = this.placedLayouts.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, List<PlacedAnswer>> couple = it.next();

			LayoutElement<?> layout = this.dropElements.get(couple.getKey());

			if (layout != null) {
				List<PlacedAnswer> values = couple.getValue();

				if (couple != null) {
					int nbViews = values.size();
					// The bands are assumed to be the last children of the zone layout. With 5
					// children and 2 bands, children 3 and 4 are removed.
					layout.removeViews(layout.getChildCount() - nbViews, nbViews);
				}
			}
		}

		this.placedLayouts.clear();
		this.placedCouples.clear();

		if (this.editing) {
			setEditing(true);
		}
	}

	/**
	 * Uses PlacementAnimation, which also hands itself to the element as an awaiting animation
	 * listener. The deltas are measured from the current bounds origin, and the end handler writes
	 * the target into the bounds.
	 */
	private void animateReturn(final LayoutElement<?> view, Point2 target) {
		final Point2 fTarget = target;
		PlacementAnimation translation = new PlacementAnimation(view, fTarget, 0, 
				(float) (fTarget.x - view.getBounds().origin.x), 
				0,
				(float) (fTarget.y - view.getBounds().origin.y));
		translation.setDuration(1000);
		translation.setFillEnabled(true);
		view.startAnimation(translation);
	}

	/**
	 * Translates the view from its current origin to the target over 1000 ms and blocks the drag
	 * listener until the end. At the end, the target is written into the bounds and
	 * applyLayoutParams moves the view for real.
	 */
	private void animateTranslation(final LayoutElement<?> view, Point2 target) {
		final Point2 fTarget = target;
		TranslateAnimation translation = new TranslateAnimation(0, 
				(float) (fTarget.x - view.getBounds().origin.x), 
				0,
				(float) (fTarget.y - view.getBounds().origin.y));

		translation.setDuration(1000);
		translation.setFillEnabled(true);
		view.startAnimation(translation);
		view.getAnimation().setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				eventWellListener.setBlocked(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.getBounds().origin.x = fTarget.x;
				view.getBounds().origin.y = fTarget.y;
				view.applyLayoutParams();

				eventWellListener.setBlocked(false);
			}
		});
	}

	// Once the animations are over, registers the drag items that ended up on a drop target
	private void initialize() {
		// The 1100 ms delay outlasts the 1000 ms move animations, so the bounds hold their final
		// values when findDropTarget reads them. Only items listed in correctAnswers are checked,
		// with the DROP behavior.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Iterator<Entry<String, List<String>>> itCurrAnswer = correctAnswers.entrySet().iterator();
				while (itCurrAnswer.hasNext()) {
					Entry<String, List<String>> answer = itCurrAnswer.next();

					String keyItem = answer.getKey();
					LayoutElement<?> currentItem = null;

					currentItem = dragElements.get(answer.getKey());

					String zoneId = findDropTarget(currentItem, com.ralvavan.dp.reader.model.layoutelements.DragAndDropDescription.DragBehavior.DROP);

					if (zoneId != null)
						placeElement(currentItem, zoneId);
				}
			}

		}, 1100);
	}

	/**
	 * Counts placed couples per drop zone, correct versus not, and passes the valid count and the
	 * total to the quiz; views that are not a QuizzLayoutElement are ignored. Couples in zones
	 * missing from dropElements are not counted.
	 */
	private void checkAnswers(View view) {
		if (view instanceof QuizzLayoutElement) {
			int invalidResponseNb = 0;
			int validResponseNb = 0;

			Iterator<String> iterator = this.dropElements.keySet().iterator();
			while (iterator.hasNext()) {
				String currentDropTarget = iterator.next();

				Iterator<DragItem> itPlaced = this.placedCouples.iterator();
				while (itPlaced.hasNext()) {
					DragItem coupleLayout = itPlaced.next();

					if (coupleLayout.getZoneId().contentEquals(currentDropTarget)
							&& coupleLayout.isCorrect()) {
						validResponseNb++;
					} else if (coupleLayout.getZoneId().contentEquals(currentDropTarget)
							&& !coupleLayout.isCorrect()) {
						invalidResponseNb++;
					}
				}
			}

			((QuizzLayoutElement) view).addAnswer(validResponseNb, validResponseNb + invalidResponseNb);
		}
	}

	/**
	 * The score adds the non-negative scores of correct placed couples and the non-positive scores
	 * of wrong ones. Example: correct 2 and 3 plus a wrong -1 give 4.
	 */
	private void reportScore(View view) {

		if (debugEnabled) {
			// Debug display
			Log.d("DragNDrop_debug", "All scores (TotalMinScore:" + description.getTotalMinScore() + ", TotalMaxScore:" + description.getTotalMaxScore() + ") :");
			Iterator<DragItem> itPlaced = this.placedCouples.iterator();
			while (itPlaced.hasNext()) {
				DragItem coupleLayout = itPlaced.next();
				Log.d("DragNDrop_debug", "  " + coupleLayout.toString());
			}
		}

		Map<String, Object> tracingContext = new HashMap<String, Object>();
		double totalScore = 0;
		List<String> playedAnswers = new ArrayList<String>();
		String responsePattern = "";
		double validDelta = 0;
		double invalidDelta = 0;

		tracingContext.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_MATCHING");
		tracingContext.put("source", getLayoutElementDescription().getZoneNames());
		tracingContext.put("target", getLayoutElementDescription().getItemNames());
		tracingContext.put("responsePattern", this.responsePatterns);

		Iterator<DragItem> itPlaced = this.placedCouples.iterator();
		while (itPlaced.hasNext()) {
			DragItem coupleLayout = itPlaced.next();

			if (!TextUtils.isEmpty(responsePattern))
				responsePattern += "[,]";

			if (coupleLayout.isCorrect()) {
				validDelta += Math.max(0f, coupleLayout.getScore());
			} else {
				invalidDelta += Math.min(coupleLayout.getScore(), 0f);
			}

			// Update responsePattern
			String playedAnswer =coupleLayout.getItemId() + "[.]" + coupleLayout.getZoneId();
			responsePattern += playedAnswer;

			// Update playedAnswers
			playedAnswers.add(playedAnswer);
		}

		totalScore = validDelta + invalidDelta;

		// correct is true when exactly correctCount of the correct patterns were played, and wrong
		// couples do not change it. Example: 5 patterns and correctCount 3 need 2 patterns left
		// unplayed.
		int correctAnswersNb = this.responsePatterns.size();
		List<String> remainAnswers = new ArrayList<String>(responsePatterns);
		remainAnswers.removeAll(playedAnswers);

		boolean correct = (remainAnswers.size() == correctAnswersNb - this.correctCount);

		QuizResult quizResult = new QuizResult();
		quizResult.setResult(totalScore);
		quizResult.setCorrect(correct); // #correct
		quizResult.setCompleted(true); // #complete
		quizResult.setQuestion(getLayoutElementDescription().getQuestion()); // #title
		quizResult.setDisplayName(getLayoutElementDescription().getLabel());// #tag
		quizResult.setMaxScore(getLayoutElementDescription().getTotalMaxScore());
		quizResult.setMinScore(getLayoutElementDescription().getTotalMinScore());
		// The result id is elementNumber, and it is marked synced only when the label is not
		// empty.
		quizResult.setUserResult(responsePattern); // #Response
		// pattern
		quizResult.setId("" + elementNumber);

		// Properties
		quizResult.setSynced(!TextUtils.isEmpty(quizResult.getDisplayName()));
		quizResult.setTincanData(tracingContext); // #custom

		if (debugEnabled) {
			Log.d("DragNDrop_debug", quizResult.toString());
		}

		((QuizzLayoutElement) view).addScore(quizResult);
	}

	/**
	 * check and getScore report to the calling view. elementQuizIdentifier runs an ActionExecutor
	 * on the handler with this element as listener, so onActionsLoaded sets elementNumber later.
	 * Other names go to handleActionCommand.
	 */
	@Override
	public void onViewAction(View view, AveGenAction averitaltag) {
		if (averitaltag.getTypeName().equals("check")) {
			checkAnswers(view);
		} else if (averitaltag.getTypeName().equals("getScore")) {
			reportScore(view);
		}  else if (averitaltag.getTypeName().equals("elementQuizIdentifier")) {
			final AveGenAction averitaltagToLoad = averitaltag;
			Runnable r = new Runnable() {

				@Override
				public void run() {
					ActionExecutor executor = new ActionExecutor(averitaltagToLoad);
					executor.setListener(MatchingLayoutElement.this);
					executor.execute();
				}
			};
			handler.post(r);
		} else {
			handleActionCommand(averitaltag);
		}
	}

	@Override
	public void onActionsLoaded(AveGenAction aveGenAction, List<Map<String, String>> actionsParametersMaps) {

		// Only the first parameter map is read, and Integer.valueOf throws NumberFormatException
		// when "number" is not an integer.
		if (aveGenAction.getTypeName().equals("elementQuizIdentifier") && actionsParametersMaps != null && actionsParametersMaps.size() > 0) {
			Map<String, String> actionsParametersMap = actionsParametersMaps.get(0);

			if (actionsParametersMap != null && actionsParametersMap.size() > 0 && actionsParametersMap.get("number") != null) {
				elementNumber = Integer.valueOf(actionsParametersMap.get("number"));
			}
		}
	}

	private void setEditing(boolean b) {
		// Freezing the drag listener is how editing stops item moves.
		this.editing = b;
		eventWellListener.setFrozen(this.editing);
	}

	/**
	 * One highlight band: the zone it sits in, the item and color of its couple, and its view.
	 */
	private class PlacedAnswer {
		private Integer color;
		private String zoneId;
		private String dragId;
		private LinearLayout layout;

		public PlacedAnswer(Integer color, String zoneId, String dragId, LinearLayout layout) {
			super();
			this.color = color;
			this.zoneId = zoneId;
			this.dragId = dragId;
			this.layout = layout;
		}

		public String getZoneId() {
			return zoneId;
		}

		public String getDragId() {
			return dragId;
		}

		public Integer getColor() {
			return color;
		}

		public LinearLayout getLayout() {
			return layout;
		}

		@Override
		public boolean equals(Object object) {
			boolean sameSame = false;
			if (object instanceof PlacedAnswer) {
				PlacedAnswer temp = (PlacedAnswer) object;
				if (temp.getDragId() == this.dragId 
						&& temp.getZoneId() == this.zoneId
						&& temp.getColor() == this.color) {
					sameSame = true;
				}
			}
			return sameSame;
		}

		@Override
		public int hashCode() {
			int hash = 0;
			hash = dragId.hashCode() + zoneId.hashCode() + color.hashCode();
			return hash;
		}
	}

	/**
	 * Translate animation that listens to itself: it blocks the drag listener from start to end,
	 * then writes the target into the element's bounds. It also registers as the element's
	 * awaiting animation listener, whose run starts it on the element and whose isDone reports
	 * whether it has started.
	 */
	private class PlacementAnimation extends TranslateAnimation implements Animation.AnimationListener {
		private LayoutElement<?> element;
		private Point2					target;

		private boolean 					started;

		public PlacementAnimation(LayoutElement<?> element, Point2 target, float fromXDelta, float toXDelta,
				float fromYDelta, float toYDelta) {
			super(fromXDelta, toXDelta, fromYDelta, toYDelta);
			this.element = element;
			this.target = target;
			this.started = false;

			setAnimationListener(this);

			this.element.setAwaitingAnimationListener(new LayoutElement.AwaitingAnimationListener() {
				@Override
				public void run() {
					PlacementAnimation.this.element.startAnimation(PlacementAnimation.this);
				}

				@Override
				public boolean isDone() {
					return started;
				}
			});
		}

		@Override
		public void onAnimationStart(Animation animation) {
			this.started = true;
			eventWellListener.setBlocked(true);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			this.element.getBounds().origin.x = this.target.x;
			this.element.getBounds().origin.y = this.target.y;
			this.element.applyLayoutParams();

			eventWellListener.setBlocked(false);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
