/*
 * Search screen over the app's content list: while the query is empty it shows up to ten recently
 * seen items, and from three characters on it filters the loaded contents by tags, or by name and
 * description for untagged items. Contents load asynchronously through baseApp.getContents.
 * watchingLastSeen records which list is on screen and is checked by onResume and when loading
 * finishes. A tag in the starting intent fills in the query and runs the filter after layout.
 */
package com.lorvimex.libraryview;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvimex.R;
import com.lorvimex.libraryview.adapters.LinearLayoutManagerWithSmoothScroller;
import com.lorvimex.libraryview.adapters.RecyclerContentAdapter;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.listeners.ContentsRequestListener;
import com.lorvimex.restlibrary.models.ContentTypes;
import com.lorvimex.restlibrary.object.Content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchActivity extends BaseActivity{

    /**
     * Intent extra that fills in the search box; without it the screen opens on the recently seen
     * list with the keyboard shown.
     */
    public static final String TAG_FILTER="tagFilter";
    public static final String EXTRA_CONTENT = "EXTRACONTENT";
    /**
     * True while the recently seen list is displayed; onResume reloads that list only in this
     * state, so coming back to a results list keeps it.
     */
    boolean watchingLastSeen=true;
	ImageView back;
    RecyclerView recyclerView;
    EditText search;
    LinearLayout searchBackground;

    TextView lastSeenTextView;

    private List<Content> contents;
    /**
     * Result of the last filter with non-empty text, reused by onActivityResult to restore the
     * list.
     */
    private List<Content> tempContents;
    /**
     * Query of the last filter, handed to the adapter together with the results.
     */
    String searchText="";

    @Override
    protected void onResume() {
        super.onResume();
        if(watchingLastSeen)
            showLastSeen();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        contents = new ArrayList<>();

        setContentView(R.layout.activity_search);

        String tag=null;
        Intent intent= getIntent();
        if(intent.hasExtra(TAG_FILTER))
            tag=intent.getExtras().getString(TAG_FILTER);



		searchBackground=(LinearLayout)findViewById(R.id.search_background);
        back = (ImageView)findViewById(R.id.back);



        search = (EditText)findViewById(R.id.search);
        search.setTypeface(getTypeface(TYPEFACE_TERTIARY));
        lastSeenTextView=(TextView) findViewById(R.id.last_seen);
        recyclerView = (RecyclerView) findViewById(R.id.search_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(this));

        // Setting Listeners
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {});


        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			}
		});

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Three states by length: 0 shows the recent items, 1 or 2 characters fade both
                // views out without filtering, 3 or more run the filter. Typing "abc" fades out at
                // "a" and "ab" and filters at "abc".
                if(s.length()==0)
                {
                    watchingLastSeen=true;
                    recyclerView.animate().alpha(0.5f).setDuration(200);
                    lastSeenTextView.animate().alpha(1.0f).setDuration(200);
                    lastSeenTextView.setVisibility(View.VISIBLE);
                    showLastSeen();
                }
                else if(s.length()>0 && s.length()<3) {
                    watchingLastSeen=false;
                    recyclerView.animate().alpha(0.0f).setDuration(200);
                    lastSeenTextView.animate().alpha(0.0f).setDuration(200);
                }
                else if(s.length()>2)
                {
                    watchingLastSeen=false;
                    // Clearing and fading the list back to full alpha undoes the fade-out of the
                    // 1–2 character state.
                    recyclerView.clearAnimation();
                    recyclerView.animate().alpha(1.0f);
                    lastSeenTextView.setVisibility(View.GONE);
                    filterSearch();
                }
            }
        });

        // Ottengo la lista dei contenuti
        baseApp.getContents(this
                , new ContentsRequestListener()
        {

            @Override
            public void onRequestComplete(List<Content> contentsList) {

                // Until this completes, contents is the empty list from onCreate and a search
                // finds nothing. Filtering again here serves a query of three or more characters
                // typed during loading; the recently seen list stays while it is shown.
                contents=contentsList;
                hideLoader();
                if(!watchingLastSeen && search.length()>2)
                    filterSearch();
            }

            @Override
            public void onProgress(double totalProgress,String message) {

                // Progress is cast to int for the loader, dropping any fraction.
                showLoader((int)totalProgress);


            }

            @Override
            public void onError() {

                hideLoader();
            }

        },null,false);
        // Se il filtro tag ha un valore, lancio la ricerca, altrimenti mostro gli ultimi contenuti visti
        if(TextUtils.isEmpty(tag))
        {
            search.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            showLastSeen();
        }
        else{
            // setText fires afterTextChanged before the flags below are set; the posted
            // filterSearch then runs after layout whatever the tag's length.
            search.setText(tag);
            search.setSelection(tag.length());
            watchingLastSeen=false;
            lastSeenTextView.setVisibility(View.GONE);
            recyclerView.post(new Runnable(){
                @Override
                public void run(){
            		filterSearch();
        		}
        	});
        }

	}




    private void showLastSeen(){
        List<Content> listlastcontent=getBaseApplication().getLastSeenContents();
        if(listlastcontent==null||listlastcontent.size()==0){
            lastSeenTextView.setVisibility(View.GONE);
            return;
        }

        // Most recent first
        Collections.reverse(listlastcontent);
        // Keeps the first ten after reversal, so 25 stored items yield the 10 most recent.
        if(listlastcontent.size()>10){
            List<Content> lastseen= new ArrayList<>();
            for(int i=0;i<10;i++){
                lastseen.add(listlastcontent.get(i));
            }
            listlastcontent= lastseen;
        }


        // Half alpha sets the recent list apart from results; filterSearch restores full alpha.
        recyclerView.setAlpha(0.5f);
        recyclerView.setAdapter(new RecyclerContentAdapter(this, listlastcontent,RecyclerContentAdapter.TYPE_LIST,false));

    }
	
	/**
	 * Builds a new adapter from the current query. Notification items are skipped, and matching
	 * ignores case. Each content is added at most once, because every match is followed by break
	 * or continue.
	 */
	private void filterSearch(){
        List<Content> result= new ArrayList<>();

        searchText=search.getText().toString();
		if(searchText.length()>0)
		{

            // Filtro i contenuti per tag, altrimenti per nome e descrizione
            for (Content content : contents) {

                if(content.get_type().equals(ContentTypes.notification))
                    continue;

                // An item whose first tag is non-empty is matched only on its tags: with query
                // "pas", tags ["pasta"] match, but tags ["rice"] with name "Pasta" do not, since
                // the continue skips name and description.
                if(content.getTags().size()!=0 && !TextUtils.isEmpty(content.getTags().get(0))) {
                    for(String tag: content.getTags()){

                        if(tag.toLowerCase().contains(searchText.toLowerCase())) {
                            result.add(content);
                            break;
                        }

                    }
                    continue;
                }

                if (content.get_name().toLowerCase().contains(searchText.toLowerCase())) {
                    result.add(content);
                    continue;
                }
                if(content.get_description_text().toLowerCase().contains(searchText.toLowerCase()))
                    result.add(content);

            }

            // With empty text the adapter gets an empty list and tempContents keeps the previous
            // result.
            tempContents=result;
		}

        recyclerView.setAlpha(1.0f);
        recyclerView.setAdapter(new RecyclerContentAdapter(this, result, RecyclerContentAdapter.TYPE_LIST,false,searchText));
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1000 with RESULT_OK rebuilds the adapter from the saved results and query
        // instead of filtering again.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // Restore the last search results
            recyclerView.setAdapter(new RecyclerContentAdapter(this, tempContents, RecyclerContentAdapter.TYPE_LIST, false, searchText));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Same fade transition as the back arrow in the toolbar.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }


}
