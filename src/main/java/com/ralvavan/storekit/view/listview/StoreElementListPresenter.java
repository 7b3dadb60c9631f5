/*
 * Loads a store element's data through a ResultLoader from the application's controller factory
 * and hands it to a PresenterListener. loadElement reports the container with a cover aspect ratio
 * through onProgress. loadPage fetches a page of results, and deliverResult turns them into
 * CellItems with an ItemFactory before calling onLoaded. Both deliver only if the element still
 * equals the one last passed to setCurrentElement, so results for an element replaced in the
 * meantime are dropped, and setCurrentElement must come before loading.
 */
package com.ralvavan.storekit.view.listview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.service.ResultLoader;
import com.ralvavan.storekit.details.items.CellItem;
import com.ralvavan.storekit.details.factory.ItemFactory;
import com.ralvavan.storekit.entity.interfaces.ElementMetaInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.util.StoreKitUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StoreElementListPresenter {

	protected ItemFactory dataMapper;
	protected StoreElementInterface currentElement;
	protected Context context;
	protected ResultLoader<StoreElementInterface, Object, Pair<Object, List>> loader;
    /**
     * Holds each deliverer only while deliverResult runs it.
     */
    private CopyOnWriteArrayList<ResultDeliverer> pendingTasks;

	public StoreElementListPresenter(Context context) {
		this.context = context;
        dataMapper = createDataMapper();
        if (loader == null) {
            loader = StoreKitApplication.getInstance().getStoreKitControllerFactory().getResultLoader();
        }
        pendingTasks = new CopyOnWriteArrayList<>();
	}

    public ItemFactory getDataMapper() {
        return dataMapper;
    }

    protected ItemFactory createDataMapper() {
        return new ItemFactory(context);
    }

    public void loadDetails(ElementMetaInterface element, List<CellItem> items, PresenterListener listener) {
        // The element's count is used as the page offset.
        loadPage(element, element.getCount(), items, listener);
    }

    public void loadElement(final StoreElementInterface element, final PresenterListener listener) {
        loader.loadContainer(element, new ResultLoader.ContainerCallback<StoreElementInterface, Object>() {
            @Override
            public void onContainerLoaded(StoreElementInterface storeElementInterface, Object category, @NonNull ConnectionError error) {
                // Callbacks for an element that is no longer current are ignored.
                if (element.equals(currentElement)) {
                    if (category instanceof Category) {
                        // The scale is the cover aspect ratio from the category's or title's
                        // metadata; any other container reports 0.
                        listener.onProgress(element, category, StoreKitUtils.getCoverAspectRatio(((Category)category).getMetadatas()), error);
                    } else if (category instanceof Title) {
                        listener.onProgress(element, category, StoreKitUtils.getCoverAspectRatio(((Title)category).getMetadata()), error);
                    } else {
                        listener.onProgress(element, category, 0, error);
                    }
                }
            }
        });
    }

    public void loadPage(final StoreElementInterface element, int offset, List<CellItem> items, final PresenterListener listener) {
        // A null element starts no load, and the listener is never called.
        if (element != null) {
            loader.loadResults(element, offset, new ResultLoader.PageCallback<StoreElementInterface, Pair<Object, List>>() {
                @Override
                public void onResultLoaded(StoreElementInterface storeElementInterface, Pair<Object, List> objectListPair, @NonNull ConnectionError error) {
                    deliverResult(element, objectListPair, listener, error);
                }
            });
        }
    }

    protected void deliverResult(StoreElementInterface element, Pair<Object, List> objectListPair, PresenterListener listener, @NonNull ConnectionError error) {
        ResultDeliverer resultDeliverer = new ResultDeliverer();
        pendingTasks.add(resultDeliverer);
        resultDeliverer.element = element;
        resultDeliverer.listener = listener;
        resultDeliverer.error = error;

        if (objectListPair.first instanceof Category) {
            // The scale is set on the shared mapper before mapping, so every cell of this page,
            // and of later pages until it changes, uses it.
            dataMapper.setScale(StoreKitUtils.getCoverAspectRatio(((Category)objectListPair.first).getMetadatas()));
            resultDeliverer.items = objectListPair.second;
            resultDeliverer.title = ((Category)objectListPair.first).getName();
        } else if (objectListPair.first instanceof Title) {
            dataMapper.setScale(StoreKitUtils.getCoverAspectRatio(((Title)objectListPair.first).getMetadata()));
            resultDeliverer.items = objectListPair.second;
            resultDeliverer.title = ((Title)objectListPair.first).getName();
        } else {
            // Other results give no cells; the title is the object's text, or null when there is
            // no object.
            resultDeliverer.items = new ArrayList();
            resultDeliverer.title = objectListPair.first != null ? objectListPair.first.toString() : null;
        }

        // Runs synchronously on the thread that delivered the result.
        resultDeliverer.run();
        pendingTasks.remove(resultDeliverer);
    }

	public void setCurrentElement(StoreElementInterface element) {
		this.currentElement = element;
	}
	
	public void clear() {

	}

    private class ResultDeliverer implements Runnable {
        /**
         * Filled in by deliverResult before run is called.
         */
        StoreElementInterface element;
        PresenterListener<CellItem> listener;
        ConnectionError error;
        private String title;
        private List items;

        @Override
        public void run() {

            // Map raw results to cell items
            int size = items != null ? items.size() : 0;
            // A null list yields an empty one, so onLoaded always gets a non-null list.
            List<CellItem> cells = new ArrayList<>(size);
            if (items != null) {
                Object item;
                Iterator iter = items.iterator();
                while (iter.hasNext()) {
                    item = iter.next();
                    // Each raw result becomes one cell through the mapper, in source order.
                    cells.add(dataMapper.create(item));
                }
            }

            // Checked after mapping, so a page for a replaced element is mapped and then dropped.
            if (element.equals(currentElement)) {
                listener.onLoaded(element, title, cells, error);
            }
        }
    }

	public interface PresenterListener<DTO extends CellItem> {
		void onProgress(StoreElementInterface storeElement, Object model, float scale, @NonNull ConnectionError error);
		void onLoaded(StoreElementInterface element, String title, @NonNull List<DTO> items, @NonNull ConnectionError connectionError);
	}
}
