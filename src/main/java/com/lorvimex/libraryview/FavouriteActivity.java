/*
 * Shows the user's favourites in a container that holds either a list fragment or a map fragment,
 * with the title-bar action button switching between them. refreshList reloads the favourites from
 * the base application, decides from their coordinates whether the map is offered, and puts a
 * fresh list fragment in the container or shows the empty panel instead. The click handler and
 * refreshList share the list, hasMap and inMap fields. When a detail screen started with
 * REQUEST_FAVOURITE_DETAIL returns OK, the list is reloaded and the OK result is passed on to this
 * activity's own caller.
 */
package com.lorvimex.libraryview;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvimex.R;
import com.lorvimex.libraryview.adapters.RecyclerContentAdapter;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.libraryview.base.BaseFragment;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.object.ContentPoi;

import java.util.ArrayList;

public class FavouriteActivity extends BaseActivity {

    // Elementi grafici
    private TextView title;
    private TextView subtitleNoContent;
    private ImageView backButton;
    private ImageView actionButton;
    /**
     * Panel shown in place of the fragment container when there are no favourites.
     */
    private LinearLayout noData;
    FrameLayout fragmentContainer;
    RecyclerContentAdapter adapter;

    // Variabili
    ArrayList<Content> list;

    BaseFragment fragment;

    /**
     * True while the map fragment is in the container; each tap of the action button flips it.
     */
    private boolean inMap = false;
    /**
     * Set by refreshList when at least one favourite can be placed on the map; while it is false,
     * taps on the action button do nothing.
     */
    private boolean hasMap = false;

    /**
     * Request code for starting a favourite's detail screen; onActivityResult matches it to decide
     * whether to reload.
     */
    public static final int REQUEST_FAVOURITE_DETAIL = 1000;

    /*
      Override metodo OnCreate
      Inizializza l'activity, dichiara i listener, esegue richiamo classe RecyclerAdapter
    */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);

        title = (TextView) findViewById(R.id.title);
        subtitleNoContent = (TextView) findViewById(R.id.subtitle_no_content);
        backButton = (ImageView) findViewById(R.id.titlebar_menu_button);
        actionButton = (ImageView) findViewById(R.id.titlebar_action_button);
        fragmentContainer = (FrameLayout) findViewById(R.id.container);
        noData = (LinearLayout) findViewById(R.id.empty_favourite);

        // refreshList sets the visibility of the container, the action button and the empty panel,
        // so it must run after the lookups above.
        refreshList();
        title.setTypeface(getTypeface(TYPEFACE_SECONDARY));
        title.setText(getString(R.string.title_preferiti));
        subtitleNoContent.setTypeface(getTypeface(TYPEFACE_PRIMARY));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Smista il click del pulsante action (Mappa o Lista) in base al contesto

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (hasMap) {
                    if (!inMap) {
                        // The icon now shows the list icon, the view the next tap returns to.
                        actionButton.setImageResource(R.drawable.lista_icona);

                        FragmentManager fragmentManager = getFragmentManager();

                        // The map fragment gets a new ArrayList holding the same Content objects,
                        // while the list fragment below is given the list field itself.
                        fragment = MapFragment.newInstance(new ArrayList<Content>(list));
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        // The four animators are enter, exit, pop-enter and pop-exit; the list
                        // branch swaps the right and left pairs so the card flips back the other
                        // way.
                        fragmentTransaction.setCustomAnimations(
                                R.animator.card_flip_right_in,
                                R.animator.card_flip_right_out,
                                R.animator.card_flip_left_in,
                                R.animator.card_flip_left_out);

                        fragmentTransaction.replace(R.id.container, fragment);
                        fragmentTransaction.commit();

                        inMap = true;

                    } else {
                        actionButton.setImageResource(R.drawable.poi_list);

                        FragmentManager fragmentManager = getFragmentManager();

                        fragment = ListFragment.newInstance(list);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        fragmentTransaction.setCustomAnimations(
                                R.animator.card_flip_left_in,
                                R.animator.card_flip_left_out,
                                R.animator.card_flip_right_in,
                                R.animator.card_flip_right_out);

                        fragmentTransaction.replace(R.id.container, fragment);
                        fragmentTransaction.commitAllowingStateLoss();
                        inMap = false;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the detail request triggers a reload; every other result goes to
        // the superclass.
        if (requestCode == REQUEST_FAVOURITE_DETAIL && resultCode == RESULT_OK) {
            refreshList();
            // Reports OK upward so the screen that opened this one also knows the favourites may
            // have changed.
            setResult(RESULT_OK);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reloads the favourites and rebuilds the screen from them; it is called from onCreate and
     * after a detail screen returns OK.
     */
    public void refreshList() {

        // The cast assumes the application returns an ArrayList; any other List type throws
        // ClassCastException here.
        this.list = (ArrayList<Content>) getBaseApplication().getFavourites();

        // Null and empty are handled alike: the container is hidden, the action button becomes
        // invisible but keeps its place in the title bar, and hasMap is left as it was.
        if (this.list == null || this.list.size() == 0) {
            fragmentContainer.setVisibility(View.GONE);
            actionButton.setVisibility(View.INVISIBLE);
            noData.setVisibility(View.VISIBLE);
        } else {

            // Reset before the scan so that a reload with no placeable POI turns the map option
            // off.
            hasMap = false;
            for (Content c : list) {
                if (c instanceof ContentPoi) {
                    ContentPoi poi = (ContentPoi) c;
                    // Both boxed coordinates must be non-null and not NaN; for example, a POI with
                    // latitude 45.0 and longitude NaN does not count.
                    if (poi.getLongitude() != null && poi.getLatitude() != null && !Double.isNaN(poi.getLongitude()) && !Double.isNaN(poi.getLatitude())) {
                        hasMap = true;
                        break;
                    }
                }
            }

            if (hasMap) {
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.INVISIBLE);
            }

            FragmentManager fragmentManager = getFragmentManager();

            // Whatever was in the container, including the map, is replaced by a list fragment.
            ListFragment fragment = ListFragment.newInstance(list);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.container, fragment);
            // commitAllowingStateLoss lets the transaction run even after the activity state has
            // been saved, as can happen when refreshList is reached from onActivityResult; a plain
            // commit would throw IllegalStateException then.
            fragmentTransaction.commitAllowingStateLoss();

            adapter = new RecyclerContentAdapter(this, list, RecyclerContentAdapter.TYPE_LIST, false);

            noData.setVisibility(View.GONE);
        }

    }
}
