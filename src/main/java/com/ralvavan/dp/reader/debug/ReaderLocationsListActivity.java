/*
 * Shows a scrollable list of reader locations, each row with a thumbnail image and the location's
 * text, and moves the reader to a location when its row is tapped. The activity, its adapter and
 * its row views all share three static fields, which the caller must fill before the activity
 * starts. The adapter creates one LocationItemView per row and binds it to locations by position.
 * A tap closes the activity and then hands the chosen location to the shared engine.
 */
package com.ralvavan.dp.reader.debug;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Collection;
import java.util.List;

/**
 * Helper Activity to show a list of locations in a collection
 */
public class ReaderLocationsListActivity extends AppCompatActivity
{
    /**
     * Backs the list: the adapter reads its size and items directly, so it must be non-null and
     * set before onCreate builds the list.
     */
    public static List<Location2> locations;
    /**
     * Receives the tapped location; each row's click handler uses it.
     */
    public static ReaderView engine;
    /**
     * Supplies the image file for each row's thumbnail.
     */
    public static AVEDocument document;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //noinspection unchecked
        Collection<Location2> incomingLocations = (Collection<Location2>) getIntent().getSerializableExtra("ExtraLocations");

        final RecyclerView listView = new RecyclerView(this);
        listView.setLayoutManager(new LinearLayoutManager(ReaderLocationsListActivity.this));
        // The activity itself is passed as the context, which lets each row later cast
        // getContext() back to this activity in order to finish it.
        listView.setAdapter(new LocationsAdapter(ReaderLocationsListActivity.this));
        setContentView(listView);
    }

    /**
     * Row view built in code: a fixed-width thumbnail on the left, then the label filling the rest
     * of the horizontal layout.
     */
    static class LocationItemView extends LinearLayout
    {
        SimpleDraweeView image;
        TextView label;

        public LocationItemView(final Context context)
        {
            super(context);

            setOrientation(HORIZONTAL);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            addView(image = new SimpleDraweeView(context)
            {
                {
                    // Width is 200 pixels; with the 0.75 width-to-height aspect ratio below, the
                    // drawee derives a height of about 267 pixels.
                    setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
                    setAspectRatio(.75f);
                }
            });
            addView(label = new TextView(context));
        }

        /**
         * Called on every bind, so the image, the text and the click listener are all replaced
         * when a recycled row shows a different location.
         */
        public void setLocation(final Location2 location)
        {
            // The document maps the location to a local file, and that file's URI is loaded into
            // the thumbnail.
            image.setImageURI(Uri.fromFile(document.getFileForLocation(getContext(), location)));
            label.setText(location.toString());
            setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((ReaderLocationsListActivity)getContext()).finish();
                    // Runs after finish() has been requested, so the engine resolves the location
                    // while this list is closing.
                    engine.resolveLocationIndices(location);
                }
            });
        }
    }

    static class LocationViewHolder extends RecyclerView.ViewHolder
    {
        public LocationViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    static class LocationsAdapter extends RecyclerView.Adapter<LocationViewHolder>
    {
        Context context;

        LocationsAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public LocationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            return createItemViewHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(LocationViewHolder holder, int i)
        {
            bindItem(holder, i);
        }

        public LocationViewHolder createItemViewHolder(ViewGroup parent, int viewType)
        {
            return new LocationViewHolder(new LocationItemView(context));
        }

        /**
         * The position indexes straight into the shared static list.
         */
        public void bindItem(LocationViewHolder holder, int position)
        {
            ((LocationItemView)holder.itemView).setLocation(locations.get(position));
        }

        @Override
        public int getItemCount()
        {
            return locations.size();
        }
    }
}
