/*
 * Full product detail view with an image pager plus an "n of n" counter, or a default image when
 * there are no images, along with the name, description and a request-information button. bind()
 * takes the product, item id and a fragment manager. It builds the image tracker and pager
 * adapter, wires page selections to the counter, reports the first image as viewed, then fills
 * text and button state through bindData. The button state depends on whether the product is
 * already in the item list. An active button sends the request and logs an action; a greyed button
 * ignores taps. Detaching removes the page listeners added in bind.
 */
package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.ScreenTypeResolver;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ProgressDialogListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.db.tables.ProductTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Lead;
import me.welretor.ui.cards.BaseCardView;
import me.welretor.ui.image.swipeable.SwipeableImageGalleryTracker;
import me.welretor.ui.image.swipeable.SwipeableImagePagerAdapter;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;
import me.welretor.views.ColoredButton;

public class ProductDetailsCard extends BaseCardView {

    /**
     * Tag used when logging request errors.
     */
    private static final String TAG = ClassNames.getClassName(ProductDetailsCard.class);

    private Context context;
    private ProductTable product;
    private String itemId;
    /**
     * Created anew on each bind and null until the first one; onDetachedFromWindow checks for
     * that.
     */
    private ProductImagePagerAdapter imagesAdapter;
    /**
     * Tracker shared by the pager adapter and the full-screen gallery; it receives image-view
     * events.
     */
    private SwipeableImageGalleryTracker imageData;

    @BindView(R.id.product_card_details_request_info)
    ColoredButton mRequestInfo;

    @BindView(R.id.product_card_details_name)
    TextView mName;

    @BindView(R.id.product_card_details_image_pager)
    ViewPager mImagesPager;

    @BindView(R.id.product_card_details_page_counter)
    TextView mImagesCounter;

    @BindView(R.id.product_card_details_pager_default_image)
    ImageView mDefaultImage;

    @BindView(R.id.product_card_details_description)
    TextView mDescription;

    private FragmentManager fragmentManager;

    public ProductDetailsCard(Context context) {
        this(context, null);
    }

    public ProductDetailsCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductDetailsCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Expects a non-null product with a non-null image list. The tracker gets its own copy of the
     * URL list, while the adapter holds the product's list itself.
     */
    public void bind(ProductTable product, String itemId, FragmentManager fragmentManager) {
        this.product = product;
        this.itemId = itemId;
        this.fragmentManager = fragmentManager;

        imageData = new ProductDetailImageListener(itemId, product.getName(),
            product.getProductId(), new ArrayList<>(product.getImageList()));
        imagesAdapter = new ProductImagePagerAdapter(context, this.fragmentManager,
            this.product.getImageList(), false, this.imageData);
        mImagesPager.setAdapter(imagesAdapter);
        imagesAdapter.setPageListener(new SwipeableImagePagerAdapter.PageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                // Pager positions are zero-based and the counter is one-based: position 0 with 3
                // images shows 1 of 3.
                mImagesCounter.setText(formatCounter(position + 1));
            }
        });
        // Registers the adapter on the pager; the matching removal is in onDetachedFromWindow.
        mImagesPager.addOnPageChangeListener(imagesAdapter);
        // ViewPager does not report a selection for its initial page, so image 0 is reported as
        // viewed here.
        this.imageData.onImageViewed(0, false);

        bindData();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The adapter only exists once a product has been bound
        if (imagesAdapter != null) {
            imagesAdapter.clearPageListener();
            mImagesPager.removeOnPageChangeListener(imagesAdapter);
        }
    }

    private void initView() {
        inflate(context, R.layout.card_product_details, this);
        ButterKnife.bind(this);
        mImagesPager.addOnPageChangeListener(imagesAdapter);
    }

    private void bindData() {
        if (product == null) {
            return;
        }

        // A product not yet in the item list gets the active request button; otherwise the grey
        // requested state is shown.
        if(!product.isInItemList(context)){
            showRequestButton();
        }else{
            showRequestedState();
        }

        mName.setText(product.getName());
        mDescription.setText(product.getDescription());

        // With no images, the counter is hidden and the default image shown. Otherwise the counter
        // follows the pager's current item; for example, item 0 of 4 images reads 1 of 4.
        if(product.getImageList().isEmpty()) {
            mImagesCounter.setVisibility(GONE);
            mDefaultImage.setVisibility(VISIBLE);
        }else{
            mImagesCounter.setText(formatCounter(mImagesPager.getCurrentItem() + 1));
            mImagesCounter.setVisibility(VISIBLE);
            mDefaultImage.setVisibility(GONE);
        }
    }

    private void showRequestButton() {

        mRequestInfo.configure(context.getString(R.string.request_more_information),
                UiUtils.getActionBarColor(context), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendInfoRequest();
                        trackRequestInfo();
                    }
                });
    }

    /**
     * The click listener is empty, so tapping the button in this state does nothing.
     */
    private void showRequestedState(){

        mRequestInfo.configure(context.getString(R.string.information_requested),
                ContextCompat.getColor(context, R.color.send_message_gray), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    /**
     * Takes a one-based position and fills the n_of_n string with it and the current image count.
     */
    private String formatCounter(int position) {
        return context.getString(R.string.n_of_n, position, product.getImageList().size());
    }

    /**
     * Sent through ApiFacade.searchCategories with the item id and product name, with progress and
     * result strings supplied to the listener. On success the product is added to the item list
     * and the button switches to the requested state. On error only the message is logged and the
     * button stays active.
     */
    private void sendInfoRequest(){

        ApiFacade.searchCategories(itemId, product.getName(), new ProgressDialogListener<List<Lead>>(context, R.string.sending_information_request_, R.string.request_sent){

            @Override
            public void handleSuccess(ApiResponse<List<Lead>> apiResponse) {
                product.updateItemList(context);
                showRequestedState();
            }

            @Override
            public void handleError(StatusCodeError error) {
                Logger.logError(TAG, error.getMessage());
            }
        });
    }
    /**
     * Called right after sendInfoRequest in the click handler, so the action is logged regardless
     * of the request's outcome.
     */
    private void trackRequestInfo() {
        MetricBuilder.create()
                .withMetricType("action")
                .withIdentifier("exhibitorProductDetailButton")
                .withProperty("ItemId", itemId)
                .withProperty("Product", new ScreenTypeResolver.ItemReference(product))
                .withProperty("Type", "requestInfo")
                .send();
    }
}
