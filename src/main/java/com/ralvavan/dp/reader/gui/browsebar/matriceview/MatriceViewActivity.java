/*
 * Shows a full-screen grid of every page of every article in the document. The document and an
 * optional background style arrive through ActivityExtraReference, and the current article id and
 * reading direction arrive in the intent. onCreate sets the static column width, builds the grid,
 * fills it and scrolls to the current article. Tapping a cell finishes the activity with the
 * cell's position as the result.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.gui.BarButtonStyle;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

public class MatriceViewActivity extends Activity implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private AFGenAdapter<PageItem> adapter;
    private  List<PageItem> items;

    private AVEDocument document;
    private Class<?> itemClass;
    /**
     * Shared with MatricePageGridItem, which reads it when a cell is built; onCreate sets it to
     * 160 dp on phones and 220 dp otherwise, before any cell exists.
     */
    public static int columnWidth = -1;
    private String articleId;
    private BarButtonStyle background;
    private boolean rightToLeft = false;

    public static BarButtonStyle createBackground(Context pContext) {
        BarButtonStyle buttonStyle;
        buttonStyle = new BarButtonStyle();
        // The drawable is tiled on both axes so it repeats across the grid background; the cast
        // assumes the resource is a bitmap.
        buttonStyle.setIcon(pContext.getResources().getDrawable(R.drawable.afdpreader_matrice_view_bg));
        BitmapDrawable bitmap = (BitmapDrawable) buttonStyle.getIcon();
        bitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return buttonStyle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null){
            articleId = intent.getExtras().getString("ArticleID");
            rightToLeft = intent.getExtras().getBoolean("rightToLeft");
        }

        // Without extras the activity logs and finishes at once; index 0 must hold the document
        // and index 1 the style, which may be null.
        Object[] extras = ActivityExtraReference.getInstance().getExtras(MatriceViewActivity.class);
        if(extras == null){
            Log.e("MatriceViewActivity", "ActivityExtraReference.getExtras returned null, you should pass some extras before calling that activity.");
            finish();
            return;
        }

        document = (AVEDocument)extras[0];
        background = (BarButtonStyle)extras[1];
        if(background == null)
            background = createBackground(this);


        DeviceUtils.DeviceType deviceType = DeviceUtils.getDeviceType(this);

        if(deviceType == DeviceUtils.DeviceType.PHONE) {
            columnWidth = DensityUtils.dpToPx(160);
            // Phones and other devices also use different cell classes, which the adapter
            // instantiates.
            itemClass = MatricePageGridItem.class;
        }else{
            columnWidth = DensityUtils.dpToPx(220);
            itemClass = MatricePageGridItemForTablet.class;
        }

        setupGrid();
        loadItems();
        selectArticle(articleId);
    }

    protected void setupGrid() {
        gridView = new GridView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(lp);

        ViewUtils.setBackgroundCompat(gridView, background.getIcon());
        gridView.setFastScrollEnabled(true);
        gridView.setCacheColorHint(Color.TRANSPARENT);

        gridView.setSelector(android.R.color.transparent);
        gridView.setOnItemClickListener(this);

        // -1 is GridView.AUTO_FIT, so the column count follows the column width, and the stretch
        // mode widens the columns to fill the row.
        gridView.setNumColumns(-1);
        gridView.setColumnWidth(columnWidth);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        if(rightToLeft)
        {
            // Mirrors the grid so pages run right to left; each cell mirrors itself back so its
            // contents still read normally.
            gridView.setRotationY(180);
        }

        // The adapter keeps this list, so loadItems appends to it instead of replacing it.
        items = new ArrayList<PageItem>();
        adapter = new AFGenAdapter<PageItem>(this, items, itemClass);
        gridView.setAdapter(adapter);

        setContentView(gridView);
    }

    public void loadItems(){

        List<PageItem> items = new ArrayList<PageItem>();

        if(document != null){
            LayoutDescription layoutDescription = document.getLayoutDescription(this);

            // Adds one item per page, in article order and then in page order within each
            // article's layout for this context.
            for(Article article : document.getArticles()){
                for(Page page : article.findLayout(layoutDescription).getPages())
                    items.add(new PageItem(document, page, background, rightToLeft));
            }

            this.items.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    public void selectArticle(String pArticleId)
    {
        // Stored statically so every cell, when rebound by notifyDataSetChanged, can compare its
        // page id with it.
        MatricePageGridItem.currentArticleId = pArticleId;
        adapter.notifyDataSetChanged();

        if(items.size() > 0)
        {
            // Looking the position of the selected page
            int spreadPos = 0;
            for(PageItem spread : items)
            {
                if(spread.page.getId().equals(pArticleId))
                {
                    break;
                }

                spreadPos++;
            }

            // No match leaves spreadPos equal to the size, for example 3 for three items, so the
            // grid selects the first cell instead.
            gridView.setSelection(spreadPos < items.size() ? spreadPos : 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Return the index of the clicked page
        Intent data = new Intent();
        // The ArticleID result extra carries the clicked position as an int, while the incoming
        // ArticleID extra is a string.
        data.putExtra("ArticleID", i);
        setResult(RESULT_OK, data);

        finish();

        // Called after finish so the closing activity fades out, as it does on back.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    class PageItem {

        public Page page;
        public AVEDocument document;
        public BarButtonStyle background;
        public boolean rightToLeft;
        public PageItem(AVEDocument pDocument, Page pPage, BarButtonStyle pBackground, boolean pRightToLeft){
            document = pDocument;
            page = pPage;
            background = pBackground;
            rightToLeft = pRightToLeft;
        }
    }
}
