package com.lorvimex.libraryview;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvimex.R;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.restlibrary.database.DatabaseContract;
import com.lorvimex.restlibrary.object.ContentUrl;

/**
 * Shows a page under a title bar through UrlDetailFragment: either the URL given in
 * EXTRAURLTOOPEN, titled with EXTRAURLTITLE, or the target URL of the "url" content whose id is
 * in EXTRACONTENT.
 */
public class UrlDetailActivity extends BaseActivity {

    private TextView title;
    private ImageView menuButton;
    private ImageView actionButton;

    private ContentUrl content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_url_detail);

        title = (TextView) findViewById(R.id.title);
        menuButton = (ImageView) findViewById(R.id.titlebar_menu_button);
        actionButton = (ImageView) findViewById(R.id.titlebar_action_button);

        title.setTypeface(getTypeface(TYPEFACE_SECONDARY));

        actionButton.setVisibility(View.GONE);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String url = getIntent().getStringExtra(HomeActivity.EXTRA_URL_TO_OPEN);

        // A given URL wins; it is wrapped in a content so the fragment takes it the same way.
        // Otherwise the content is read by id; if several rows match, the last one wins.
        if (!TextUtils.isEmpty(url)) {
            content = new ContentUrl();
            content.set_name(getIntent().getStringExtra(HomeActivity.EXTRA_URL_TITLE));
            content.setTarget_url(url);
        } else {
            int contentId = getIntent().getIntExtra(HomeActivity.EXTRA_CONTENT, -1);
            Cursor cursor = getContentResolver().query(DatabaseContract.getContentUri(getBaseContext(), contentId), null, null, null, null);
            while (cursor.moveToNext()) {
                content = new ContentUrl(cursor);
            }
            cursor.close();
        }

        if (content == null) {
            Toast.makeText(this, getString(R.string.missing_content), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        title.setText(content.get_name());

        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, UrlDetailFragment.getInstance(content))
                .commitAllowingStateLoss();
    }
}
