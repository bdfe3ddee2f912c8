/*
 * Shows the details of one licensed book, found by the integer version ID passed under the
 * "BookObject" extra, and hands that ID back to the caller with a result code that depends on the
 * user's action. onCreate fills the toolbar, cover, labels, expiry warning and copy-limit table
 * from the repository record and stores the book's local status. openBook, the options menu and
 * finishWithResults then work from that status and ID. Open or download is offered only for
 * redeemed, unexpired licenses, and delete only for downloaded books.
 */
package com.lorvilin.books.app.android.ui.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvilin.books.app.android.R;
import com.lorvilin.books.app.android.ReaderApp;
import com.lorvilin.books.app.android.data.BookManager;
import com.lorvilin.books.app.android.data.db.entity.LicensedBook;
import com.lorvilin.books.app.android.util.CommonUtilities;
import com.lorvilin.books.app.android.util.Enumerations;
import com.lorvilin.books.app.android.util.TextDrawable;
import com.lorvilin.books.app.android.util.TimeUtilities;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

public class BookInfoActivity extends AppCompatActivity
{
    @Inject
    SharedPreferences sharedPreferences;

    static final String TAG = BookInfoActivity.class.getSimpleName();

    /**
     * Set from the "BookObject" extra in onCreate and sent back under the same key by
     * finishWithResults.
     */
    int mBookVersionID;

