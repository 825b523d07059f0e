/*
 * Pages horizontally through an exhibitor's products, one ProductDetailsFragment per row of a
 * loader result. onCreate reads the item id, exhibitor UID and starting product id, then builds a
 * ProductDao for the item. onActivityCreated creates the adapter, attaches it to the pager and
 * starts the loader. onLoadFinished stores the result and refreshes the adapter; on the first
 * non-empty result only, it also jumps to the requested product and logs its impression. After
 * that, each page selection logs an impression for that page's product, and view metrics use the
 * exhibitorProductDetail screen name.
 */
package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.ScreenTypeResolver;
import me.welretor.db.dao.ProductDao;
import me.welretor.db.tables.ProductTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.BaseFragment;

public class ProductDetailsViewPagerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<com.e.a.a.c_2<ProductTable>>, ViewPager.OnPageChangeListener {

    private Context context;
    private ProductDao dao;
    private String productId;
    private String itemId;
    private String exhibitorUID;
    /**
     * Shared by the adapter, getProduct and the impression tracking. It is null before the first
     * load and after a reset, and then the adapter reports 0 pages.
     */
    private com.e.a.a.c_2<ProductTable> cursor;
    private ViewPager viewPager;
    private ProductDetailsPagerAdapter pagerAdapter;
    /**
     * Set on the first non-empty result, so later reloads keep the current page instead of jumping
     * back to the starting product.
     */
    private boolean loaded = false;

    /**
     * The first argument is stored under the itemId key and the third under productId. The hosting
     * activity passes its item id first and its product id third.
     */
    public static ProductDetailsViewPagerFragment newInstance(String productId, String exhibitorUID, String productUID) {
        ProductDetailsViewPagerFragment fragment = new ProductDetailsViewPagerFragment();
        Bundle args = new Bundle();
        args.putString("itemId", productId);
        args.putString("exhibitorUID", exhibitorUID);
        args.putString("productId", productUID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Loader<com.e.a.a.c_2<ProductTable>> onCreateLoader(int id, Bundle args) {
        // The query is built from exhibitorUID; productId is used only afterwards to choose the
        // starting page.
        com.e.a.c.a_2<ProductTable> productLoader = dao.createLoaderByItemId(exhibitorUID, context);

        productLoader.a(ProductTable.contentUri);

        return productLoader;
    }

    @Override
    public void onLoadFinished(Loader<com.e.a.a.c_2<ProductTable>> loader, com.e.a.a.c_2<ProductTable> data) {
        cursor = data;
        // Makes the pager read getCount again from the new result.
        pagerAdapter.notifyDataSetChanged();

        // For example, if the requested product is the third row, the pager opens at position 2
        // and that product's impression is logged once here.
        if (!loaded && cursor != null && cursor.getCount() > 0) {
            loaded = true;
            int position = findInitialPosition();
            viewPager.setCurrentItem(position);
            trackImpression(position);
        }
    }

    /**
     * FragmentPagerAdapter keeps created page fragments in the child fragment manager, so getItem
     * runs only for positions that have no fragment yet.
     */
    private class ProductDetailsPagerAdapter extends FragmentPagerAdapter {

        public ProductDetailsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            if (cursor != null) {
                return cursor.getCount();
            } else {
                return 0;
            }
        }

        @Override
        public Fragment getItem(int position) {
            ProductTable product = new ProductTable();
            // Moving the shared result to the position changes the current row for every reader,
            // which is why getProduct also repositions before reading.
            cursor.moveToPosition(position);
            product.readFromCursor(cursor);
            // Each page gets this fragment's itemId, so the page's own loader looks up the product
            // within the same item.
            return ProductDetailsFragment.newInstance(product.getProductId(), itemId);
        }
    }

    @Override
    public void onLoaderReset(Loader<com.e.a.a.c_2<ProductTable>> loader) {
        // After a reset the adapter reports no pages until the next result arrives.
        cursor = null;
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

        dao = new ProductDao(itemId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_product_details_viewpager, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.product_details_view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the child fragment manager so page fragments are nested in this fragment. It is
        // created before initLoader, because onLoadFinished notifies it.
        pagerAdapter = new ProductDetailsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onDestroyView() {
        // Removed before the view is destroyed, so the old pager no longer triggers impressions.
        viewPager.removeOnPageChangeListener(this);
        super.onDestroyView();
    }

    private void readArguments() {
        if (getArguments() == null
                || !getArguments().containsKey("itemId")
                || !getArguments().containsKey("exhibitorUID")
                || !getArguments().containsKey("productId")) {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            itemId = getArguments().getString("itemId");
            exhibitorUID = getArguments().getString("exhibitorUID");
            productId = getArguments().getString("productId");
        }
    }

    /**
     * Returns the row index whose product id equals productId. A blank productId or no match falls
     * back to 0; for example, ids [a, b, c] with productId b give 1.
     */
    private int findInitialPosition() {
        if (org.apache.commons.lang3.StringUtils.isBlank(productId)) {
            return 0;
        }
        
        for (int i = 0; i < cursor.getCount(); i++) {
            if (org.apache.commons.lang3.StringUtils.equals(getProduct(i).getProductId(), productId)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Repositions the shared result and reads that row into a new ProductTable.
     */
    private ProductTable getProduct(int position) {
        ProductTable product = new ProductTable();
        cursor.moveToPosition(position);
        product.readFromCursor(cursor);
        return product;
    }

    /**
     * The Description property is a boolean that says whether the product has a non-blank
     * description.
     */
    private void trackImpression(int position) {
        ProductTable product = getProduct(position);
        MetricBuilder.create()
                .withMetricType("impression")
                .withIdentifier("exhibitorProduct")
                .withProperty("ItemId", itemId)
                .withProperty("View", "exhibitorProductDetail")
                .withProperty("Product", new ScreenTypeResolver.ItemReference(product))
                .withProperty("Description", org.apache.commons.lang3.StringUtils.isNotBlank(product.getDescription()))
                .send();
    }

    @Override
    protected void sendViewAnalytics() {
        MetricBuilder.create()
                .withMetricType("view")
                .withIdentifier(getScreenName())
                .withProperty("ItemId", itemId)
                .send();
    }

    @Override
    public String getScreenName() {
        return "exhibitorProductDetail";
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Logs an impression for the product on the newly selected page.
     */
    @Override
    public void onPageSelected(int position) {
        trackImpression(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
