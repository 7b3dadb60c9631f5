/*
 * Defines the base record shared by every action type and the factory that builds the matching
 * subclass from an XML action value. parseAction reads the value as a number or, failing that,
 * maps it as a name through typeFromName, then switches on the code to pick a subclass. typeToName
 * maps codes back to names for getTypeName. Each instance keeps its type code from construction;
 * ids, event type, position, texts and the enabled flag are set afterwards.
 */
package com.ralvavan.dp.reader.model.actions;

import java.io.Serializable;

import com.ralvavan.dp.reader.model.actions.draw.MultiFileSourceDescription;

/**
 * AveActionDescription stores a single action.
 */
public class AveActionDescription implements Serializable, Comparable {
	/**
	 * The trigger an action responds to; every new description starts as Default.
	 */
	public enum EventType {
		Default, FinishedMedia, Click, Scroll, FinishedGoToArticlePage,
	}

	@Override
	public int compareTo(Object another) {
		return compareDescriptions((AveActionDescription) another);
	}

	/**
	 * Returns 0 when equals holds, which by default means the same instance. Otherwise it returns
	 * -1 only when this action is not type 801 and the other one is; every other unequal pair
	 * yields 1. For example, 801 against 805 gives 1, and 805 against 801 gives -1.
	 */
	public int compareDescriptions(AveActionDescription action2) {

		if (this.equals(action2)) {
			return 0;
		} else {
			int i = -1;
			if (this.getType() == 801 || action2.getType() != 801) {
				i = 1;
			}
			return i;
		}
	}

	/**
	 * Content ids start null, position starts at -1, and the action starts disabled.
	 */
	public AveActionDescription(int type) {
		this.type = type;
		this.eventType = EventType.Default;
		this.contentId = null;
		this.subContentId = null;
		this.position = -1;
		this.enabled = false;
	}

	/**
	 * Copies every base field except name, which stays null on the new instance.
	 */
	public AveActionDescription(AveActionDescription copy) {
		this.type = copy.type;
		this.eventType = copy.eventType;
		this.contentId = copy.contentId;
		this.subContentId = copy.subContentId;
		this.position = copy.position;
		this.extra = copy.extra;
		this.altText = copy.altText;
		this.enabled = copy.enabled;
	}

	private int type = 0;

	public int getType() {
		return this.type;
	}

	private String contentId;

	public void setContentId(String str) {
		this.contentId = str;
	}

	public String getContentId() {
		return this.contentId;
	}

	private String subContentId;

	public void setSubContentId(String str) {
		this.subContentId = str;
	}

	public String getSubContentId() {
		return this.subContentId;
	}

	private EventType eventType;

	public EventType getEventType() {
		return this.eventType;
	}

	public void setEventType(EventType type) {
		this.eventType = type;
	}

	/**
	 * A numeric string becomes the type code directly, so "805" gives AveActionShowPopup. A
	 * non-numeric string throws NumberFormatException, which is swallowed so type stays -1 and the
	 * name lookup runs: "quit" gives 816 and AveActionQuit. Codes 812, 829, 830 and -1 become
	 * AveGenAction holding the raw value, so an unknown name such as "foo" yields a generic action
	 * whose type name is "foo". A code with no case, such as 803, gives a plain
	 * AveActionDescription.
	 */
	static public AveActionDescription parseAction(String xmlAction) {
		int type = -1;
		try {
			type = Integer.parseInt(xmlAction);
		} catch (NumberFormatException e) {
		}

		if (type == -1) {
			type = typeFromName(xmlAction);
		}

		AveActionDescription newAction;
		switch (type) {
		case 800:
			newAction = new AveActionGoToWeb();
			break;
		case 801:
			newAction = new AveActionGoToArticle();
			break;
		case 834:
			newAction = new AveActionGoToLocation();
			break;
		case 802:
			newAction = new AveActionChangeContentIndex();
			break;
		case 804:
			newAction = new AveActionHideElement();
			break;
		case 805:
			newAction = new AveActionShowPopup();
			break;
		case 806:
			newAction = new AveActionShowOverlayFullScreen();
			break;
		case 807:
			newAction = new AveActionGoToReflow();
			break;
		case 809:
			newAction = new MultiFileSourceDescription();
			break;
		case 810:
			newAction = new AveActionReadModal();
			break;
		case 829:
			newAction = new AveGenAction(xmlAction);
			break;
		case 830:
			newAction = new AveGenAction(xmlAction);
			break;
		case 812:
		case -1:
			newAction = new AveGenAction(xmlAction);
			break;
		case 816:
			newAction = new AveActionQuit();
			break;
		case 832:
			newAction = new AveActionCameraCapture();
			break;
		case 825:
			newAction = new ShowGalleryDescription();
			break;
		case 819:
			newAction = new AveActionStopAnimation();
			break;
		case 818:
			newAction = new AveActionPlayAnimation();
			break;
		case 821:
			newAction = new AveActionSendNotification();
			break;
		case 817:
			newAction = new AveActionMail();
			break;
		case 820:
			newAction = new AveActionGoToAnchor();
			break;
		case -23:
			newAction = new AveActionGoToScene();
			break;
		case -27:
			newAction = new AveActionSetImageFileSource();
			break;
		case -26:
			newAction = new AveActionSetTapActions();
			break;
		default:
			newAction = new AveActionDescription(type);
			break;
		}

		return newAction;
	}

