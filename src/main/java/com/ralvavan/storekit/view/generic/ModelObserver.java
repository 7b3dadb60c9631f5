package com.ralvavan.storekit.view.generic;

import com.ralvavan.utils.observer.AFIObserver;

/**
 *
 * {@link AFIObserver} declaration meant to be implemented by views.<br>
 * An update is sent from outside so the observer (view) should inject the new infos inside itself.<br><br>
 *
 * @param <Model> The update class
 */
public interface ModelObserver<Model> extends AFIObserver<Model> {

}
