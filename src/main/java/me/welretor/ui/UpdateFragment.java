/*
 * Builds a status update from typed text, at most one photo and an optional tagged item, then
 * posts it and optionally shares the text to Twitter or LinkedIn. onCreate reads list entries from
 * the cloud config and prepares icons and animations. onCreateView wires the views, may pre-tag an
 * item from the launching intent, and adds one button per list entry. A list button loads its list
 * type through ListTypeViewModel, then opens a list activity whose result tags the chosen item.
 * Posting sends a PostRequest through ApiFacade, and PostCallback schedules the photo upload and
 * finishes with a confirmation card.
 */
package me.welretor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.WebOAuthActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.model.v2.request.PostRequest;
import me.welretor.api.services.CheckinUploaderService;
import me.welretor.api.services.StatusCodeError;
import me.welretor.config.ConfigKey;
import me.welretor.db.provider.ItemsTable;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Item;
import me.welretor.model.ListType;
import me.welretor.model.TopicItem;
import me.welretor.model.UserProfile;
import me.welretor.model.UserScore;
import me.welretor.model.activityfeed.Activity2;
import me.welretor.social.LinkedInLogin;
import me.welretor.social.TwitterLogin;
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity;
import me.welretor.ui.itemlists.ListQueries.ItemDetailColumns;
import me.welretor.ui.phone.HyveItemsWithTimingsFragmentActivity;
import me.welretor.ui.phone.SubjectListFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.HtmlUtils;
import me.welretor.util.ImagePicker;
import me.welretor.util.LogUtils;
import me.welretor.util.Logger;
import me.welretor.views.SocialAutoCompleteTextView;

/**
 * Runs in two modes that share one screen: the compose panel (contentContainer) and the list
 * picker (objectsScrollView). Only one of the two is visible at a time, and showingContent records
 * which one.
 */
public class UpdateFragment extends BaseFragment
{
    private static final String LOG_TAG = LogUtils.getClassName( UpdateFragment.class );
    /**
     * Topic entries from the cloud config, one button each. This stays null when the app has no
     * config bundle, and listEntryCount then stays 0.
     */
    private List<TopicItem> listEntries;
    private TwitterLogin socialHelper;
    private UserProfile userSession;
    /**
     * Handles image selection, including its own permission and activity-result codes. It reports
     * the chosen image back through handlePhotoUri.
     */
    private ImagePicker resultHandler;
    private ButtonController photoButton;
    private ButtonController twitterButton;
    private ButtonController linkedInButton;
    private Button locateButton;
    private ImageView pictureView;
    private SocialAutoCompleteTextView textInput;
    private ScrollView objectsScrollView;
    private ViewGroup objectsContainer;
    private ViewGroup contentContainer;
    private View pictureContainer;
    private MenuItem postMenuItem;
    private Animation showAnimation;
    private Animation hideAnimation;
    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;
    private int listEntryCount;
    private boolean cloudConfigEnabled = false;
    /**
     * True while the list picker is shown instead of the compose panel. handleBackPress reads it
     * to return to compose rather than leave the screen.
     */
    private boolean showingContent = false;
    /**
     * Set only after a successful image pick and cleared when the photo is removed. submitPost and
     * PostCallback read it to decide whether an image upload follows the post.
     */
    private Uri photoUri;
    /**
     * The item this update is about. It can be set by the launching intent, by a list activity
     * result, or cleared through the remove-tag dialog.
     */
    private Item taggedItem = null;
    /**
     * Filled by PostCallback.onSuccess just before finishWithResult, which passes it to the
     * confirmation card and then clears it.
     */
    private UserScore confirmationItem;
    private Drawable addPhotoIcon;
    private Drawable twitterIcon;
    private Drawable linkedInIcon;
    private ListTypeViewModel viewModel;
    /**
     * Makes the first-keystroke metric fire once per fragment instance.
     */
    private boolean userHasTyped = false;
    /**
     * Blocks repeated list-button taps while a list type loads or its list activity is open.
     * onResume clears it when the screen returns.
     */
    private boolean isTagging = false;
    /**
     * Once an item has been tagged from the launching intent, this stays true. From then on the
     * locate button only repeats the tagged toast and cannot change or remove the tag.
     */
    private boolean isLoadingItem;

    /**
     * Switches from the list picker back to the compose panel: compose fades in, the list slides
     * out, and the Post action is shown again. postMenuItem is null until the options menu is
     * created, hence the check.
     */
    public void showContent()
    {
        showingContent = false;
        contentContainer.setVisibility( View.VISIBLE );
        contentContainer.setAnimation( fadeInAnimation );
        fadeInAnimation.start();
        objectsScrollView.setAnimation( hideAnimation );
        hideAnimation.start();
        objectsScrollView.setVisibility( View.INVISIBLE );
        if( postMenuItem != null ) {
            postMenuItem.setVisible( true );
        }
    }

    /**
     * Gives the same end state as showContent but without animation. onActivityResult uses it when
     * a list activity returns a chosen item.
     */
    public void showContentInstantly() {
        showingContent = false;
        contentContainer.setVisibility( View.VISIBLE );
        objectsScrollView.setVisibility( View.INVISIBLE );
        if( postMenuItem != null ) {
            postMenuItem.setVisible( true );
        }
    }

