package com.lorvimex.libraryview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvimex.R;
import com.lorvimex.libraryview.adapters.SubcategoryAdapter;
import com.lorvimex.libraryview.base.BaseFragment;
import com.lorvimex.libraryview.event.SubcategoryFilterEvent;
import com.lorvimex.restlibrary.object.Category;

import de.greenrobot.event.EventBus;

/**
 * Horizontal strip with one entry per child of a category. Picking an entry posts a
 * SubcategoryFilterEvent with that child, which the list fragment reloads on.
 */
public class SubcategoryFragment extends BaseFragment {

    private Category currentSelectedCat;
    private Category[] children;
    private int startChildPosition;
    private SubcategoryAdapter subcategoryAdapter;
    private RecyclerView rvSubcategory;

    /**
     * HomeActivity hides the container without removing this fragment, so the shadow under the
     * strip follows whether the strip is on screen after each layout.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener shadowListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (getBaseActivity() instanceof HomeActivity)
                ((HomeActivity) getBaseActivity()).showSubcategoryShadow(rvSubcategory.isShown());
        }
    };

    public SubcategoryFragment() {
    }

    /**
     * The strip starts on the first child, the one HomeActivity opens the list with.
     */
    public static SubcategoryFragment newInstance(Category cat) {
        Bundle b = new Bundle();
        b.putSerializable("category", cat);
        SubcategoryFragment fragment = new SubcategoryFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * The strip starts on the child at startChildPosition, and that child is posted as the filter
     * once the list fragment is in place.
     */
    public static SubcategoryFragment newInstance(Category cat, int startChildPosition) {
        SubcategoryFragment fragment = newInstance(cat);
        fragment.getArguments().putInt("startChildPosition", startChildPosition);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentSelectedCat = (Category) getArguments().getSerializable("category");
        startChildPosition = getArguments().getInt("startChildPosition", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subcategory, container, false);

        rvSubcategory = rootView.findViewById(R.id.rv_subcategory);
        rvSubcategory.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        children = currentSelectedCat.getChildrenFromDatabase(getActivity());

        subcategoryAdapter = new SubcategoryAdapter(getBaseActivity(), children, new SubcategoryAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The adapter has already stored the position as selected; the rows repaint here.
                subcategoryAdapter.notifyDataSetChanged();
                rvSubcategory.smoothScrollToPosition(position);

                EventBus.getDefault().post(new SubcategoryFilterEvent(children[position]));
            }
        });
        subcategoryAdapter.setSelectedIndex(startChildPosition);
        rvSubcategory.setAdapter(subcategoryAdapter);
        rvSubcategory.scrollToPosition(startChildPosition);

        if (getArguments().containsKey("startChildPosition")) {
            // HomeActivity commits this fragment before the list of the first child, so the
            // filter is posted only after the pending transactions have run.
            rvSubcategory.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new SubcategoryFilterEvent(children[startChildPosition]));
                }
            });
        }

        rvSubcategory.getViewTreeObserver().addOnGlobalLayoutListener(shadowListener);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rvSubcategory.getViewTreeObserver().removeOnGlobalLayoutListener(shadowListener);
        if (getBaseActivity() instanceof HomeActivity)
            ((HomeActivity) getBaseActivity()).showSubcategoryShadow(false);
    }
}
