/*
 * Shows a blog post that is fetched as JSON from a URL passed in the launching intent, with an
 * optional header image and one action button whose label and behaviour also come from intent
 * extras. onCreate copies the extras into fields and then calls fetchBlog. The response callback
 * reads imageUrl, and the button listener reads type and shareText, when they run. fetchBlog tags
 * its request with the activity, so onDestroy can cancel it through the shared request queue.
 */
package com.alveren.habits;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.alveren.habits.client.SignUpFlowJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class BlogPostActivity extends AppCompatActivity {

    /**
     * Holds the activity itself, so the anonymous listeners and callbacks can reach a Context
     * without qualifying `this`.
     */
    private Context mContext;
    private TextView tvBlogPostText;
    private ImageView ivBlogPostImage;
    /**
     * Chooses what the action button does; it stays "upgrade" when the intent carries no type
     * extra.
     */
    private String type = "upgrade";
    private String text = "Get the full program";
    /**
     * An empty default makes the share case fall back to Utils.getUpgradeToShareText.
     */
    private String shareText = "";
    /**
     * While this stays null or empty, the response handler never touches the image view, so it
     * keeps its layout visibility.
     */
    private String imageUrl = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_post);

        mContext = this;

        ivBlogPostImage = (ImageView) findViewById(R.id.ivBlogPostImage);
        tvBlogPostText = (TextView) findViewById(R.id.tvBlogPostText);
        Button btnBlogPostAction = (Button) findViewById(R.id.btnBlogPostAction);
        ImageButton ibBlogPostBack = (ImageButton) findViewById(R.id.ibBlogPostBack);

        Intent fetchedIntent = getIntent();
        // The URL has no default and goes to fetchBlog as it is.
        String url = fetchedIntent.getStringExtra("onesignal_intent_url");

        // getStringExtra returns null for a missing key, so each field is overwritten only when
        // its extra exists; otherwise the defaults above survive.
        if( fetchedIntent.hasExtra("onesignal_intent_type") ){
            this.type = fetchedIntent.getStringExtra("onesignal_intent_type");
        }

        if( fetchedIntent.hasExtra("onesignal_intent_text") ){
            this.text = fetchedIntent.getStringExtra("onesignal_intent_text");
        }

        if( fetchedIntent.hasExtra("onesignal_intent_share_text") ){
            this.shareText = fetchedIntent.getStringExtra("onesignal_intent_share_text");
        }

        if( fetchedIntent.hasExtra("onesignal_image_url") ){
            this.imageUrl = fetchedIntent.getStringExtra("onesignal_image_url");
        }

        // Volley runs the request asynchronously, so the post text and image appear later in
        // onResponse on the main thread.
        fetchBlog( url );

        btnBlogPostAction.setText( this.text );

        btnBlogPostAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both "upgrade" and default call callUpgradeMethod, but only "upgrade" also
                // finishes; for example, a type of "promo" starts the upgrade and leaves this
                // screen open behind it.
                switch ( BlogPostActivity.this.type ){
                    case "upgrade":
                        Utils.callUpgradeMethod( BlogPostActivity.this, mContext );
                        BlogPostActivity.this.finish();
                        break;

                    case "dismiss":
                        BlogPostActivity.this.finish();
                        break;

                    // Opens a system chooser for plain-text sharing; onActivityResult only defers
                    // to super, so the chooser's result changes nothing here.
                    case "share":
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra( Intent.EXTRA_SUBJECT,"Reduce your risk of Diabetes now");
                        // The intent's share text wins only when it is non-null and non-empty;
                        // otherwise the generic upgrade share text is used.
                        if (BlogPostActivity.this.shareText != null && !BlogPostActivity.this.shareText.isEmpty()){
                            shareIntent.putExtra(Intent.EXTRA_TEXT, BlogPostActivity.this.shareText);
                        }else {
                            shareIntent.putExtra(Intent.EXTRA_TEXT, Utils.getUpgradeToShareText(mContext));
                        }
                        startActivityForResult(Intent.createChooser(shareIntent, "Share via"), 49);
                        break;


                    default:
                        Utils.callUpgradeMethod( BlogPostActivity.this, mContext );
                }
            }
        });

        ibBlogPostBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlogPostActivity.this.finish();
            }
        });
    }


    /**
     * Sends a GET to url and expects a body shaped like {"post": {"content": "<html>"}}; only a
     * successful response changes the screen.
     */
    private void fetchBlog(String url ){

        JsonObjectRequest jsonObjectRequest = new SignUpFlowJSONRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject post = response.getJSONObject( "post" );
                    // A stylesheet link is prepended to the post HTML, and the combined string is
                    // passed to Html.fromHtml for the text view.
                    String rawHTML = "<link rel=\"stylesheet\" type=\"text/css\" href=\"blog_style.css\" />" + post.getString( "content" );
                    BlogPostActivity.this.tvBlogPostText.setText(Html.fromHtml( rawHTML ));

                    // Sits inside the try after the text is set, so a missing "post" or "content"
                    // throws JSONException first and skips both the text and the image.
                    if( BlogPostActivity.this.imageUrl != null && !BlogPostActivity.this.imageUrl.isEmpty() ) {
                        BlogPostActivity.this.ivBlogPostImage.setVisibility( View.VISIBLE );
                        // Glide shows the refresh drawable while loading and again if the load
                        // fails, so the slot is never left blank.
                        Glide.with(BlogPostActivity.this.mContext)
                                .load(BlogPostActivity.this.imageUrl)
                                .error(R.drawable.ic_refresh_green_24dp)
                                .placeholder(R.drawable.ic_refresh_green_24dp)
                                .crossFade()
                                .dontAnimate()
                                .into(BlogPostActivity.this.ivBlogPostImage);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Disabling the cache makes each opening fetch the post again instead of reading a stored
        // copy.
        jsonObjectRequest.setShouldCache(false);
        // The activity is the tag that cancelAll(this) in onDestroy matches, which drops the
        // request so onResponse never runs against a destroyed screen.
        jsonObjectRequest.setTag(this);
        Habits.getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar home/up item closes this screen, like the back button.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        Habits.getRequestQueue().cancelAll(this);
        super.onDestroy();
    }
}