    /**
     * Always consumes the key. The order is: leave the list picker first, then confirm a discard
     * if anything was entered, otherwise finish the host activity. For example, with the picker
     * closed and text "hi", the discard dialog appears and the activity stays open until Yes is
     * tapped.
     */
    @Override
    public boolean handleBackPress( int keyCode ) {
        if( showingContent ) {
            showContent();
            return true;
        } else if( hasUnsavedContent() ) {
            AlertDialog.Builder discardBuilder = new AlertDialog.Builder( getActivity() );
            discardBuilder.setTitle( R.string.update );
            discardBuilder.setMessage( R.string.discard_update_confirmation );
            discardBuilder.setPositiveButton( R.string.yes, ( dialog, which ) -> onDiscardConfirmed( dialog, which ) );
            discardBuilder.setNegativeButton( R.string.no, ( dialog, which ) -> onNoOp( dialog, which ) );
            discardBuilder.show();
            return true;
        }
        getActivity().finish();
        return true;
    }

    /**
     * Runs only after the user confirms a discard. It logs the cancel and finishes the host
     * activity without saving anything.
     */
    private void onDiscardConfirmed( DialogInterface dialog, int which )
    {
        MetricBuilder.create()
                .withMetricType( "action" )
                .withIdentifier( "cancelStatusUpdateButton" )
                .withProperty( "View", "statusUpdateCompose" )
                .send();
        getActivity().finish();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A list activity has either returned or been left, so list buttons accept taps again.
        isTagging = false;
    }

