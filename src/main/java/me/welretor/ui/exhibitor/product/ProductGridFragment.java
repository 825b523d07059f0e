/*
 * Shows an exhibitor's products as a grid of cards fed by a loader, and sends one "view" metric
 * that lists the loaded products. newInstance stores the arguments, and onCreate reads them and
 * builds the DAO. onActivityCreated then creates the adapter, attaches it and starts loader 1.
 * Each result that loader delivers goes to the adapter, sets the title from the row count, and is
 * passed to readProducts. The context stored in onAttach is used by loader creation, the adapter
 * and the error toasts.
 */
package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.ScreenTypeResolver;
import me.welretor.db.dao.ProductDao;
import me.welretor.db.tables.ProductTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.BaseListFragment;

import org.apache.commons.lang3.StringUtils;

public class ProductGridFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<com.e.a.a.c_2<ProductTable>> {

    private Context context;

    private com.e.a.d.a_2<ProductTable> adapter;

    private String exhibitorUid;

    private String itemId;

    private ProductDao productDao;

    /**
     * Set on the first non-null result, so the view metric is sent at most once per fragment
     * instance even when the loader delivers again.
     */
    private boolean dataLoaded = false;

    public ProductGridFragment() {
    }

    /**
     * The keys written here are the ones readArguments requires; a missing key makes it finish the
     * activity.
     */
    public static ProductGridFragment newInstance(String itemId, String exhibitorUid) {
        ProductGridFragment productGridFragement = new ProductGridFragment();
        Bundle bundle = new Bundle();
        bundle.putString("itemId", itemId);
        bundle.putString("exhibitorUID", exhibitorUid);
        productGridFragement.setArguments(bundle);

        return productGridFragement;
    }

    @Override
    public Loader<com.e.a.a.c_2<ProductTable>> onCreateLoader(int i, Bundle bundle) {
        // Relies on productDao having been built in onCreate for this itemId, so the loader must
        // not start before onCreate.
        com.e.a.c.a_2<ProductTable> loader = productDao.createLoader(context);
        loader.a(ProductTable.contentUri);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<com.e.a.a.c_2<ProductTable>> cLoader, com.e.a.a.c_2<ProductTable> cursor) {
        adapter.a(cursor);
        // The title needs a cursor for its count and an attached fragment for getString; for
        // example, 12 rows puts 12 into product_grid_title.
        if(isAdded() && cursor != null) {
            setTitleText(getString(R.string.product_grid_title,
                    cursor.getCount()));
        }
        readProducts(cursor);
    }

    @Override
    public void onLoaderReset(Loader<com.e.a.a.c_2<ProductTable>> cLoader) {
        adapter.a(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        productDao = new ProductDao(itemId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ProductCursorAdapter(context, itemId);
        setListShown(true);
        setListAdapter(adapter);
        // initLoader reuses an existing loader with id 1 and delivers its last result again, which
        // is why readProducts checks dataLoaded.
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.product_grid;
    }

    /**
     * A missing key or a blank exhibitor uid shows the error toast and finishes the activity. A
     * blank itemId is accepted as is. This relies on context already being set by onAttach.
     */
    private void readArguments() {
        if (getArguments() != null
                && getArguments().containsKey("exhibitorUID")
                && getArguments().containsKey("itemId")) {
            itemId = getArguments().getString("itemId");
            exhibitorUid = getArguments().getString("exhibitorUID");
            if (StringUtils.isBlank(exhibitorUid)) {
                Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    /**
     * Builds ProductCard views for the grid and reuses the view the list passes back when it
     * recycles one.
     */
    private static class ProductCursorAdapter extends com.e.a.d.a_2<ProductTable> {

        // Ids of products whose card has already been shown once; the card style is
        // applied only the first time a product appears.
        private Set<String> seenIds = new HashSet<>();

        private Context context;
        private String exhibitorUid;

        public ProductCursorAdapter(Context context, String exhibitorUid) {
            super(new ProductTable());
            this.context = context;
            this.exhibitorUid = exhibitorUid;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = new ProductCard(context);
                // Only newly created cards get layout params, which set full width and the
                // product_card_grid_height dimension; recycled cards keep theirs.
                int height = (int) context.getResources().getDimension(R.dimen.product_card_grid_height);
                convertView.setLayoutParams(
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                height
                        )
                );
            }

            ProductTable product = a(position).copy();

            ProductCard productCard = ((ProductCard) convertView);
            // Binding runs on every call, so a recycled card shows the product at its new
            // position.
            productCard.bind(product, exhibitorUid, "list");

            // The first time a product id appears, applyCardStyle runs and the id is recorded.
            // Later calls for the same id skip it, for example when the user scrolls back up.
            if (!isSeen(product)) {
                unbindCard(productCard);
                markSeen(product);
            }

            return convertView;
        }

        private boolean isSeen(ProductTable product) {
            return seenIds.contains(product.getProductId());
        }

        private void markSeen(ProductTable product) {
            seenIds.add(product.getProductId());
        }

        private void unbindCard(ProductCard card) {
            card.applyCardStyle();
        }
    }

    private void readProducts(com.e.a.a.c_2<ProductTable> products) {
        if (!dataLoaded && products != null) {
            dataLoaded = true;
            MetricBuilder metricBuilder = MetricBuilder.create().withMetricType("view")
                    .withIdentifier("list");

            List<ScreenTypeResolver.ItemReference> references = collectItems(products);
            // An empty cursor sends nothing, yet dataLoaded is already true, so a later non-empty
            // load sends no view metric either.
            if (references.size() > 0) {
                metricBuilder.withProperty("Product", references);
                metricBuilder.send();
            }
        }
    }

    private List<ScreenTypeResolver.ItemReference> collectItems(com.e.a.a.c_2<ProductTable> products) {
        List<ScreenTypeResolver.ItemReference> references = new ArrayList<>();

        // Reads rows from the cursor's current position onward into a fresh ProductTable per row,
        // and leaves the cursor past its last row.
        while (products.moveToNext()) {
            ProductTable product = new ProductTable();
            product.readFromCursor(products);
            references.add(new ScreenTypeResolver.ItemReference(product));
        }

        return references;
    }
}
