/*
 * Builds the start screen in code, without a layout: a one-column RecyclerView whose rows are
 * plain TextViews, one per title. A tap looks up the class name at the same position and hands it
 * to open, which resolves the name by reflection at the moment of the tap. The shared analytics
 * instance is created here if no other screen has created it yet.
 */
package com.mivorio.dev625086.app643414;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's start screen: lists every screen by its title (R.array.launcher_titles, parallel to
 * the class names in R.array.launcher_classes) and opens the one tapped. An entry that is not an
 * activity is the store link, which opens the store instead.
 */
public class LauncherActivity extends AppCompatActivity {
    RecyclerView recycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AnalyticsHelper.analytics is a shared static, so only the first screen to start creates
        // it; later screens keep that instance.
        if (AnalyticsHelper.analytics == null) {
            AnalyticsHelper.analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        }
        final String[] classNames = getResources().getStringArray(R.array.launcher_classes);
        final String[] titles = getResources().getStringArray(R.array.launcher_titles);

        recycler = new RecyclerView(this);
        recycler.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                // Converts 16 dp to pixels for this screen, so a density of 2.0 gives 32 px of
                // padding on each side.
                int padding = (int) (16 * getResources().getDisplayMetrics().density);
                view.setPadding(padding, padding, padding, padding);
                view.setTextSize(18);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(titles[position]);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the row is tapped, not when it is bound, so a
                        // reused holder opens its current row.
                        open(classNames[holder.getAdapterPosition()]);
                    }
                });
            }

            @Override
            public int getItemCount() {
                // The count comes from titles only, so classNames needs at least as many entries,
                // or a tap on a later row throws ArrayIndexOutOfBoundsException.
                return titles.length;
            }
        });
        setContentView(recycler);
    }

    void open(String className) {
        try {
            Class<?> entry = Class.forName(className);
            // Any loaded class that is not an Activity, or a subclass of one, falls through to the
            // store link.
            if (Activity.class.isAssignableFrom(entry)) {
                startActivity(new Intent(this, entry));
            } else {
                new Googleplay_1588498651_29f4df0189().runIntent(this);
            }
        } catch (ClassNotFoundException e) {
            // An entry that names no class stops the app instead of being skipped.
            throw new IllegalStateException(e);
        }
    }
}
