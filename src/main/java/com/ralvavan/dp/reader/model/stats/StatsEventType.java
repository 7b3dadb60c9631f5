/*
 * Lists the kinds of reader and kiosk events that stats are recorded for, and maps each one to the
 * string sent as its event name. toString is overridden, so string concatenation and
 * StatsPayload.buildParams, which puts type.toString() under "t", produce these strings rather
 * than the constant names.
 */
package com.ralvavan.dp.reader.model.stats;

public enum StatsEventType {
	KIOSKBUYCOMPLETED,
	KIOSKBUYCANCELED,
	KIOSKREADISSUE,
	KIOSKLAUNCHAPP,
	KIOSKDOWNLOADISSUE,
	KIOSKREMOVEISSUE,
	KIOSKUSERLOGIN,
	KIOSKUSERLOGOUT,
	
	READ,
	VIDEO,
	LINK,
	PODCAST,
	STARTSESSION,
	STOPSESSION,
	ACTION,
	IMAGEFULLSCREEN,
	SLIDESHOWFULLSCREEN,
	SLIDESHOWSCROLL,
	KARAOKE,
	COMIC,
	GUIDEDREADING,
	SUBLAYOUT, 
    DRAGACTION,
    ADDNOTE,
    REMOVENOTE,
    ADDBOOKMARK,
    REMOVEBOOKMARK,
    SHOWNOTESANDBOOKMARKS,
    SHOWHELP,
    SHOWSETTIGNS,
    SEARCHINCONTENT,
    GOTOSUMMARY,
    SHOWALLPAGES,
    SHOWTOC, 
    CONTENT_VIEW;
	
	/**
	 * valueOf expects the constant name, so a string returned here, such as "readPage", cannot be
	 * turned back into its constant through valueOf.
	 */
	@Override
	public String toString() {
		String name;
		switch (this) {
		case READ:
			name = "readPage";
			break;
		case VIDEO:
			name = "watchVideo";
			break;
		case LINK:
			name = "openLink";
			break;
		case PODCAST:
			name = "listenAudio";
			break;
		case STARTSESSION:
			name = "startReading";
			break;
		case STOPSESSION:
			name = "stopReading";
			break;
		case ACTION:
			name = "action";
			break;
		case IMAGEFULLSCREEN:
			name = "imageFullscreen";
			break;
		case SLIDESHOWFULLSCREEN:
			name = "slideshowFullscreen";
			break;
		case SLIDESHOWSCROLL:
			name = "slideshowScroll";
			break;
		case KARAOKE:
			name = "playReadAloud";
			break;
		case COMIC:
			name = "readComic";
			break;
		case GUIDEDREADING:
			name = "launchGuidedReading";
			break;
		case SUBLAYOUT:
			name = "displaySubLayout";
			break;
		case DRAGACTION:
			name = "dragObject";
			break;
		case ADDNOTE:
			name = "addNote";
			break;
		case REMOVENOTE:
			name = "removeNote";
			break;
		case ADDBOOKMARK:
			name = "addBookmark";
			break;
		case REMOVEBOOKMARK:
			name = "removeBookmark";
			break;
		case SHOWHELP:
			name = "showHelp";
			break;
		case SHOWSETTIGNS:
			name = "showSettings";
			break;
		case SHOWNOTESANDBOOKMARKS:
			name = "showNotesAndBookmarks";
			break;
		case SEARCHINCONTENT:
			name = "searchInContent";
			break;
		case GOTOSUMMARY:
			name = "goToSummary";
			break;
		case SHOWALLPAGES:
			name = "showAllPages";
			break;
		case SHOWTOC:
			name = "showTOC";
			break;
            
	    // Kiosk events get short names such as "login" and "buy", unlike the reader events above.
	    case KIOSKUSERLOGIN:
            name = "login";
            break;

        case KIOSKUSERLOGOUT:
            name = "logout";
            break;

        case KIOSKBUYCOMPLETED:
            name = "buy";
            break;

        case KIOSKBUYCANCELED:
            name = "cancelBuy";
            break;

        // KIOSKREADISSUE yields "read" while READ yields "readPage", so the two events stay
        // distinct in the reported names.
        case KIOSKREADISSUE:
            name = "read";
            break;

        case KIOSKDOWNLOADISSUE:
            name = "download";
            break;

        case KIOSKREMOVEISSUE:
            name = "remove";
            break;

        case KIOSKLAUNCHAPP:
            name = "launchApp";
            break;
            
        case CONTENT_VIEW:
            name = "content_view";
            break;    

		// Every constant declared above has a case, so this branch is reached only by a constant
		// added without one, which then reports "unknownEvent".
		default:
			name = "unknownEvent";
			break;
		}
		return name;
	}

}