	/**
	 * Several aliases share one code; for example, goToPage and 801Bis both give 801. Any name not
	 * listed returns -1, including NoAction and names that typeToName produces such as
	 * playAnimation or mail. The initial 801 is always overwritten.
	 */
	private static int typeFromName(String xmlAction) {
		int type = 801;
		switch (xmlAction) {
		case "goToWeb":
			type = 800;
			break;
		case "goToArticle":
		case "goToPage":
		case "801Bis":
			type = 801;
			break;
		case "goToLocation":
			type = 834;
			break;
		case "changeContentIndex":
			type = 802;
			break;
		case "collectionShowFullScreen":
			type = 803;
			break;
		case "hideElement":
			type = 804;
			break;
		case "showPopup":
			type = 805;
			break;
		case "showOverlayFullScreen":
			type = 806;
			break;
		case "goToReflow":
			type = 807;
			break;
		// Falls through into the next case, which assigns the same 810.
		case "809":
			type = 810;
		case "readModalAVE":
			type = 810;
			break;
		case "quit":
			type = 816;
			break;
		case "showGallery":
			type = 825;
			break;
		case "goToScene":
			type = -23;
			break;
		case "setImageFileSource":
			type = -27;
			break;
		case "setTapActions":
			type = -26;
			break;
		case "NoAction":
		default:
			type = -1;
		}
		return type;
	}

	/**
	 * A code with no name comes back as its decimal text, so 809 gives "809".
	 */
	static public String typeToName(int type) {
		String name;
		switch (type) {
		case 800:
			name = "goToWeb";
			break;
		case 801:
			name = "goToArticle";
			break;
		case 834:
			name = "goToLocation";
			break;
		case 836:
			name = "showBookmarkNotesList";
			break;
		case 802:
			name = "changeContentIndex";
			break;
		case 803:
			name = "collectionShowFullScreen";
			break;
		case 804:
			name = "hideElement";
			break;
		case 805:
			name = "showPopup";
			break;
		case 806:
			name = "showOverlayFullScreen";
			break;
		case 807:
			name = "goToReflow";
			break;
		case 810:
			name = "readModalAVE";
			break;
		case 816:
			name = "quit";
			break;
		case 831:
			name = "Screenshot";
			break;
		case 832:
			name = "CameraCapture";
			break;
		case 825:
			name = "showGallery";
			break;
		case 819:
			name = "stopAnimation";
			break;
		case 818:
			name = "playAnimation";
			break;
		case 820:
			name = "goToAnchor";
			break;
		case 812:
			name = "start";
			break;
		case 813:
			name = "reset";
			break;
		case 814:
			name = "pause";
			break;
		case 815:
			name = "toogle";
			break;
		case 822:
			name = "startRecord";
			break;
		case 823:
			name = "stopRecord";
			break;
		case 824:
			name = "removeRecord";
			break;
		case 829:
			name = "textZoomIn";
			break;
		case 830:
			name = "textZoomOut";
			break;
		case 833:
			name = "ToggleTopBar";
			break;
		case 821:
			name = "sendNotification";
			break;
		case 817:
			name = "mail";
			break;
		case -23:
			name = "goToScene";
			break;
		case -27:
			name = "setImageFileSource";
			break;
		case -26:
			name = "setTapActions";
			break;
		default:
			name = "" + type;
			break;
		}
		return name;
	}

	@Override
	public String toString() {
		return "(AveActionDescription contentID:" + this.getContentId()
				+ " type:" + this.type + ")";
	}

	private String altText;

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private int position;

	public int getPosition() {
		return this.position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	private String extra;

	public String getAltText() {
		return this.altText;
	}

	public void setAltText(String altText) {
		this.altText = altText;
	}

	/**
	 * Resolves the name through typeToName on every call; AveGenAction overrides this to return
	 * its stored name.
	 */
	public String getTypeName() {
		return typeToName(this.getType());
	}

	private boolean enabled;

	public void setEnabled(boolean isEnabled) {
		this.enabled = isEnabled;
	}

	public boolean isEnabled() {
		return this.enabled;
	}
}
