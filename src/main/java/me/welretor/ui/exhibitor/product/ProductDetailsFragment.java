/*
 * Shows one product inside a ProductDetailsCard. newInstance puts the product id and item id into
 * the arguments, and onCreate reads them and builds a ProductDao keyed by the item id. Once the
 * activity is created, a loader query by product id starts. Its first row is read into a
 * ProductTable and bound to the card, together with the child fragment manager that hosts the
 * card's image pages. If either argument is missing, readArguments shows an error toast and
 * finishes the host activity.
 */
package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.db.dao.ProductDao;
import me.welretor.db.tables.ProductTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.BaseFragment;

public class ProductDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<com.e.a.a.c_2<ProductTable>> {

    @BindView(R.id.product_card_details)
    ProductDetailsCard mProductDetailsCard;

    private String itemId;
    private String productId;
    /**
     * Set in onAttach; used by the loader query and the error toast.
     */
    private Context context;
    private ProductDao dao;
    /**
     * Last product bound to the card; cleared when the loader resets.
     */
    private ProductTable product;

    public static ProductDetailsFragment newInstance(String productId, String itemId) {
        ProductDetailsFragment fragment = new ProductDetailsFragment();
        Bundle args = new Bundle();
        args.putString("productId", productId);
        args.putString("itemId", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleFromResource(R.string.products);
        readArguments();
        // Depends on itemId, so readArguments must run first.
        dao = new ProductDao(itemId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_product_details, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 with no args; the query inputs come from the fields set in onCreate.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        onStart();
    }

    @Override
    public Loader<com.e.a.a.c_2<ProductTable>> onCreateLoader(int id, Bundle args) {
        // Builds the query for this fragment's productId using the DAO created for the item id.
        com.e.a.c.a_2<ProductTable> productLoader = dao.createLoaderById(productId, context);

        productLoader.a(ProductTable.contentUri);

        return productLoader;
    }

    @Override
    public void onLoadFinished(Loader<com.e.a.a.c_2<ProductTable>> loader, com.e.a.a.c_2<ProductTable> products) {
        // Only the first row is used; an empty result leaves the card unbound and product
        // unchanged.
        ProductTable loadedProduct = new ProductTable();
        if (products.moveToFirst()) {
            loadedProduct.readFromCursor(products);
            product = loadedProduct;
            mProductDetailsCard.bind(product, itemId, getChildFragmentManager());
        }
    }

    @Override
    public void onLoaderReset(Loader<com.e.a.a.c_2<ProductTable>> loader) {
        product = null;
    }

    private void readArguments() {
        // Both keys must be present; on a missing key neither field is set and the host activity
        // is finished.
        if (getArguments() == null || !getArguments().containsKey("itemId") || !getArguments().containsKey("productId")) {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            itemId = getArguments().getString("itemId");
            productId = getArguments().getString("productId");
        }
    }
}
