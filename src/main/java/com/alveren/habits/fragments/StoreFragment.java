/*
 * Shows a scrollable store of products and lets the user put one, in a chosen size, into a cart.
 * onCreateView fills the list from a bundled JSON asset through getDrMohansProducts and hands it
 * to ProductsAdapter, which binds each row and handles the buy tap. getData is a network path that
 * refills the same mAlverenProducts list from a remote JSON document and swaps in a new adapter.
 * onAttach must run before the view is built, because mContext and baseActivity are used for
 * inflating, toolbar setup and navigation drawer setup. A buy tap appends to mCartItem and
 * replaces the main layout with CartListFragment.
 */
package com.alveren.habits.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alveren.habits.BaseActivity;
import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.models.CartItem;
import com.alveren.habits.models.AlverenProduct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreFragment extends Fragment {
    private static final String TAG = StoreFragment.class.getSimpleName();
    private Context mContext;
    private Toolbar toolbar;
    private BaseActivity baseActivity;
    private RecyclerView mRecyclerView;
    /**
     * Shared by getData and the adapter created in onCreateView, which keeps this same list
     * object; clearing or adding here changes what that adapter sees.
     */
    private List<AlverenProduct> mAlverenProducts = new ArrayList<AlverenProduct>();
    /**
     * Grows by one CartItem per successful buy tap and is kept only for this fragment instance.
     */
    private ArrayList<CartItem> mCartItem = new ArrayList<CartItem>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The cast throws ClassCastException if the host is not a BaseActivity; setupToolbar and
        // onActivityCreated depend on this field.
        baseActivity = (BaseActivity) activity;
    }

    /**
     * Returns the context captured in onAttach, falling back to getActivity() if that has not
     * happened yet.
     */
    public Context getCxt() {
        if (mContext == null) {
            mContext = getActivity();
        }
        return mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View returnView = inflater.inflate(R.layout.fragment_store, container, false);
        returnView.setTag(TAG);
        toolbar = (Toolbar) returnView.findViewById(R.id.tbStoreFragment);
        // Must follow the toolbar lookup, since setupToolbar dereferences the toolbar field
        // without a null check.
        setupToolbar();
        setHasOptionsMenu(true);
        mRecyclerView = (RecyclerView) returnView.findViewById(R.id.store_list_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(llm);
        // Reassigns the field to the asset-parsed list, so the adapter and mAlverenProducts point
        // at the same list.
        mAlverenProducts = getDrMohansProducts();
        mRecyclerView.setAdapter(new ProductsAdapter((Activity) mContext, mAlverenProducts));
        return returnView;
    }

    private void getData() {
        mAlverenProducts.clear();
        // Each call builds a new request queue; the progress dialog is non-cancelable, so it stays
        // until one of the two listeners hides it.
        final RequestQueue queue = Volley.newRequestQueue(mContext);
        final ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        pDialog.show();
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, "https://api.myjson.com/bins/1jp0f", new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pDialog.hide();
                try {
                    // Expects a top-level "products" array whose objects carry productTitle,
                    // description, imageUrl, price (an int), inStock and currency; a missing key
                    // throws and ends parsing, keeping the products already added.
                    JSONArray products_array = response.getJSONArray("products");
                    for (int i = 0; i < products_array.length(); i++) {
                        JSONObject productObject = products_array.getJSONObject(i);
                        AlverenProduct product = new AlverenProduct();
                        product.setProductTitle(productObject.getString("productTitle"));
                        product.setDescription(productObject.getString("description"));
                        product.setImageUrl(productObject.getString("imageUrl"));
                        product.setPrice(productObject.getInt("price"));
                        product.setInStock(productObject.getBoolean("inStock"));
                        product.setCurrency(productObject.getString("currency"));
                        mAlverenProducts.add(product);
                    }
                    // Products built here get no size list; a fresh adapter is set instead of
                    // notifying the existing one.
                    mRecyclerView.setAdapter(new ProductsAdapter((Activity) mContext, mAlverenProducts));

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, e.toString());
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.toString());
                pDialog.hide();
                // Only a missing connection gets a toast; other Volley errors are just logged.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(mContext, getString(R.string.error_no_connection_toast), Toast.LENGTH_SHORT).show();
                }
            }
        });
        queue.add(req);

    }

    /**
     * Parses products.json from the app assets; the local list shadows the field, so the field is
     * left alone until the caller assigns the result.
     */
    private List<AlverenProduct> getDrMohansProducts() {
        List<AlverenProduct> mAlverenProducts = new ArrayList<AlverenProduct>();
        String loadJSONFromAsset = Utils.loadJSONFromAsset(mContext, "products.json");
        try {
            JSONObject jsonObject = new JSONObject(loadJSONFromAsset);
            JSONArray product_array = jsonObject.getJSONArray("products");
            for (int i = 0; i < product_array.length(); i++) {
                JSONObject product_object = product_array.getJSONObject(i);
                List<String> productSize = new ArrayList<>();
                // Each product must have a "size" array; e.g. ["S","M"] yields productSize [S, M]
                // in the same order.
                JSONArray size = product_object.getJSONArray("size");
                for (int j = 0; j < size.length(); j++) {
                    productSize.add(size.getString(j));
                }
                AlverenProduct alverenProduct = new AlverenProduct(product_object.getString("productTitle"), product_object.getString("description"),
                        product_object.getInt("price"), product_object.getString("imageUrl"), product_object.getBoolean("inStock"), product_object.getString("currency"), productSize);
                mAlverenProducts.add(alverenProduct);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mAlverenProducts;
    }

    /**
     * Installs the toolbar as the activity's support action bar, so getSupportActionBar returns it
     * for the up and home button settings.
     */
    private void setupToolbar() {
        toolbar.setTitle(getResources().getString(R.string.store));
        baseActivity.setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.habits_green_meadows));
        ActionBar actionBar = baseActivity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the toolbar passed to the drawer is already set up.
        baseActivity.setupNavigationDrawer(toolbar);
    }

    public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ViewHolder> {

        private List<AlverenProduct> mAlverenProducts;
        private Activity context;

        public ProductsAdapter(Activity activity, List<AlverenProduct> alverenProducts) {
            super();
            mAlverenProducts = alverenProducts;
            context = activity;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.product_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            // The selected size is kept on the product object itself, so it survives this row
            // being recycled and rebound.
            final AlverenProduct product_item = mAlverenProducts.get(position);
            if (product_item != null) {
                Glide.with(mContext)
                        .load(product_item.getImageUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.graph_background)
                        .into(viewHolder.productImage);
                viewHolder.productTitle.setText(product_item.getProductTitle());
                viewHolder.productPrice.setText("Rs. " + String.valueOf(product_item.getPrice()));
                viewHolder.producDescription.setText(product_item.getDescription());
                viewHolder.buyView.setTag(product_item);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, product_item.getSize());
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                viewHolder.productSize.setAdapter(adapter);
                // A spinner selection writes the size into the product, which the buy handler then
                // checks before adding to the cart.
                viewHolder.productSize.setSelected(false);
                viewHolder.productSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        product_item.setSelectedSize(product_item.getSize().get(pos));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        Toast.makeText(mContext, "Select size for " + product_item.getProductTitle(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The listener captures product_item, so a tap always acts on the product bound at
            // this position.
            viewHolder.buyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.buy_view) {
                        // Blocks the purchase with a toast until a size has been chosen for this
                        // product.
                        if (product_item.getSelectedSize() == null) {
                            Toast.makeText(mContext, "Select size for " + product_item.getProductTitle(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        CartItem mItemToPurchase = new CartItem();
                        mItemToPurchase.setProductName(product_item.getProductTitle());
                        mItemToPurchase.setProductPrice(product_item.getPrice());
                        mItemToPurchase.setCurrenct(product_item.getCurrency());
                        mItemToPurchase.setImageUrl(product_item.getImageUrl());
                        mItemToPurchase.setSize(product_item.getSelectedSize());
                        mCartItem.add(mItemToPurchase);
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        CartListFragment cartFragment = new CartListFragment();
                        // Replaces whatever fills flMainLayout, tagged with the cart fragment's
                        // simple class name.
                        fragmentTransaction.replace(R.id.flMainLayout, cartFragment, CartListFragment.class.getSimpleName());
                        // The arguments carry name, price, size and image URL, but not the
                        // currency, and are set before commit so the cart fragment can read them
                        // once it is created.
                        Bundle args = new Bundle();
                        args.putString("productName", mItemToPurchase.getProduct_name());
                        args.putInt("productPrice", mItemToPurchase.getProductPrice());
                        args.putString("productSize", mItemToPurchase.getSize());
                        args.putString("productImage", mItemToPurchase.getImageUrl());
                        cartFragment.setArguments(args);
                        fragmentTransaction.commit();
                        Toast.makeText(mContext, getString(R.string.item_added_to_cart), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mAlverenProducts.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public Spinner productSize;
            public ImageView productImage;
            public TextView productTitle, productPrice, producDescription, buyView;

            /**
             * Looks up each row view once so onBindViewHolder can reuse them on recycled rows.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                productSize = (Spinner) itemView.findViewById(R.id.spSize);
                productImage = (ImageView) itemView.findViewById(R.id.thumbnail);
                productTitle = (TextView) itemView.findViewById(R.id.title);
                productPrice = (TextView) itemView.findViewById(R.id.product_price);
                producDescription = (TextView) itemView.findViewById(R.id.description);
                buyView = (TextView) itemView.findViewById(R.id.buy_view);
            }
        }
    }
}
