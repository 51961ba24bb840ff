/*
 * Fills the screen from the ModelBook extra, then fires independent requests for the synopsis, the
 * rating and the two related-book rows. Each of these updates its own views when it answers and
 * stays silent on failure. The buy button asks for the purchase status first: a priced book goes
 * on to DialogChooseParts, while a free one is registered to the collection and then offered
 * DialogChooseShelf. The book object is shared by all these steps and gathers the user ids,
 * synopsis, free pages and, for a free book, its picked status along the way.
 */
package buqu.radyalabs.buqucore.controller.store;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.controller.BaseActivity;
import buqu.radyalabs.buqucore.dataservice.ApiReqAuthorOfThisBookAlsoWrote;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookPurchaseStatus;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookStoreBookSynopsis;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookStorePickBookRegisterToCollection;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookstoreBookRatingInfo;
import buqu.radyalabs.buqucore.dataservice.ApiReqReaderOfThisBookAlsoRead;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.helper.image.ImageDownloader;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelPartStatus;

import java.util.ArrayList;

/**
 * A store book: its details, synopsis, rating and comments, the books of the same authors and of
 * its readers, and the way to get it (a free book is taken, a priced one bought part by part).
 */
public class ActivityStoreBookDetail extends BaseActivity {

    /**
     * book is the extra, filled in as answers arrive; modelBookLoad is the stored copy for this
     * user, or null if there is none.
     */
    ModelBook book, modelBookLoad;
    TextView title, author, publisher, isbn, totalPages, printedPrice, price, avgRateUser, synopsisContent, buyBtn;
    AdapterBookCategoryItemRecycler adapterAuthorAlsoWrote, adapterReaderAlsoRead;
    ProgressDialog progressDialog;
    /**
     * Request credentials and user ids, read once in onCreate and used by every request here.
     */
    String ServiceID, AppVersion, SignOwner, AppRegID, UserRegID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_book_detail);

        ModelDataApp modelDataApp = ModelDataApp.getSingleton(this);
        ServiceID = modelDataApp.getServiceID();
        AppVersion = modelDataApp.getAppVersion();
        SignOwner = modelDataApp.getSignOwner();
        AppRegID = Constant.getCurrentUser().AppRegID;
        UserRegID = Constant.getCurrentUser().UserRegID;

        // The book is saved under the current user once it goes on a shelf (NOT NULL columns).
        book = (ModelBook) getIntent().getSerializableExtra(ModelBook.INTENT_IDENTITY);
        book.AppRegID = AppRegID;
        book.UserRegID = UserRegID;
        // A stored copy means the book is already on the device; its purchase state wins.
        modelBookLoad = ModelBook.getBookById(UserRegID, book.PublisherID, book.BookID);

        // Not cancelable; getBook shows it while the purchase requests run.
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        SpannableString message = new SpannableString(getStringRes(R.string.language_set_please_wait));
        message.setSpan(new TypefaceSpan(this, "Roboto-Light.ttf"), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        // The title shows both in the action bar and in the title view.
        setTitle(book.BookTitle);
        title = (TextView) findViewById(R.id.title);
        author = (TextView) findViewById(R.id.author);
        publisher = (TextView) findViewById(R.id.publisher);
        isbn = (TextView) findViewById(R.id.isbn);
        totalPages = (TextView) findViewById(R.id.totalPage);
        printedPrice = (TextView) findViewById(R.id.printedPrice);
        price = (TextView) findViewById(R.id.price);
        avgRateUser = (TextView) findViewById(R.id.avgRateUser);
        synopsisContent = (TextView) findViewById(R.id.synopsis_content);
        buyBtn = (TextView) findViewById(R.id.buy);

        title.setText(book.BookTitle);
        // Authors are stored separated by semicolons; e.g. "A;B" shows as "A, B".
        author.setText(book.AuthorList.replace(";", ", "));
        publisher.setText(book.PublisherName);
        isbn.setText(getString(R.string.language_set_store_isbn, book.ISBN));
        totalPages.setText(getString(R.string.language_set_store_pages, book.TotalPages));
        // A price above 0 shows both prices and the buy label; 0 or less hides the printed price
        // and labels the book free.
        if (book.getPriceFloat() > 0) {
            // Each price is prefixed with the currency label and a space.
            printedPrice.setText(getString(R.string.language_set_store_printed_price, getStringRes(R.string.language_set_rp) + " " + book.PublisherPrice));
            price.setText(getString(R.string.language_set_store_price, getStringRes(R.string.language_set_rp) + " " + book.BookstorePrice));
            buyBtn.setText(getStringRes(R.string.language_set_btn_BUY));
        } else {
            printedPrice.setVisibility(View.GONE);
            price.setText(getStringRes(R.string.language_set_free_book));
            buyBtn.setText(getStringRes(R.string.language_set_free_book));
        }

        // Final so the download callback can set it; a null bitmap leaves the view as the layout
        // set it.
        final ImageView cover = (ImageView) findViewById(R.id.cover);
        ImageDownloader downloader = new ImageDownloader(book.CoverImageURL, this, new ImageDownloader.OnImageFinishDownload() {
            @Override
            public void onFinish(Bitmap returnBitmap, int returnCode) {
                if (returnBitmap != null) {
                    cover.setImageBitmap(returnBitmap);
                }
            }
        });
        // Cover decoded to the store book width dimension.
        downloader.setSizeOption(getResources().getDimensionPixelSize(R.dimen.store_book_width), true);
        downloader.execute();

        // A book bought whole or taken for free has nothing left to get.
        String purchaseStatus = modelBookLoad != null ? modelBookLoad.PurchaseStatus : book.PurchaseStatus;
        // equalsIgnoreCase also takes a null status without throwing; any other status leaves the
        // button visible.
        if ("purchased".equalsIgnoreCase(purchaseStatus) || "picked".equalsIgnoreCase(purchaseStatus)) {
            buyBtn.setVisibility(View.GONE);
        }
        // The listener is set even when the button is hidden.
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBook();
            }
        });

        // Two rows, one for the authors' other books and one for what readers also read, each with
        // its own adapter.
        adapterAuthorAlsoWrote = setupRelatedList(R.id.listAuthorAlsoWrote);
        adapterReaderAlsoRead = setupRelatedList(R.id.listReaderAlsoRead);

        // These requests run side by side; their answers may come back in any order, and none
        // waits for another.
        loadSynopsis();
        loadRating();
        loadRelatedBooks();
    }

    /** A row of book tiles; a tile opens that book's own detail. */
    private AdapterBookCategoryItemRecycler setupRelatedList(int listId) {
        RecyclerView list = (RecyclerView) findViewById(listId);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final AdapterBookCategoryItemRecycler adapter = new AdapterBookCategoryItemRecycler(this);
        // A tile starts another instance of this activity, so browsing related books stacks detail
        // screens.
        adapter.setOnItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped book goes as the ModelBook extra, as from the category and search
                // screens.
                Intent intent = new Intent(ActivityStoreBookDetail.this, ActivityStoreBookDetail.class);
                intent.putExtra(ModelBook.INTENT_IDENTITY, adapter.getListBook().get(position));
                startActivity(intent);
            }
        });
        list.setAdapter(adapter);
        return adapter;
    }

    private void loadSynopsis() {
        new ApiReqBookStoreBookSynopsis(this, ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, book.PublisherID, book.BookID, "false", "false") {
            @Override
            protected void onFinishRequest() {
                // A null content leaves the synopsis view as it was.
                if (responseStatus == 1 && content != null) {
                    // Kept with the book, so the reader shows it once the book is on a shelf.
                    book.synopsis = content;
                    // The synopsis is HTML and is rendered, not shown as markup.
                    synopsisContent.setText(Html.fromHtml(content));
                }
            }

            @Override
            protected void onFailedRequest(String response) {
            }
        }.executeAjax();
    }

    private void loadRating() {
        new ApiReqBookstoreBookRatingInfo(this, ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, book.PublisherID, book.BookID, "20", "1") {
            @Override
            protected void onFinishRequest() {
                if (responseStatus == 1) {
                    // A decimal comma becomes a point, e.g. "4,5" shows as "4.5", followed by the
                    // rater count and the user label in brackets.
                    avgRateUser.setText(rating.Rating.replace(",", ".") + " (" + TotalRaters + " " + getStringRes(R.string.language_set_user_label) + ")");
                    // The listener is attached only after a successful answer, so the dialog gets
                    // the rating and comments from that answer.
                    avgRateUser.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new DialogShowRate(ActivityStoreBookDetail.this, TotalRaters, rating, comments);
                        }
                    });
                }
            }

            @Override
            protected void onFailedRequest(String response) {
            }
        }.executeAjax();
    }

    private void loadRelatedBooks() {
        // Both related requests are sent at once; each fills its own adapter and container.
        new ApiReqAuthorOfThisBookAlsoWrote(this, ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, book.PublisherID, book.BookID, "") {
            @Override
            protected void onFinishRequest() {
                if (responseStatus == 1) {
                    showRelatedBooks(adapterAuthorAlsoWrote, books, R.id.containerAuthorAlsoWrote);
                }
            }

            // Failures leave the container as the layout set it.
            @Override
            protected void onFailedRequest(String response) {
            }
        }.executeAjax();
        new ApiReqReaderOfThisBookAlsoRead(this, ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, book.PublisherID, book.BookID, "") {
            @Override
            protected void onFinishRequest() {
                if (responseStatus == 1) {
                    showRelatedBooks(adapterReaderAlsoRead, books, R.id.containerReaderAlsoRead);
                }
            }

            @Override
            protected void onFailedRequest(String response) {
            }
        }.executeAjax();
    }

    private void showRelatedBooks(AdapterBookCategoryItemRecycler adapter, ArrayList<ModelBook> books, int containerId) {
        // Books are appended to the adapter's live list, then the container is shown only when the
        // answer had any: an empty list hides it.
        adapter.getListBook().addAll(books);
        adapter.notifyDataSetChanged();
        findViewById(containerId).setVisibility(books.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks for the parts and the deposit; a priced book then opens the parts to buy, a free one is
     * taken into the collection and put on a shelf.
     */
    private void getBook() {
        // The dialog stays up through the free path until the pick request answers; every other
        // branch dismisses it here.
        progressDialog.show();
        new ApiReqBookPurchaseStatus(this, ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, book.PublisherID, book.BookID) {
            @Override
            protected void onFinishRequest() {
                // Status other than 1: no dialog is opened, only the failure toast.
                if (responseStatus != 1) {
                    progressDialog.dismiss();
                    showToast(getStringRes(R.string.language_set_notif_failed_to_buy_book));
                } else if (book.getPriceFloat() > 0) {
                    progressDialog.dismiss();
                    book.FreePages = FreePages;
                    // The dialog receives the parts, the stored copy and the current deposit from
                    // this answer.
                    new DialogChooseParts(ActivityStoreBookDetail.this, partList, book, modelBookLoad, CurrentDeposit);
                } else {
                    book.FreePages = FreePages;
                    // The part list goes on through the pick request to the shelf dialog.
                    pickFreeBook(partList);
                }
            }

            @Override
            protected void onFailedRequest(String response) {
                progressDialog.dismiss();
                showToast(getStringRes(R.string.language_set_notif_failed_to_buy_book));
            }
        }.executeAjax();
    }

    /**
     * Registers the free book in the user's collection; on success the book is marked picked and
     * the shelf dialog opens with the part list.
     */
    private void pickFreeBook(final ArrayList<ModelPartStatus> partList) {
        new ApiReqBookStorePickBookRegisterToCollection(this, ServiceID, AppVersion, SignOwner, AppRegID, UserRegID, book.PublisherID, book.BookID) {
            @Override
            protected void onFinishRequest() {
                // Dismissed on every outcome of the pick request.
                progressDialog.dismiss();
                if (responseStatus == 1) {
                    // Marked picked before the shelf dialog gets the book, so the shelved book
                    // carries that state.
                    book.PurchaseStatus = "picked";
                    new DialogChooseShelf(ActivityStoreBookDetail.this, book, partList, false).setCancelable(false);
                } else {
                    // The server's notification is shown on a refusal.
                    showToast(Notification);
                }
            }

            @Override
            protected void onFailedRequest(String response) {
                progressDialog.dismiss();
                showToast(getStringRes(R.string.language_set_notif_failed_to_buy_book));
            }
        }.executeAjax();
    }

    /**
     * Long toast in Roboto-Light, shared by the failure paths of getBook and pickFreeBook.
     */
    private void showToast(String text) {
        SpannableString messageToast = new SpannableString(text);
        messageToast.setSpan(new TypefaceSpan(this, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Toast.makeText(this, messageToast, Toast.LENGTH_LONG).show();
    }
}