    /**
     * Routes results by request code: the Twitter auth client's own code, the picker codes
     * 9991–9993, 202 from authenticateLinkedIn, and 0 or 1 from a list activity. Every result
     * except a picker result ends with the keyboard shown on the text box.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        boolean needsToDressUp = false;
        // A successful Twitter sign-in turns the Twitter button on, and any other result for that
        // code turns it off. In both cases the result still goes to the auth client first.
        if( resultCode == Activity.RESULT_OK && requestCode == socialHelper.getAuthClient().getRequestCode() )
        {
            socialHelper.getAuthClient().onActivityResult( requestCode, resultCode, data );
            twitterButton.setActive( true );
        }
        else if( requestCode == socialHelper.getAuthClient().getRequestCode() )
        {
            socialHelper.getAuthClient().onActivityResult( requestCode, resultCode, data );
            twitterButton.setActive( false );
        }

        // The image picker owns these three codes and reports back through handlePhotoUri.
        if( requestCode == 9991 || requestCode == 9992 || requestCode == 9993 )
            resultHandler.onActivityResult( requestCode, resultCode, data );
        else
        {
            // 202 is the code authenticateLinkedIn starts WebOAuthActivity with. Only RESULT_OK
            // marks LinkedIn sharing as on.
            if( requestCode == 202 )
            {
                if( resultCode != Activity.RESULT_OK )
                {
                    linkedInButton.setActive( false );
                    Logger.e( LOG_TAG, "LinkedIn not ok" );
                }
                else
                {
                    linkedInButton.setActive( true );
                }
            }
            else if( resultCode == Activity.RESULT_OK && ( requestCode == 0 || requestCode == 1 ) && data != null )
            {
                // The list activity returns the picked Item in the "item" extra. The compose panel
                // is restored first, so the tag is applied with compose visible.
                showContentInstantly();
                Item item = (Item)data.getSerializableExtra( "item" );
                setTaggedItem( item );
            }
            // Set for every non-picker result, even unrecognised codes.
            needsToDressUp = true;
        }

        if( needsToDressUp )
        {
            UiUtils.showKeyboard( getActivity(), textInput );
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults )
    {
        // Codes 123 and 124 belong to the image picker's permission requests. All other codes go
        // to the base fragment.
        if( requestCode == 123 || requestCode == 124 )
        {
            resultHandler.onRequestPermissionsResult( requestCode, permissions, grantResults );
        }
        else
        {
            super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        }
    }

    /**
     * Prepares everything onCreateView relies on: the tinted active icons, the animations, the
     * list entries and the result handler. All of these must exist before the view is built.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        setHasOptionsMenu( true );
        viewModel = ViewModelProviders.of( this ).get( ListTypeViewModel.class );
        userSession = AppPreferences.getCurrentUser( getActivity() );
        // The callback gets a null Uri when the pick failed, and handlePhotoUri shows an error
        // toast in that case.
        resultHandler = new ImagePicker( this, imageUri -> handlePhotoUri( imageUri ) );

        // List entries exist only when a config bundle is stored. Without it, cloudConfigEnabled
        // stays false, no list buttons are added, and openListEntry never opens anything.
        if( AppPreferences.hasBundle( getActivity() ) )
        {
            listEntries = CloudConfigFileManager.loadConfig( getActivity() ).getConfiguration().getTopicItems();
            listEntryCount = listEntries.size();
            cloudConfigEnabled = true;
        }

        // Each button's active icon is tinted with the action bar colour. The inactive icons come
        // from the selector drawables in onCreateView.
        int colorSelected = UiUtils.getActionBarColor( getActivity() );

        addPhotoIcon = UiUtils.getMutableTintedDrawable( R.drawable.add_photo_selected, getActivity(), colorSelected );
        twitterIcon = UiUtils.getMutableTintedDrawable( R.drawable.twitter_selected, getActivity(), colorSelected );
        linkedInIcon = UiUtils.getMutableTintedDrawable( R.drawable.linkedin_selected, getActivity(), colorSelected );

        showAnimation = AnimationUtils.loadAnimation( getActivity(), R.anim.slide_in_from_bottom );
        hideAnimation = AnimationUtils.loadAnimation( getActivity(), R.anim.slide_out_to_bottom );
        fadeOutAnimation = AnimationUtils.loadAnimation( getActivity(), R.anim.fade_out );
        fadeInAnimation = AnimationUtils.loadAnimation( getActivity(), R.anim.fade_in );
        super.onCreate( savedInstanceState );
        socialHelper = new TwitterLogin( getActivity() );
    }

    /**
     * Keeps the Uri only for a non-null result, so photoUri never holds a failed pick.
     */
    private void handlePhotoUri( Uri imageUri ) {
        if( imageUri != null ) {
            photoUri = imageUri;
            loadPhoto( photoUri );
        } else {
            Toast.makeText( getActivity(), R.string.error_loading_image, Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * Besides inflating the layout, this applies any item or shared content from the launching
     * intent. It must run after onCreate, because the button controllers use the icons made there.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View v = inflater.inflate( R.layout.update, container, false );
        this.contentContainer = (ViewGroup)v.findViewById( R.id.update_content_container );
        this.objectsContainer = (ViewGroup)v.findViewById( R.id.update_objects_container );
        this.objectsScrollView = (ScrollView)v.findViewById( R.id.updateObjectsContainerScrollView );

        // Each controller gets the selector drawable as its inactive icon and the tinted drawable
        // as its active one.
        photoButton = new PhotoButton( (ImageButton)v.findViewById( R.id.update_add_photo ), ContextCompat.getDrawable( getContext(), R.drawable.add_photo_selector ), addPhotoIcon );
        locateButton = (Button)v.findViewById( R.id.update_locate );
        twitterButton = new TwitterButton( (ImageButton)v.findViewById( R.id.update_twitter ), ContextCompat.getDrawable( getContext(), R.drawable.twitter_selector ), twitterIcon );
        linkedInButton = new LinkedInButton( (ImageButton)v.findViewById( R.id.update_linkedin ), ContextCompat.getDrawable( getContext(), R.drawable.linkedin_selector ), linkedInIcon );

        locateButton.setOnClickListener( clickedView -> onLocateClicked( clickedView ) );
        pictureContainer = v.findViewById( R.id.update_picture_container );
        pictureView = (ImageView)v.findViewById( R.id.update_picture );
        textInput = (SocialAutoCompleteTextView)v.findViewById( R.id.update_text );
        // Only the first text change is logged. After that, userHasTyped stays true for the life
        // of the fragment.
        textInput.addTextChangedListener( new TextWatcher()
        {
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {
                if( !userHasTyped )
                {
                    MetricBuilder.create()
                            .withMetricType( "action" )
                            .withIdentifier( "enterStatusUpdateTextField" )
                            .withProperty( "View", "statusUpdateCompose" )
                            .send();
                    userHasTyped = true;
                }
            }


            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) { }


            @Override
            public void afterTextChanged( Editable editable ) { }
        } );
        v.findViewById( R.id.update_picture_remove ).setOnClickListener( clickedView -> onRemovePhotoClicked( clickedView ) );

        // An "item" extra is applied at once. An "itemid" extra is looked up off the main thread
        // by LoadItemTask, and a blank id is ignored. Both paths need locateButton, which is
        // already assigned above.
        Intent intent = getActivity().getIntent();
        if( intent.hasExtra( "item" ) )
        {
            Item item = (Item)getActivity().getIntent().getSerializableExtra( "item" );
            if( item != null )
            {
                onItemLoaded( item );
            }
        }
        else if( intent.hasExtra( "itemid" ))
        {
            String itemId = intent.getStringExtra( "itemid" );
            if( org.apache.commons.lang3.StringUtils.isNotBlank( itemId ))
            {
                // Set before the task starts so that, with no list entries, the locate button
                // below stays enabled while the lookup runs.
                isLoadingItem = true;
                new LoadItemTask().execute( itemId );
            }
        }

        // Must run after the three button controllers exist, because it changes their visibility
        // and active state.
        refreshSocialButtons();

        // With no list entries and no item being loaded, there is nothing to tag, so the locate
        // button is disabled.
        if( listEntryCount > 0 ) {
            addListEntryButtons();
        } else if (!isLoadingItem){
            locateButton.setEnabled( false );
        }

        // Lets text or an image shared from another app prefill the composer.
        handleSendIntent( getActivity().getIntent() );

        return v;
    }

    /**
     * Decides between three cases. While an intent-supplied item is in place, the click only
     * repeats the toast. With no tag, it opens the list picker. With a tag, it asks whether to
     * remove it.
     */
    private void onLocateClicked( View clickedView )
    {
        if( isLoadingItem )
        {
            showTaggedToast();
        }
        else if( taggedItem == null )
        {
            showCheckInList();
            logAddItem();
        }
        else
        {
            logRemoveItem( taggedItem );
            showRemoveTagDialog();
        }
    }

    private void onRemovePhotoClicked( View clickedView )
    {
        showRemovePhotoDialog();
    }

    /**
     * Handles only ACTION_SEND. Shared text wins over a shared stream when both are present, and
     * the text is parsed as HTML before display. A stream is handed to the image picker as if it
     * came back under code 9994 with RESULT_OK. Any exception while reading the extras is caught,
     * and the composer is left as it was.
     */
    void handleSendIntent( Intent intent )
    {
        try
        {
            if( ( intent.getAction() != null ) && intent.getAction().equals( Intent.ACTION_SEND ) )
            {
                Bundle extras = intent.getExtras();
                if( ( extras != null ) && ( extras.get( Intent.EXTRA_TEXT ) != null ) ) // shared text
                    textInput.setText( HtmlUtils.fromHtml( extras.get( Intent.EXTRA_TEXT ).toString() ) );
                else if( ( extras != null ) && ( extras.get( Intent.EXTRA_STREAM ) != null ) ) // shared image
                {
                    resultHandler.onActivityResult( 9994, Activity.RESULT_OK, intent );
                }
            }
        }
        catch( Exception exception )
        {
            
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        // The keyboard opens for the text box once the host activity exists.
        UiUtils.showKeyboard( getActivity(), textInput );
        setTitleResource( R.string.status );
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        setShowTitle( true );
        // Drops the picker reference once the fragment is destroyed.
        if( resultHandler != null )
        {
            resultHandler = null;
        }
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {
        // Clears any items the host activity added, so the menu holds only the Post action. The
        // reference is kept so other methods can show, hide, enable and disable it.
        menu.clear();
        inflater.inflate( R.menu.update_menu, menu );
        postMenuItem = menu.findItem( R.id.menu_update_post );
    }

    /**
     * Post first checks that something can be posted, then disables itself so a second tap cannot
     * send twice. PostCallback enables it again on a connection or API error.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        if( item.getItemId() == R.id.menu_update_post )
        {
            if( !hasPostableContent() )
            {
                Toast.makeText( getActivity(), R.string.nothing_to_post, Toast.LENGTH_SHORT ).show();
            }
            else
            {
                postMenuItem.setEnabled( false );
                UiUtils.hideKeyboard( getActivity() );
                logSubmit();
                submitPost();
            }
            return true;
        }
        else if( item.getItemId() == android.R.id.home )
        {
            // The Up arrow behaves exactly like the back key, including the discard prompt.
            handleBackPress( 0 );
            return true;
        }
        else
        {
            return super.onOptionsItemSelected( item );
        }
    }

    /**
     * The reverse of showContent: compose fades out, the list slides in, the keyboard closes and
     * Post is hidden. showingContent becomes true, so back returns to compose.
     */
    private void showCheckInList()
    {
        showingContent = true;
        contentContainer.setAnimation( fadeOutAnimation );
        fadeOutAnimation.start();
        objectsScrollView.setVisibility( View.VISIBLE );
        objectsScrollView.setAnimation( showAnimation );
        showAnimation.start();
        UiUtils.hideKeyboard( getActivity() );
        contentContainer.setVisibility( View.INVISIBLE );
        if( postMenuItem != null )
        {
            postMenuItem.setVisible( false );
        }

        MetricBuilder.create()
                .withMetricType( "view" )
                .withIdentifier( "checkIntoList" )
                .send();
    }

    /**
     * Acts only while attached, because the LoadItemTask result can arrive after the fragment is
     * detached. A non-null item tags it and keeps isLoadingItem true, which locks the tag for
     * onLocateClicked.
     */
    private void onItemLoaded( Item resultItem )
    {
        if( isAdded() )
        {
            if (resultItem != null)
            {
                isLoadingItem = true;
                setTaggedItem( resultItem );
            }
            else
            {
                isLoadingItem = false;
            }
        }
    }

    /**
     * Shown both from the picture's remove button and from tapping the active photo button. The
     * photo stays until Yes is chosen.
     */
    private void showRemovePhotoDialog()
    {
        AlertDialog.Builder removePhotoBuilder = new AlertDialog.Builder( getActivity() );
        removePhotoBuilder.setTitle( R.string.remove_picture );
        removePhotoBuilder.setMessage( R.string.remove_picture_message );
        removePhotoBuilder.setPositiveButton( R.string.yes, ( dialog, which ) -> onRemovePhotoConfirmed( dialog, which ) );
        removePhotoBuilder.setNeutralButton( R.string.no, ( dialog, which ) -> onRemovePhotoCancelled( dialog, which ) );
        removePhotoBuilder.show();

        MetricBuilder.create()
                .withMetricType( "action" )
                .withProperty( "View", "statusUpdateCompose" )
                .withIdentifier( "removePhotoButton" )
                .send();
    }

    /**
     * Clears the photo completely: the preview is hidden, the button shows inactive, and photoUri
     * becomes null so no image is expected or uploaded. The text box then grows to fill the panel.
     */
    private void onRemovePhotoConfirmed( DialogInterface dialog, int which )
    {
        pictureContainer.setVisibility( View.GONE );
        photoButton.setActive( false );
        photoUri = null;
        textInput.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ) );
        MetricBuilder.create()
                .withMetricType( "action" )
                .withProperty( "View", "statusUpdateCompose" )
                .withIdentifier( "confirmRemovePhoto" )
                .send();
    }

    private static void onRemovePhotoCancelled( DialogInterface dialog, int which )
    {
        MetricBuilder.create()
                .withMetricType( "action" )
                .withProperty( "View", "statusUpdateCompose" )
                .withIdentifier( "cancelRemovePhoto" )
                .send();
    }

    /**
     * One metric is built up front with the item id, and whichever button is tapped adds its own
     * identifier and sends it. The item's name is shown under the message.
     */
    private void showRemoveTagDialog()
    {
        final MetricBuilder metric = MetricBuilder.create()
                .withMetricType( "action" )
                .withProperty( "View", "statusUpdateCompose" )
                .withProperty( "ItemId", taggedItem.getId() );

        AlertDialog.Builder tagBuilder = new AlertDialog.Builder( getActivity() );
        tagBuilder.setTitle( R.string.remove_tag );
        tagBuilder.setMessage( getResources().getString( R.string.remove_tag_message ) + "\n" + taggedItem.getName() );
        tagBuilder.setPositiveButton( R.string.yes, ( dialog, which ) -> onRemoveItemConfirmed( metric, dialog, which ) );
        tagBuilder.setNeutralButton( R.string.no, ( dialog, which ) -> onRemoveItemCancelled( metric, dialog, which ) );
        tagBuilder.show();
    }

    /**
     * Resets the locate button's label and the tag. A later post then has a null target.
     */
    private void onRemoveItemConfirmed( MetricBuilder metric, DialogInterface dialog, int which )
    {
        metric.withIdentifier( "confirmRemoveItem" ).send();
        locateButton.setText( R.string.im_at );
        taggedItem = null;
    }

    private static void onRemoveItemCancelled( MetricBuilder metric, DialogInterface dialog, int which )
    {
        metric.withIdentifier( "cancelRemoveItem" ).send();
    }

    /**
     * Callers must pass a non-null item, because its id and name are read straight away. The
     * locate button then shows the item's name.
     */
    private void setTaggedItem( Item item )
    {
        MetricBuilder.create()
                .withMetricType( "action" )
                .withProperty( "View", "statusUpdateCompose" )
                .withProperty( "ItemId", item.getId() )
                .withIdentifier( "itemButton" )
                .send();

        taggedItem = item;
        locateButton.setText( item.getName() );
        showTaggedToast();
    }

    /**
     * Shows nothing when there is no tag or the tagged item has no name.
     */
    private void showTaggedToast()
    {
        if( taggedItem != null && taggedItem.getName() != null )
        {
            Toast.makeText( getActivity(), getResources().getString( R.string.you_tagged, taggedItem.getName() ), Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Shrinks the text box to wrap its content, shows the preview and marks the photo button
     * active before Picasso loads. If building or starting the load throws, the button is set back
     * to inactive, but the preview stays visible.
     */
    private void loadPhoto( final Uri imageUri )
    {
        if( imageUri != null )
        {
            textInput.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
            pictureContainer.setVisibility( View.VISIBLE );
            photoButton.setActive( true );
            try
            {
                // The listener retries once without fit() only when the failure's class is exactly
                // IOException. Subclasses do not match this name comparison.
                final Picasso picasso2 = new Picasso.Builder( getActivity() ).listener( ( picasso, uri, exception ) -> {
                    if( exception.getClass().getName().equals( IOException.class.getName() ) )
                    {
                        // try again if error is an IOException
                        picasso.load( imageUri ).into( pictureView );
                    }
                } ).build();
                picasso2.load( imageUri ).fit().into( pictureView );
            }
            catch( Exception ex )
            {
                Logger.error( LOG_TAG, ex.getLocalizedMessage(), ex );
                showPhotoError();
                photoButton.setActive( false );
            }
        }
        else
        {
            showPhotoError();
        }
    }

    private void showPhotoError()
    {
        Toast.makeText( getActivity(), R.string.could_not_retrieve_photo_, Toast.LENGTH_SHORT ).show();
    }

    /**
     * Pairs an image button with two icons and two flags. "active" decides which icon is shown and
     * what a click does. "enabled" decides whether the button is visible at all.
     */
    private abstract class ButtonController
    {
        private ImageButton button;
        private Drawable inactiveIcon;

        private Drawable activeIcon;

        private boolean active = false;


        private boolean enabled = true;


        /**
         * Installs the click handler right away, so every subclass gets the active/inactive click
         * routing.
         */
        public ButtonController( ImageButton button, Drawable inactiveIcon, Drawable activeIcon )
        {
            this.button = button;
            this.inactiveIcon = inactiveIcon;
            this.activeIcon = activeIcon;
            button.setOnClickListener( view -> onButtonClick( view ) );
        }

        /**
         * A click on an active button calls toggle, which subclasses override. A click on an
         * inactive button runs the subclass's onInactiveClick, usually to sign in or pick
         * something first.
         */
        private void onButtonClick( View view )
        {
            if( isActive() )
            {
                toggle();
            }
            else
            {
                onInactiveClick();
            }
        }

        public abstract void onInactiveClick();

        public boolean isActive()
        {
            return active;
        }

        /**
         * Updates only the flag and icon. Subclass side effects such as saving preferences happen
         * in toggle, not here.
         */
        public void setActive( boolean active )
        {
            this.active = active;
            if( button != null )
            {
                if( active )
                {
                    button.setImageDrawable( activeIcon );
                }
                else
                {
                    button.setImageDrawable( inactiveIcon );
                }
            }
        }

        public void toggle()
        {
            setActive( !isActive() );
        }

        public boolean isEnabled()
        {
            return enabled;
        }

        /**
         * Disabling hides the button with GONE, so it also takes no layout space.
         */
        public void setEnabled( boolean enabled )
        {
            this.enabled = enabled;
            if( enabled )
            {
                button.setVisibility( View.VISIBLE );
            }
            else
            {
                button.setVisibility( View.GONE );
            }
        }
    }


    /**
     * An active photo button does not flip itself off. Its toggle asks for confirmation, and
     * onRemovePhotoConfirmed clears it.
     */
    private class PhotoButton extends ButtonController
    {
        public PhotoButton( ImageButton button, Drawable inactiveIcon, Drawable activeIcon )
        {
            super( button, inactiveIcon, activeIcon );
        }

        @Override
        public void toggle()
        {
            showRemovePhotoDialog();
        }

        @Override
        public void onInactiveClick()
        {
            MetricBuilder.create()
                    .withMetricType( "action" )
                    .withIdentifier( "uploadPhotoButton" )
                    .withProperty( "View", "statusUpdateCompose" ).send();

            // The first argument is the metric identifier the picker uses if the user cancels.
            resultHandler.showImageSourceDialog( "cancelUploadPhotoButton", MetricBuilder.create().withProperty( "View", "statusUpdateCompose" ) );
        }
    }

    private class TwitterButton extends ButtonController
    {
        public TwitterButton( ImageButton button, Drawable inactiveIcon, Drawable activeIcon )
        {
            super( button, inactiveIcon, activeIcon );
        }

        /**
         * Saves the new active state as the Twitter preference right after flipping it.
         */
        @Override
        public void toggle()
        {
            super.toggle();
            AppPreferences.setPushToTwitter( getActivity(), isActive() );
        }

        @Override
        public void onInactiveClick()
        {
            // If startProfileFillerIfNeeded returns true, it has taken over and sign-in is
            // skipped. Otherwise Twitter sign-in or toggling proceeds.
            if( !ImageUtils.startProfileFillerIfNeeded( getActivity() ) )
            {
                authenticateTwitter();
            }
        }
    }


    private class LinkedInButton extends ButtonController
    {
        public LinkedInButton( ImageButton button, Drawable inactiveIcon, Drawable activeIcon )
        {
            super( button, inactiveIcon, activeIcon );
        }

        /**
         * Saves the new active state as the LinkedIn preference right after flipping it.
         */
        @Override
        public void toggle()
        {
            super.toggle();
            AppPreferences.setPushToLinkedIn( getActivity(), isActive() );
        }

        @Override
        public void onInactiveClick()
        {
            // Unlike the Twitter button, this also requires the button to be enabled before
            // starting sign-in.
            if( !ImageUtils.startProfileFillerIfNeeded( getActivity() ) && this.isEnabled() )
            {
                authenticateLinkedIn();
            }
        }
    }

    /**
     * Without a Twitter session, this starts login, and onActivityResult later sets the button.
     * With a session, it simply toggles sharing on.
     */
    protected void authenticateTwitter()
    {
        if( !TwitterLogin.isLoggedIn() )
        {
            socialHelper.login( getActivity() );
        }
        else
        {
            twitterButton.toggle();
        }
    }

    /**
     * A user with no stored LinkedIn id goes through WebOAuthActivity under code 202, and
     * onActivityResult sets the button from the result. Otherwise sharing is toggled directly.
     */
    protected void authenticateLinkedIn()
    {
        if( org.apache.commons.lang3.StringUtils.isEmpty( userSession.getLinkedInId() ) )
        {
            Intent i = new Intent( getActivity(), WebOAuthActivity.class );
            i.putExtra( "MODE", 2 );
            i.putExtra( "LINKEDIN_SAVE_USER", true );
            i.putExtra( "LINKEDIN_SAVE_TOKEN", true );
            startActivityForResult( i, 202 );
        }
        else
        {
            linkedInButton.toggle();
        }
    }

    /**
     * Must follow loadSocialNetworks, because only buttons left enabled there get an initial
     * active state. With that order, the Twitter button is never set here.
     */
    private void refreshSocialButtons()
    {
        loadSocialNetworks();

        if( twitterButton.isEnabled() )
        {
            twitterButton.setActive( WelreTorApplication.getInstance().isUserSetupComplete() );
        }
        if( linkedInButton.isEnabled() )
        {
            linkedInButton.setActive( WelreTorApplication.getInstance().isUserAuthorized() );
        }
    }

    /**
     * The Twitter button is always hidden. The LinkedIn button is shown only when the configured
     * social networks value contains "LinkedInPlugin".
     */
    private void loadSocialNetworks()
    {
        String socials = CloudConfigFileManager.getConfigValue( getActivity(), ConfigKey.SOCIAL_NETWORKS );
        twitterButton.setEnabled( false );
        linkedInButton.setEnabled( socials.contains( "LinkedInPlugin" ) );
    }


    /**
     * Buttons are added in list order, and each one remembers its entry and its index.
     */
    private void addListEntryButtons()
    {
        for( int i = 0; i < listEntryCount; i++ )
        {
            TopicItem listEntry = listEntries.get( i );
            addListEntryButton( listEntry, i );
        }
    }

    /**
     * Inflates one button into objectsContainer for the entry. With cloud config, the label is the
     * description without "?", passed through ImageUtils.getLocalizedString, with "?" appended. If
     * that returns "Where are you", the label reads "Where are you?".
     */
    private void addListEntryButton( final TopicItem listEntry, int index )
    {
        Button b = (Button)getActivity().getLayoutInflater().inflate( R.layout.update_button, objectsContainer, true ).findViewById( R.id.update_button );

        if( cloudConfigEnabled )
        {
            String subject = listEntry.getDescription().replace( "?", "" );
            String wtcText = ImageUtils.getLocalizedString( getActivity(), subject ) + "?";
            b.setText( wtcText );

            String[] split = wtcText.split( " " );
            String button_WTC = null;
            if( split.length > 1 )
            {
                button_WTC = split[ 1 ];
            }
            if( button_WTC == null )
            {
                button_WTC = wtcText;
            }
            button_WTC = button_WTC.replace( "?", "" );

            if( cloudConfigEnabled )
            {
                // The view id is offset by 2 from the entry's index, so entry 0 gets id 2 and
                // entry 3 gets id 5.
                b.setId( index + 2 );
            }
        }

        b.setOnClickListener( view -> onListEntryClicked( listEntry, view ) );
    }

    /**
     * isTagging lets only the first tap through until onResume clears it. A quick double tap
     * therefore opens one list, not two.
     */
    private void onListEntryClicked( final TopicItem listEntry, View clickedView )
    {
        if(isTagging) return;

        isTagging = true;
        startListEntryLoad( listEntry );
    }

    /**
     * Shows a modal loading dialog while the view model fetches the list type. Observation is tied
     * to the view lifecycle, so results stop arriving once the view is destroyed.
     */
    private void startListEntryLoad( TopicItem listEntry )
    {
        LoadingDialogFragment loadingFragment = new LoadingDialogFragment();
        loadingFragment.show( getFragmentManager(), "LoadingDialogFragment" );
        viewModel.getListResult( listEntry.getTopicId() )
                .observe( getViewLifecycleOwner(),
                        listResult -> onListTypeLoaded( loadingFragment, listEntry, listResult ) );
    }

    /**
     * Null results are ignored and the loading dialog stays up. The first non-null result closes
     * the dialog with state loss allowed, because it may arrive after state is saved, and then
     * opens the list.
     */
    private void onListTypeLoaded( LoadingDialogFragment loadingFragment, TopicItem listEntry, ListTypeViewModel.ListTypeResult listResult )
    {
        if( listResult != null ){
            loadingFragment.dismissAllowingStateLoss();
            viewModel.observe( listEntry.getTopicId(), this );
            openListEntry( listEntry, listResult.getListType() );
        }
    }

    /**
     * A non-cancelable dialog that only shows the loading layout.
     */
    public static class LoadingDialogFragment extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog( Bundle savedInstanceState )
        {
            // Cancelability is set on both the fragment and the dialog, so neither back nor an
            // outside tap closes it.
            setCancelable( false );
            return new AlertDialog.Builder( getActivity() )
                    .setCancelable( false )
                    .setView( R.layout.loading_dialog_fragment )
                    .create();
        }
    }

    /**
     * Picks the list activity from the entry's controller text. "Topics" opens the timed item list
     * and "Subjects" opens the subject list, with "Topics" checked first. With no match, or
     * without cloud config, nothing starts.
     */
    private void openListEntry( TopicItem listEntry, ListType resultType )
    {
        Class<?> cls = null;
        String listArgs = null;
        String title = null;
        int icon = 0;

        if( cloudConfigEnabled )
        {
            MetricBuilder metric = MetricBuilder.create()
                    .withMetricType( "action" )
                    .withIdentifier( "itemButton" )
                    .withProperty( "View", "statusUpdateCompose" );

            listArgs = listEntry.getTopicId();
            title = listEntry.getDescription();
            icon = R.drawable.icon;

            if( listEntry.getController().contains( "Topics" ) )
            {
                metric.withProperty( "ListId", listArgs );
                cls = HyveItemsWithTimingsFragmentActivity.class;
            }
            else if( listEntry.getController().contains( "Subjects" ) )
            {
                metric.withProperty( "ListGroupId", listArgs );
                cls = SubjectListFragmentActivity.class;
            }
            metric.send();
        }
        if( cls != null )
        {
            Intent i = new Intent( getActivity(), cls );
            i.putExtra( "ARGS", listArgs );
            i.putExtra( "ICON", icon );
            i.putExtra( "icon", listEntry.getIcon() );

            if( title != null )
            {
                i.putExtra( "TITLE", title );
            }

            i.putExtra( "isUpdate", true );
            // The flag is true only when the loaded list type is EXHIBITORS.
            i.putExtra( "extra_open_exhibitor", resultType == ListType.EXHIBITORS );
            // Request code 1 sends the chosen item back through onActivityResult, which tags it.
            startActivityForResult( i, 1 );
            getActivity().overridePendingTransition( R.anim.slide_in_from_right, R.anim.slide_out_to_left );
        }
    }

    /**
     * Any text counts here, including whitespace, as does a shown photo or a tagged item. This
     * decides whether back asks before discarding.
     */
    private boolean hasUnsavedContent()
    {
        return getPostText().length() > 0 || pictureContainer.isShown() || taggedItem != null;
    }

    /**
     * Stricter than hasUnsavedContent: the text must have non-whitespace characters, and a tagged
     * item alone is not enough. For example, "  " with no photo triggers the discard prompt on
     * back but shows "nothing to post" on Post.
     */
    private boolean hasPostableContent()
    {
        return pictureContainer.isShown() || getPostText().trim().length() > 0;
    }

    /**
     * Builds the request from the current text, tag and tags metadata, with notification and
     * Facebook and Twitter posting turned off in the request. When a photo exists, it says one
     * image will follow. Each active LinkedIn or Twitter share is sent before the API call,
     * whatever that call's outcome.
     */
    private void submitPost()
    {
        PostRequest activityRequest = new PostRequest();
        activityRequest.setNotes( getPostText() );
        activityRequest.setTarget( taggedItem );
        activityRequest.setNotify( false );
        activityRequest.setPostToFacebook( false );
        activityRequest.setPostToTwitter( false );
        activityRequest.setMetadataTags( AppPreferences.getMessagingSettings( getActivity() ).getMetadataTags() );
        activityRequest.setMetadataTags( textInput.getMetadataTags() );

        // The image itself is not part of this request. CheckinUploaderService uploads it after
        // the post succeeds.
        if( photoUri != null )
        {
            activityRequest.setExpectedImageCount( 1 );
        }

        if( linkedInButton.isActive() )
        {
            LinkedInLogin.postShare( getPostText() );
        }

        if( twitterButton.isActive() )
        {
            TwitterLogin.postTweet( getActivity(), getPostText() );
        }

        ApiFacade.postActivity(activityRequest, new PostCallback( this ) );
    }

    /**
     * Static and holding only a weak reference, so a pending request does not keep the fragment
     * alive. photoUri and the application context are copied at construction so the upload can
     * still be scheduled after the fragment is gone.
     */
    private static class PostCallback extends ApiResponseListener<Activity2> {
        private WeakReference<UpdateFragment> fragmentRef;
        private Uri photoUri;
        private Context context;

        PostCallback( UpdateFragment fragment ) {
            context = fragment.getContext().getApplicationContext();
            photoUri = fragment.photoUri;
            this.fragmentRef = new WeakReference<>( fragment );
        }

        /**
         * Re-enables Post with no message shown, so the user can try again.
         */
        @Override
        protected void onNoConnection( StatusCodeError error ) {
            UpdateFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.postMenuItem.setEnabled( true );
            }
        }

        /**
         * Shows a retry toast and re-enables Post, but only while the fragment is still attached.
         */
        @Override
        protected void onApiError( StatusCodeError error ) {
            UpdateFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                if(fragment.getActivity() != null) {
                    Toast.makeText( fragment.getActivity(), R.string.couldnt_post_update_please_try_again, Toast.LENGTH_SHORT ).show();
                }
                fragment.postMenuItem.setEnabled( true );
            }
        }

        /**
         * The upload is scheduled with the new activity's id even if the fragment is gone. The
         * confirmation card and finish happen only while the fragment still exists.
         */
        @Override
        protected void onSuccess( ApiResponse<Activity2> response ) {
            String checkId = response.getValue().getId();
            CheckinUploaderService.scheduleUpload( context, checkId, photoUri );
            UpdateFragment fragment = fragmentRef.get();
            if( fragment != null ) {
                fragment.confirmationItem = response.getConfirmation();
                fragment.finishWithResult();
            }
        }
    }


    /**
     * Opens the confirmation card, then returns RESULT_OK with "shouldRefresh" set to true to the
     * caller, and finishes the host activity when still attached.
     */
    private void finishWithResult()
    {
        Activity a = getActivity();
        ConfirmationCardFragmentActivity.start( confirmationItem, a );

        Intent i = new Intent();
        i.putExtra( "shouldRefresh",  true );

        if( isAdded() )
        {
            getActivity().setResult( Activity.RESULT_OK, i );
            a.finish();
        }

        confirmationItem = null;
    }

    /**
     * The raw text, untrimmed. Callers decide whether whitespace counts.
     */
    private String getPostText()
    {
        return textInput.getText().toString();
    }

    @Override
    public String getScreenName()
    {
        return "statusUpdateCompose";
    }

    /**
     * Records the tagged item's id, or null when nothing is tagged, with the submit metric.
     */
    private void logSubmit()
    {
        MetricBuilder.create()
                .withMetricType( "action" )
                .withIdentifier( "submitStatusUpdateButton" )
                .withProperty( "ItemId", taggedItem == null ? null : taggedItem.getId() )
                .withProperty( "Image", photoUri == null )
                .withProperty( "View", getScreenName() )
                .send();
    }

    private void logAddItem()
    {
        MetricBuilder.create()
                .withMetricType( "action" )
                .withIdentifier( "addItemButton" )
                .withProperty( "View", "statusUpdateCompose" )
                .send();
    }

    /**
     * Tolerates a null item by sending a null ItemId.
     */
    private void logRemoveItem( Item item )
    {
        MetricBuilder.create()
                .withMetricType( "action" )
                .withIdentifier( "removeItemButton" )
                .withProperty( "View", "statusUpdateCompose" )
                .withProperty( "ItemId", item != null ? item.getId() : null)
                .send();
    }

    private static void onNoOp( DialogInterface dialog, int which ) { }

    /**
     * Reads one item by id from the items content provider on a background thread. It delivers
     * only a found item back to the fragment.
     */
    private class LoadItemTask extends AsyncTask<String, Void, Item>
    {
        private String itemId;

        @Override
        protected Item doInBackground( String... params )
        {
            itemId = params[ 0 ];

            // The fragment may be detached by the time this runs, and then there is no activity to
            // query through.
            Activity activity = getActivity();
            if( activity == null )
            {
                return null;
            }
            Cursor itemCursor = activity
                    .getContentResolver()
                    .query( ItemsTable.getUri( itemId ), ItemDetailColumns.itemDetailColumns, null, null, null );

            if( itemCursor == null )
            {
                return null;
            }

            // Only the first row is read. The cursor is closed on both the found and not-found
            // paths.
            if( itemCursor.moveToFirst() )
            {
                Item item = new Item( itemCursor, false );
                itemCursor.close();

                return item;
            }

            itemCursor.close();
            return null;
        }


        @Override
        protected void onPostExecute( Item result )
        {
            super.onPostExecute( result );

            // A missing item is dropped here, so onItemLoaded only ever receives a found item from
            // this task.
            if( result != null )
            {
                onItemLoaded( result );
            }
        }
    }
}
