/*
 * Builds a debug menu and shows it as a sliding panel in the glasspane. Entries are Item nodes in
 * one static tree: populate adds the entries that need no reader state and registers MenuBuilder
 * callbacks for the rest. DebugPanel.load clears the tree, runs populate, then runs each builder
 * with the current context, document and engine, and wraps the top-level list in an ItemAdapter.
 * The DebugPanel constructor picks up that shared adapter and passes each row click to the clicked
 * Item's action. Actions that change their own title go through Item.view, which ItemAdapter sets
 * when a row is bound.
 */
package com.ralvavan.dp.reader.glasspane;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.debug.ReaderLocationsListActivity;
import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.engine.ReaderEventListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.debug.AnimatedImageViewTest;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.PagerPreloadListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.model.layoutelements.BoxLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.SequenceLayoutElement;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.model.locations.SceneLocation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;
import com.ralvavan.framework.utils.widgets.slidingpanel.SlidingPanel;
import com.ralvavan.framework.utils.widgets.treelist.AbstractTreeAdapter;
import com.ralvavan.framework.utils.widgets.treelist.AnimatedTreeListView;
import com.ralvavan.framework.utils.widgets.treelist.ITreeAdapter;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.debug.MaterialColorHightlightDebugActivity;
import com.ralvavan.utils.debug.ModelEditor;
import com.ralvavan.utils.debug.PureWebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class DebugBar extends Glasspane.PaneBar {
	/**
	 * Created on the first createView call and reused after that. It is null until then, so
	 * getView2, onVisibilityChanged2, onStateChanged, isShown and onThemeChanged all depend on
	 * createView having run first.
	 */
	protected DebugPanel mPanel;

	/**
	 * Top-level entries of the menu tree, shared by every DebugBar because the field is static;
	 * nested entries live in each Item's children list.
	 */
	protected static List<Item> items = new ArrayList<Item>();
	/**
	 * Callbacks registered by populate and run by DebugPanel.load. They add the entries whose
	 * actions must capture context, document or engine.
	 */
	protected static List<MenuBuilder> builders = new ArrayList<MenuBuilder>();

	@SuppressWarnings("null")
	@Override
	@NonNull
	public View createView(final @NonNull Context context, final @Nullable String previewUrl,
	                       final @NonNull AVEDocument document, final List<PageMetadata> thumbs,
	                       final @NonNull ReaderView engine) {
		// Runs only while mPanel is null, so the menu is built once per DebugBar. Later calls
		// return the same panel even if document or engine differ, and builder actions keep the
		// objects they captured the first time.
		if (mPanel == null) {
			// Must run before the DebugPanel constructor, because the constructor reads the static
			// treeAdapter that load assigns.
			DebugPanel.load(context, previewUrl, document, engine, getGlasspane().getReaderTheme().getTextColor());
			this.mPanel = new DebugPanel(context);
			this.mPanel.setLayoutParams(
					new StackLayout.StackLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
							StackLayout.StackLayoutParams.StackSide.CONTENT));
			this.mPanel.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
		}
		return this.mPanel;
	}

	@Override
	@NonNull
	public View getView2() {
		return this.mPanel;
	}

	@Override
	public void onVisibilityChanged2(boolean visible) {
		this.mPanel.setState(false);
	}

	@Override
	public void onStateChanged(boolean pVisible, boolean animated, Object data) {
		super.onStateChanged(pVisible, animated, data);
		this.mPanel.setOpened(pVisible, animated);
	}

	@Override
	public boolean isShown() {
		return this.mPanel.isShown();
	}

	public DebugBar(@NonNull Glasspane glasspane) {
		super(glasspane, 5, 0);
	}

	/**
	 * One menu node. An Item with a null action acts as a group whose children form the next tree
	 * level.
	 */
	public static class Item {
		protected String title;
		protected ItemAction action;
		protected List<Item> children = new ArrayList<Item>();
		/**
		 * The TextView last bound to this item by ItemAdapter.createView. Self-retitling actions
		 * write through it, so it is null until the row has been shown at least once.
		 */
		protected View view = null;
	}

	public interface ItemAction {
		void onClick(@NonNull Item item);
	}

	public static class ItemAdapter extends AbstractTreeAdapter<Item> {

		public ItemAdapter(Context context, List<Item> elements,
				int indentation, int textColor) {
			super(context, elements, indentation);
			this.textColor = textColor;
		}

		/**
		 * Passed down to every child adapter, so nested levels use the same text colour as the top
		 * level.
		 */
		int textColor;

		@Override
		public AbstractTreeAdapter<Item> createChildAdapter(int position,
				int indentation) {
			// Each expanded row gets its own adapter over that item's children, at the indentation
			// the tree asks for.
			return new ItemAdapter(context, items.get(position).children, indentation, textColor);
		}

		@Override
		public View createView(int indentation, int position, View convertView,
				ViewGroup parent) {
			Item wrapper = items.get(position);
			View view = convertView;
			// A recycled convertView already has its size and colour, so only a new row gets them
			// set. The text is set on both paths.
			if (view == null) { // Initialise new view
				TextView text = new TextView(context);

				text.setTextSize(25.0f);
				text.setTextColor(textColor);

				view = text;
			}
			// Recycling means one view can move between items, so this link is refreshed on every
			// bind and points to the row currently showing the item.
			wrapper.view = view;
			((TextView) view).setText(wrapper.title);
			return view;
		}

	}

	public interface MenuBuilder {
		void build(final @NonNull Context context, final @Nullable String previewUrl,
		           final @NonNull AVEDocument document,
		           final @NonNull ReaderView engine);
	}

	/**
	 * Appends with no duplicate check. Insertion order is the order shown, and two calls with the
	 * same title give two separate rows.
	 */
	private static Item createItem(List<Item> list, String title, ItemAction action) {
		Item item = new Item();
		item.title = title;
		item.action = action;
		list.add(item);
		return item;
	}

	public static Item addItem(@Nullable Item parent, @NonNull String title, @Nullable ItemAction action) {
		// A null parent puts the entry at the top level. Otherwise it is nested under the given
		// parent, which can be an item created by an earlier builder.
		return createItem(parent == null ? items : parent.children, title, action);
	}

	public static void addBuilder(MenuBuilder builder) {
		builders.add(builder);
	}

	public static class DebugPanel extends SlidingPanel {

		public static void load(final Context context, final String previewUrl,
		                        final AVEDocument document,
		                        final ReaderView engine, int textColor) {
			// Both static lists are cleared before populate re-registers its builders, so loading
			// again does not duplicate entries. It also means any earlier addBuilder registrations
			// are dropped.
			items.clear();
			builders.clear();
			populate();
			// Builders run after populate's direct entries exist, so their items come after them.
			// The top level ends up as Crash, Toggle test, FooBar, Memory, Debug modes, then
			// LayoutContainer, AnimatedImage, Colors, WebViews, Locations and the model editors.
			// Under Memory the order is Heap usage, BitmapManager, OldBitmapCache, Fresco, Limit
			// tester and LE Usage.
			for (MenuBuilder builder : builders) {
				builder.build(context, previewUrl, document, engine);
			}
			treeAdapter = new ItemAdapter(context, items, 0, textColor);
		}

		protected AnimatedTreeListView tree;
		/**
		 * Static, so the most recent load decides the adapter that every panel built afterwards
		 * uses.
		 */
		protected static ITreeAdapter treeAdapter;

		public DebugPanel(Context context) {
			super(context);
			// The anonymous subclass's initializer runs inside the tree's own construction,
			// attaching the click listener and the adapter. The tree field is assigned once
			// construction returns, and the listener reads it only when a click happens.
			setContentView(tree = new AnimatedTreeListView(getContext()) {
				{
					setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Item item = (Item) DebugPanel.this.tree.getAdapter().getItem(position);
							// Group entries have no action, so a click on them does nothing here.
							ItemAction action = item != null ? item.action : null;
							if (action != null) {
								action.onClick(item);
							}
						}
					});
					setTreeAdapter(DebugPanel.treeAdapter);
				}
			});
		}
	}

	public static void populate() {
		addItem(null, "Crash", new ItemAction() {
			@Override
			public void onClick(@NonNull Item item) {
				// Thrown on the UI thread from the click handler and not caught, so it takes down
				// the app.
				throw new RuntimeException("Simulated crash, ignore it, thanks. UTF8 logs testing: (╯°□°）╯︵ ┻━┻");
			}
		});

		addItem(null, "Toggle test: false", new ItemAction() {
			@Override
			public void onClick(@NonNull Item item) {
				// The title flips on its suffix: "Toggle test: false" becomes "Toggle test: true",
				// and the next click flips it back.
				item.title = item.title.endsWith("false") ? "Toggle test: true" : "Toggle test: false";
				((TextView) item.view).setText(item.title);
			}
		});

		Item fooBar = addItem(null, "FooBar", null);
		addItem(fooBar, "Show google.com FooBar", new ItemAction() {
			@Override
			public void onClick(@NonNull Item item) {
				// Both FooBar actions dispatch through the EventBus singleton to
				// ReaderEventListener handlers. They differ only in which listener method is
				// called.
				EventBus.getInstance().dispatch
					(new EventHandler1<ReaderEventListener>(ReaderEventListener.class) {
						@Override
						public void handle(ReaderEventListener handler) {
							handler.onItemEventFlags(20, true, true, null);
						}
					}
				);
			}
		});
		addItem(fooBar, "Toggle FooBar", new ItemAction() {
			@Override
			public void onClick(@NonNull Item item) {
				EventBus.getInstance().dispatch
					(new EventHandler1<ReaderEventListener>(ReaderEventListener.class) {
						@Override
						public void handle(ReaderEventListener handler) {
							handler.onItemEvent(20, null);
						}
					}
				);
			}
		});

		addBuilder(new MenuBuilder() {
			@Override
			public void build(final @NonNull Context context, final @Nullable String previewUrl,
			                  final @NonNull AVEDocument document,
			                  final @NonNull ReaderView engine) {
				Item layoutContainer = addItem(null, "LayoutContainer", null);

				addItem(layoutContainer, "Hard refresh (with destroy)", new ItemAction() {
					@Override
					public void onClick(@NonNull Item item) {
						// Does nothing when there is no current container.
						LayoutContainer page = engine.getCurrentLayoutContainer();
						if (page != null) {
							// The model is read before unload and destroy so that the same page
							// can be bound again afterwards. The steps then rebuild the layout,
							// refresh and start the container.
							Page model = page.getPageModel();
							page.unload(PagerPreloadListener.NONE);
							page.destroy();
							page.bindPage(model);
							page.updateLayout();
							page.refresh();
							page.start();
						}
					}
				});

				addItem(layoutContainer, "Soft refresh", new ItemAction() {
					@Override
					public void onClick(@NonNull Item item) {
						LayoutContainer page = engine.getCurrentLayoutContainer();
						if (page != null) {
							// Keeps the existing container and its bound page: it only unloads,
							// lays out again, refreshes and restarts, without destroy or bindPage.
							Page model = page.getPageModel();
							page.unload(PagerPreloadListener.NONE);
							page.updateLayout();
							page.refresh();
							page.start();
						}
					}
				});
			}
		});

		addBuilder(new MenuBuilder() {
			@Override
			public void build(final @NonNull Context context, final @Nullable String previewUrl,
			                  final @NonNull AVEDocument document,
			                  final @NonNull ReaderView engine) {
				addItem(addItem(null, "AnimatedImage", null), "Test Activity", new ItemAction() {
					@Override
					public void onClick(@NonNull Item item) {
						LayoutContainer container = engine.getCurrentLayoutContainer();
						SequenceLayoutElement description = null;
						// Every element is scanned and each match overwrites the previous one, so
						// the last SequenceLayoutElement on the page wins.
						for (LayoutElement element : container.getLayoutElements()) {
							if (element.getLayoutElementDescription() instanceof SequenceLayoutElement) {
								description = (SequenceLayoutElement) element.getLayoutElementDescription();
							}
						}
						// With no sequence element on the page, a short toast is shown instead of
						// opening the test activity.
						if (description != null) {
							Intent intent = new Intent(context, AnimatedImageViewTest.class);
							intent.putExtra(AnimatedImageViewTest.EXTRA_ANIMATED_IMAGE_DESCRIPTION, description);
							context.startActivity(intent);
						} else {
							Toast.makeText(context, "No AnimatedImage, you dumb fool.", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});

		final Item memory = addItem(null, "Memory", null);

		addItem(memory, "Heap usage", new ItemAction() {
			@Override
			public void onClick(@NonNull Item item) {
				// All three values are in bytes, as reported by the Java Runtime for this process.
				Runtime runtime = Runtime.getRuntime();
				Log.d("DEBUG", "heapSize = " + runtime.totalMemory());
				Log.d("DEBUG", "heapMaxSize = " + runtime.maxMemory());
				Log.d("DEBUG", "heapFreeSize = " + runtime.freeMemory());
			}
		});

		addBuilder(new MenuBuilder() {
			@Override
			public void build(final @NonNull Context context, final @Nullable String previewUrl,
			                  final @NonNull AVEDocument document,
			                  final @NonNull ReaderView engine) {
				Item webcache = addItem(memory, "OldBitmapCache", null);

				addItem(webcache, "Dump stats", new ItemAction() {
					@Override
					public void onClick(@NonNull Item item) {
						BitmapCache.getInstance(context).dumpStats();
					}
				});

				addItem(webcache, "Clear cache", new ItemAction() {
					@Override
					public void onClick(@NonNull Item item) {
						BitmapCache.getInstance(context).clear();
					}
				});
			}
		});

		Item bitmapManager = addItem(memory, "BitmapManager", null);

		addItem(bitmapManager, "Clear bin", new ItemAction() {
			@Override
			public void onClick(@NonNull Item item) {
				com.c.a.a.a.b_2.b().a();
			}
		});

		addItem(bitmapManager, "Evict all cache", new ItemAction() {
			@Override
			public void onClick(@NonNull Item item) {
				com.c.a.a.a.c.a();
			}
		});

		addItem(bitmapManager, "Log stats", new ItemAction() {
			@Override
			public void onClick(@NonNull Item item) {
				com.c.a.a.a.c.b();
			}
		});

		addBuilder(new MenuBuilder() {
			@Override
			public void build(final @NonNull Context context, final @Nullable String previewUrl,
			                  final @NonNull AVEDocument document,
			                  final @NonNull ReaderView engine) {
				Item fresco = addItem(memory, "Fresco", null);

				addItem(fresco, "Stats", new ItemAction() {
					@Override
					public void onClick(@NonNull Item item) {
						// Logs the entry count and byte size of Fresco's decoded bitmap memory
						// cache and of its encoded memory cache.
						Log.d("FRESCO", "Counting mem bitmap "
								+ com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getBitmapCountingMemoryCache().getCount()
								+ " elems, " + com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getBitmapCountingMemoryCache().getSizeInBytes() + " bytes, ");
						Log.d("FRESCO", "Encoded counting mem cache "
								+ com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getEncodedCountingMemoryCache().getCount()
								+ " elems, " + com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getEncodedCountingMemoryCache().getSizeInBytes() + " bytes");
					}
				});

				addItem(fresco, "Clear and GC", new ItemAction() {
					@Override
					public void onClick(@NonNull Item item) {
						// Fresco's memory caches are cleared first so that their entries can be
						// reclaimed by the collection that is then requested.
						com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
						System.gc();
						Log.d("DEBUG", "Fresco caches cleared.");
					}
				});
			}
		});

		// A new LimitTester is created on every populate, so each load starts with an empty
		// garbage list.
		addBuilder(new LimitTester(memory));

		addBuilder(new MenuBuilder() {
			@Override
			public void build(final @NonNull Context context, final @Nullable String previewUrl,
			                  final @NonNull AVEDocument document,
			                  final @NonNull ReaderView engine) {
				addItem(memory, "LE Usage", new ItemAction() {
					@Override
					public void onClick(@NonNull Item item) {
						// Sums the memory each description's state reports. For example, elements
						// reporting 100, 0 and 50 log two sizes and one zero warning, then "Memory
						// sum: 150 bytes over 3 LEs."
						long memsum = 0;
						for (LayoutElement le : engine.getCurrentLayoutContainer().getLayoutElements()) {
							long memsize = le.getLayoutElementDescription().getState().getMemory();
							memsum += memsize;
							if (memsize == 0) {
								Log.d("DEBUG", le + "\t\t\treported as 0 size, you liar.");
							} else {
								Log.d("DEBUG", le + "\t\t\t" + memsize);
							}
						}
						Log.d("DEBUG", "Memory sum: " + memsum + " bytes over "
								+ engine.getCurrentLayoutContainer().getLayoutElements().size() + " LEs.");
					}
				});
			}
		});

		addBuilder(new MenuBuilder() {
			@Override
			public void build(final @NonNull Context context, final @Nullable String previewUrl,
			                  final @NonNull AVEDocument document,
			                  final @NonNull ReaderView engine) {
				addItem(null, "Colors", new ItemAction() {
					@Override
					public void onClick(@NonNull Item item) {
						context.startActivity(new Intent(context, MaterialColorHightlightDebugActivity.class));
					}
				});
			}
		});

		addBuilder(new MenuBuilder() {
			@Override
			public void build(final @NonNull Context context, final @Nullable String previewUrl,
			                  final @NonNull AVEDocument document,
			                  final @NonNull ReaderView engine) {
				addItem(null, "WebViews", new ItemAction() {
					@Override
					public void onClick(@NonNull Item item) {
						// Get current layout element(s)
						LayoutContainer container = engine.getCurrentLayoutContainer();
						// Reads descriptions from the page model rather than the live layout
						// elements, keeping only the BoxLayoutElement ones.
						List<LayoutElementDescription> lles = container.getPageModel().getLayoutElements();
						final List<BoxLayoutElement> webviews = new ArrayList<BoxLayoutElement>();
						for (LayoutElementDescription elm : lles) {
							if (elm instanceof BoxLayoutElement) {
								webviews.add((BoxLayoutElement)elm);
							}
						}
						final Spinner spinner = new Spinner(context) {
							{
								setAdapter(new BaseAdapter() {
									@Override
									public int getCount() {
										return webviews.size();
									}

									@Override
									public Object getItem(int position) {
										return webviews.get(position);
									}

									@Override
									public long getItemId(int position) {
										// Row ids come from each description's hashCode.
										return getItem(position).hashCode();
									}

									@Override
									public View getView(int position, View convertView, ViewGroup parent) {
										// Reuses the recycled TextView when the spinner offers
										// one, and sets its text from the description's toString.
										TextView text = (TextView) convertView;
										if (text == null) {
											text = new TextView(context);
										}
										text.setText(getItem(position).toString());
										return text;
									}
								});
							}
						};

						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("Select webview");
						builder.setView(spinner);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								BoxLayoutElement selected = (BoxLayoutElement) spinner.getSelectedItem();
								// When the page has no box elements the spinner has no selection,
								// so OK only closes the dialog.
								if (selected == null) {
									return;
								}
								Intent intent = new Intent(context, PureWebViewActivity.class);
								String url = selected.getFileSource().getAbsolutePath();
								if (selected.getFileSource().getType() == Constants.FileSourceType.File || selected.getFileSource().getType() == Constants.FileSourceType.Folder) {
									url = "file://" + url;
								}
								intent.putExtra("extra_url", url);
								context.startActivity(intent);
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						builder.show();
					}
				});
			}
		});

		addBuilder(new MenuBuilder() {
			@Override
			public void build(final @NonNull Context context, final @Nullable String previewUrl,
			                  final @NonNull AVEDocument document,
			                  final @NonNull ReaderView engine) {
				Item locations = addItem(null, "Locations", null);

				addItem(locations, "Anchors", new ItemAction() {
					@Override
					public void onClick(@NonNull Item item) {
						// Builds one AnchorLocation per key of the document's anchor map.
						List<Location2> locations = new ArrayList<Location2>();
						for (String anchor : document.getAnchors().keySet()) {
							locations.add(new AnchorLocation(anchor));
						}
						// Data reaches the list activity through static fields, not intent extras,
						// so they must be set before startActivity, and each click replaces what
						// the previous one left.
						ReaderLocationsListActivity.locations = locations;
						ReaderLocationsListActivity.document = document;
						ReaderLocationsListActivity.engine = engine;
						context.startActivity(new Intent(context, ReaderLocationsListActivity.class));
					}
				});

				addItem(locations, "Scenes", new ItemAction() {
					@Override
					public void onClick(@NonNull Item item) {
						List<Location2> locations = new ArrayList<Location2>();
						for (String scene : document.getSceneTypes().keySet()) {
							locations.add(new SceneLocation(scene));
						}
						ReaderLocationsListActivity.locations = locations;
						ReaderLocationsListActivity.document = document;
						ReaderLocationsListActivity.engine = engine;
						context.startActivity(new Intent(context, ReaderLocationsListActivity.class));
					}
				});

				addItem(locations, "Elements", new ItemAction() {
					@Override
					public void onClick(@NonNull Item item) {
						List<Location2> locations = new ArrayList<Location2>();
						for (Article article : document.getArticles()) {
							// Loads every page of every article through getPageAtIndex, giving one
							// ElementLocation per layout element identifier in the whole document.
							// The cost grows with document size.
							for (int i = 0, count = article.getPageCount(); i < count; i++) {
								Page page = article.getPageAtIndex(context, i);
								for (LayoutElementDescription description : page.getLayoutElements()) {
									locations.add(new ElementLocation(description.getIdentifier()));
								}
							}
						}
						ReaderLocationsListActivity.locations = locations;
						ReaderLocationsListActivity.document = document;
						ReaderLocationsListActivity.engine = engine;
						context.startActivity(new Intent(context, ReaderLocationsListActivity.class));
					}
				});
			}
		});

		addBuilder(new MenuBuilder() {

			@Override
			public void build(final @NonNull Context context, final @Nullable String previewUrl,
			                  final @NonNull AVEDocument document,
			                  final @NonNull ReaderView engine) {
				Item root = addItem(null, "GUI model editors (glasspane only)", null);

				addItem(root, "Menu bar", new ItemAction() {
					@Override
					public void onClick(@NonNull Item item) {
						// ModelEditor gets the object to edit and a refresher through static
						// fields. The refresher casts context to ReaderActivity, so this entry
						// needs the debug bar to be hosted by that activity.
						ModelEditor.sRef = document.getMenuBar();
						ModelEditor.sRefresher = new Runnable() {
							@Override
							public void run() {
								((ReaderActivity) context).refreshBars();
							}
						};
						context.startActivity(new Intent(context, ModelEditor.class));
					}
				});

				addItem(root, "Browse bar", new ItemAction() {
					@Override
					public void onClick(@NonNull Item item) {
						ModelEditor.sRef = document.getLayoutDescription(context).getBrowseBar();
						ModelEditor.sRefresher = new Runnable() {
							@Override
							public void run() {
								((ReaderActivity) context).refreshBars();
							}
						};
						context.startActivity(new Intent(context, ModelEditor.class));
					}
				});

				addItem(root, "LE in current layout container", new ItemAction() {
					@Override
					public void onClick(@NonNull Item item) {
						// The container is captured when the dialog opens. The refresher rebuilds
						// that container even if the reader has moved on since.
						final LayoutContainer container = engine.getCurrentLayoutContainer();
						final List<LayoutElementDescription> list = container.getPageModel().getLayoutElements();

						final Spinner spinner = new Spinner(context) {
							{
								setAdapter(new BaseAdapter() {
									@Override
									public int getCount() {
										return list.size();
									}

									@Override
									public Object getItem(int position) {
										return list.get(position);
									}

									@Override
									public long getItemId(int position) {
										return getItem(position).hashCode();
									}

									@Override
									public View getView(int position, View convertView, ViewGroup parent) {
										TextView text = (TextView) convertView;
										if (text == null) {
											text = new TextView(context);
										}
										text.setText(getItem(position).toString());
										return text;
									}
								});
							}
						};

						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("Select layout element");
						builder.setView(spinner);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Null when the page has no layout elements, since the spinner
								// then has no selection.
								ModelEditor.sRef = spinner.getSelectedItem();
								ModelEditor.sRefresher = new Runnable() {
									@Override
									public void run() {
										if (container != null) {
											// A full rebuild: unlike Hard refresh, it calls load
											// before updateLayout and does not call start.
											Page model = container.getPageModel();
											container.unload(PagerPreloadListener.NONE);
											container.destroy();
											container.bindPage(model);
											container.load(PagerPreloadListener.NONE);
											container.updateLayout();
											container.refresh();
										}
									}
								};
								context.startActivity(new Intent(context, ModelEditor.class));
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						builder.show();
					}
				});
			}
		});

		// Created directly in populate so that the builder registered next can nest the toggles
		// under it.
		final Item debugModes = addItem(null, "Debug modes", null);
		addBuilder(new MenuBuilder() {
			@Override
			public void build(final @NonNull Context context, final @Nullable String previewUrl,
			                  final @NonNull AVEDocument document,
			                  final @NonNull ReaderView engine) {

				// Each title is built from the flag's value when the builder runs, so reopening
				// after a reload shows the current state.
				addItem(debugModes, "Guided reading : " + ReaderConfig.debugGuidedReading, new ItemAction() {
					private final String prefix = "Guided reading : ";

					@Override
					public void onClick(Item item) {
						// Flips the global flag, updates the title and the visible row, then
						// invalidates the current container so it redraws with the new setting.
						ReaderConfig.debugGuidedReading = !ReaderConfig.debugGuidedReading;
						item.title = prefix + ReaderConfig.debugGuidedReading;
						((TextView) item.view).setText(prefix + ReaderConfig.debugGuidedReading);
						LayoutContainer layoutContainer = engine.getCurrentLayoutContainer();
						if (layoutContainer != null) {
							layoutContainer.invalidate();
						}
					}
				});

				addItem(debugModes, "Mask : " + ReaderConfig.showFocusRect, new ItemAction() {
					private final String prefix = "Mask : ";


					@Override
					public void onClick(Item item) {
						ReaderConfig.showFocusRect = !ReaderConfig.showFocusRect;
						item.title = prefix + ReaderConfig.showFocusRect;
						((TextView) item.view).setText(prefix + ReaderConfig.showFocusRect);
						LayoutContainer layoutContainer = engine.getCurrentLayoutContainer();
						if (layoutContainer != null) {
							layoutContainer.invalidate();
						}
					}
				});

				addItem(debugModes, "Enrichments info : " + ReaderConfig.debugEnrichmentsInfo, new ItemAction() {
					private final String prefix = "Enrichment's info : ";


					@Override
					public void onClick(Item item) {
						ReaderConfig.debugEnrichmentsInfo = !ReaderConfig.debugEnrichmentsInfo;
						item.title = prefix + ReaderConfig.debugEnrichmentsInfo;
						((TextView) item.view).setText(prefix + ReaderConfig.debugEnrichmentsInfo);
						// Refreshes the neighbouring containers through the engine instead of only
						// invalidating the current one.
						engine.refreshAdjacentContainers();

					}
				});

				addItem(debugModes, "Log actions : " + ReaderConfig.verboseLogging, new ItemAction() {
					private final String prefix = "Log actions : ";


					@Override
					public void onClick(Item item) {
						// Only the flag and title change; nothing is redrawn.
						ReaderConfig.verboseLogging = !ReaderConfig.verboseLogging;
						item.title = prefix + ReaderConfig.verboseLogging;
						((TextView) item.view).setText(prefix + ReaderConfig.verboseLogging);
					}
				});
			}
		});
	}

	@Override
	public void onThemeChanged(@NonNull UserInterfaceService.Theme theme) {
		// Needs mPanel to exist. The primary colour is set as background before the theme is
		// applied to the same content view.
		mPanel.getContentView().setBackgroundColor(theme.getPrimaryColor());
		theme.applyTo(mPanel.getContentView());
	}
}