    /**
     * Stays null when onCreate returns before loading a book; openBook and onCreateOptionsMenu
     * then do nothing.
     */
    Enumerations.LocalBookStatusType mLocalBookStatus;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.bookImage)
    ImageView bookImage;

    @BindView(R.id.book_lblTitle)
    TextView book_lblTitle;

    @BindView(R.id.book_lblSubTitle)
    TextView book_lblSubTitle;

    @BindView(R.id.lblPageCount)
    TextView lblPageCount;

    @BindView(R.id.lblBookExpiry)
    View lblBookExpiry;

    @BindView(R.id.lblPublishedDate)
    TextView lblPublishedDate;

    @BindView(R.id.lblPublisher)
    TextView lblPublisher;

    @BindView(R.id.lblFileType)
    TextView lblFileType;

    @BindView(R.id.lblDescription)
    TextView lblDescription;

    @BindView(R.id.expiryView)
    View expiryView;

    @BindView(R.id.expiryText)
    TextView expiryText;

    @BindView(R.id.expiryIcon)
    TextView expiryIcon;

    @BindView(R.id.btnOpen)
    Button btnOpen;

    @BindView(R.id.lblAtaTime)
    TextView lblAtaTime;

    @BindView(R.id.lblInOneDay)
    TextView lblInOneDay;

    @BindView(R.id.DRMCopyInfoTL)
    TableLayout drmCopyInfoTL;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views pick it up.
        setTheme( R.style.Theme_AppTheme );
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_book_info );
        // Binding has to follow setContentView, because the annotated fields are looked up in the
        // content view it installs.
        ButterKnife.bind( this );

        setSupportActionBar( toolbar );
        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null )
        {
            actionBar.setHomeButtonEnabled( true );
            actionBar.setDisplayHomeAsUpEnabled( true );
            // Remove default shadow
            actionBar.setElevation( 0 );

            // The up arrow is drawn from a string resource as text, in place of the default
            // indicator.
            TextDrawable drawable = new TextDrawable( this, R.string.fa_arrow_left );
            actionBar.setHomeAsUpIndicator( drawable );

            // set custom actionbar view
            actionBar.setDisplayOptions( ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_CUSTOM );
            // A custom title layout replaces the built-in title, so the activity title is copied
            // into its actionTitle view by hand.
            actionBar.setCustomView( R.layout.title_bar );
            actionBar.setDisplayShowTitleEnabled( false );
            TextView textView = (TextView) actionBar.getCustomView().findViewById( R.id.actionTitle );
            textView.setText( getTitle() );
        }

        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        // Exactly one int is read; if no extras were passed, getExtras returns null here.
        mBookVersionID = extras.getInt( "BookObject" );

        LicensedBook book = null;
        // Without a user data component, book stays null and the method returns early, so every
        // label keeps its layout default.
        if ( ReaderApp.getInstance().getUserDataComponent() != null )
        {
            book = ReaderApp.getInstance().getUserDataComponent().licensedBookRepository().getBook( mBookVersionID );
        }
        if ( book == null )
            return;

        SharedPreferences prefs = this.getSharedPreferences( "GenericPrefs", Context.MODE_PRIVATE );
        // The stored template holds a "{0}" placeholder, e.g. "covers/{0}.jpg" with bookId 42
        // becomes "covers/42.jpg"; an empty template skips the cover entirely.
        String imageUrlTemplate = prefs.getString( "LargeBookImageUrl", "" );
        if ( !imageUrlTemplate.isEmpty() )
        {
            String bookID = String.valueOf( book.bookId );
            // A bookId of 0 gives the string "0", which is treated as having no cover.
            if ( !bookID.isEmpty() && !bookID.equals( "0" ) )
            {
                String imageURL = imageUrlTemplate.replace( "{0}", bookID );

                Picasso.with( this )
                        .load( imageURL )
                        .resize( (int) getResources().getDimension( R.dimen.book_cover_width ), (int) getResources().getDimension( R.dimen.book_cover_height ) )
                        .onlyScaleDown() // the image will only be resized if it's bigger than the target size
                        .into( bookImage );

                // If Picasso has not set an image by the time into() returns, a light grey
                // background fills the cover area.
                if ( bookImage.getDrawable() == null )
                {
                    bookImage.setBackgroundColor( ContextCompat.getColor( getApplicationContext(), R.color.texidium_light_grey ) );
                }

            }
        }
        // Saved for openBook and onCreateOptionsMenu, which run after onCreate and need the status
        // without reloading the book.
        mLocalBookStatus = book.localBookStatus;
        book_lblTitle.setText( CommonUtilities.getWholeTitle( book.titlePrefix, book.title ) );
        book_lblSubTitle.setText( book.contributors );
        lblPageCount.setText( book.contentPageCount );
        lblPublisher.setText( book.publisherOrganizationName );
        lblFileType.setText( book.bookFormat.toString() );

        lblDescription.setText( book.shortDescription );

        // A null or empty date leaves the label's layout text unchanged rather than formatting an
        // empty value.
        if ( book.publicationDate != null && !book.publicationDate.isEmpty() )
        {
            lblPublishedDate.setText( TimeUtilities.formatISO8601Time( book.publicationDate ) );
        }

        // only redeemed books that haven't expired can be opened or downloaded
        if ( !book.isLicenseExpired() && book.licenseStatus == Enumerations.LicenseStatusType.Redeemed )
        {
            // Downloaded books get "Open"; any other local status gets "Download", and openBook
            // sends a different result code for each.
            btnOpen.setText( ( mLocalBookStatus == Enumerations.LocalBookStatusType.Downloaded ) ? R.string.Common_Open : R.string.Library_Download );
        }
        else
        {
            // Remove button
            btnOpen.setVisibility( View.GONE );
        }

        // show warning message if license expired or will expire
        BookExpiryMessaging bookExpiryMessaging = new BookExpiryMessaging( this, book );
        // The expiry row and its click handler are shown only when BookExpiryMessaging decides a
        // message applies; the text and icon share one colour.
        if ( bookExpiryMessaging.isMessagingVisible )
        {
            lblBookExpiry.setVisibility( View.VISIBLE );
            expiryView.setVisibility( View.VISIBLE );
            expiryView.setOnClickListener( bookExpiryMessaging.getWarningMessageClickListener( this ) );

            expiryText.setText( bookExpiryMessaging.warningMessage );
            expiryText.setTextColor( getResources().getColor( bookExpiryMessaging.warningMessageColour ) );
            expiryIcon.setTextColor( getResources().getColor( bookExpiryMessaging.warningMessageColour ) );
            if ( book.isLicenseExpired() || book.licenseStatus != Enumerations.LicenseStatusType.Redeemed )
            {
                // Remove button
                btnOpen.setVisibility( View.GONE );
            }
        }
        else
        {
            lblBookExpiry.setVisibility( View.GONE );
        }

        // show drm copy information
        if ( book.localBookStatus == Enumerations.LocalBookStatusType.Downloaded &&
                ReaderApp.getInstance().getUserDataComponent().bookManager().canAccessBook( this, book ) )
        {
            // The user data component is non-null here, since a book was only loaded when it
            // existed. A limit of 0 on either counter means no copying, so the table is hidden and
            // the description is replaced with the cannot-copy message.
            if ( book.rightsPackage.CopyCharacterLimit == 0 || book.rightsPackage.DailyCopyCharacterLimit == 0 )
            {
                drmCopyInfoTL.setVisibility( View.GONE );
                lblDescription.setText( getString( R.string.Book_CannotCopyMessage ) );
            }
            else
            {
                drmCopyInfoTL.setVisibility( View.VISIBLE );
            }
            // The per-copy limit is written even when the table is hidden, so the label always
            // holds the current value.
            lblAtaTime.setText( String.valueOf( book.rightsPackage.CopyCharacterLimit ) );

            // A daily limit of -1 is shown as "-"; e.g. CopyCharacterLimit 500 with
            // DailyCopyCharacterLimit -1 shows "500" and "-".
            if ( book.rightsPackage.DailyCopyCharacterLimit == -1 )
            {
                lblInOneDay.setText( "-" ); // unlimited
            }
            else
            {
                lblInOneDay.setText( String.valueOf( book.rightsPackage.DailyCopyCharacterLimit ) );
            }
        }
    }

    /**
     * Click handler for the open/download button; it sends 2001 for a downloaded book and 2002 for
     * any other status, both with the access check on.
     */
    public void openBook( View v )
    {
        if ( mLocalBookStatus == null )
            return;

        switch ( mLocalBookStatus )
        {
            case Downloaded:
                finishWithResults( 2001, true );
                break;
            default:
                finishWithResults( 2002, true );
        }
    }

    /**
     * With canAccessCheck true and access denied, the activity stays open and shows a dialog;
     * otherwise it returns the book ID with resultCode and finishes.
     */
    public void finishWithResults( int resultCode, Boolean canAccessCheck )
    {
        // Access is checked again by version ID at click time, not from the book loaded in
        // onCreate.
        if ( canAccessCheck && !ReaderApp.getInstance().getUserDataComponent().bookManager().canAccessBook( this, mBookVersionID ) )
        {
            // show warning
            LicensedBook book = ReaderApp.getInstance().getUserDataComponent().licensedBookRepository().getBook( mBookVersionID );
            BookManager.showCannotOpenBookInfoDialog( this, book );
            return;
        }

        // The caller receives the same "BookObject" key this activity was started with.
        Intent resultIntent = new Intent();
        resultIntent.putExtra( "BookObject", mBookVersionID );
        setResult( resultCode, resultIntent );
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // Returning true with no items still shows the menu; with no book loaded, the menu stays
        // empty.
        if ( mLocalBookStatus == null )
            return true;

        switch ( mLocalBookStatus )
        {
            case Downloaded:
                getMenuInflater().inflate( R.menu.book_info_actions, menu );
                TextDrawable drawable = new TextDrawable( this, R.string.fa_trash );
                // The first item of book_info_actions gets a trash icon drawn from a font string.
                menu.getItem( 0 ).setIcon( drawable );
                break;
            default:
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        if ( item.getItemId() == R.id.action_delete )
        {
            // Delete returns 2000 with no access check, so an expired or revoked downloaded book
            // can still be removed.
            finishWithResults( 2000, false );
            return true;
        }

        return super.onOptionsItemSelected( item );

    }
}
