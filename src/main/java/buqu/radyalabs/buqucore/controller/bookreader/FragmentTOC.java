/*
 * Builds the book reader's table-of-contents panel. It loads the stored book record and checks its
 * TOC XML: if it is empty, the XML is requested from the service, parsed, saved on the book and
 * then shown; otherwise the stored XML is parsed directly. Parsing walks TOC, then GroupChapter,
 * then Chapter elements with a pull parser, skipping any other element together with its children.
 * Each group and chapter becomes a row whose click moves the host's ViewPager to the linked page
 * and closes the right-hand drawer. The host activity must implement both BookSource and
 * NavigateAction, because onCreateView casts it to each.
 */
package buqu.radyalabs.buqucore.controller.bookreader;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import buqu.radyalabs.buqucore.R;
import buqu.radyalabs.buqucore.dataservice.ApiReqBookReadingBookTOC;
import buqu.radyalabs.buqucore.helper.Constant;
import buqu.radyalabs.buqucore.helper.FontTypeLocal;
import buqu.radyalabs.buqucore.helper.TypefaceSpan;
import buqu.radyalabs.buqucore.model.ModelDataApp;
import buqu.radyalabs.buqucore.model.apiresponse.ModelBook;
import buqu.radyalabs.buqucore.model.apiresponse.ModelChapter;
import buqu.radyalabs.buqucore.model.apiresponse.ModelGroupChapter;
import buqu.radyalabs.buqucore.model.apiresponse.ModelTOC;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds no book state of its own until onCreateView runs; all of its data comes from the host
 * activity and local storage.
 */
public class FragmentTOC extends Fragment {

    /**
     * Implemented by the host activity, which onCreateView casts directly, so a host without it
     * fails with a ClassCastException.
     */
    public interface BookSource {
        // returns the book model to be used by this fragment
        ModelBook getBookSource();
    }

    boolean isDownloaded = false;
    /**
     * Set only by parseResponseTOC, and left null when parsing fails; both loading paths treat
     * null as a failure and show a toast.
     */
    ModelTOC modelTOC;
    /**
     * The stored book whose TOC field holds the raw TOC XML; an empty string there means the XML
     * has not been fetched yet.
     */
    ModelBook modelBook;

    /**
     * Service credentials copied from the ModelDataApp singleton in onCreateView and passed to the
     * TOC request.
     */
    String ServiceID;
    String AppVersion;
    String SignOwner;

    TextView tocLabel;

    LinearLayout listGroupTOC;
    /**
     * Reused for every row. Click listeners capture page numbers in final locals, not these
     * fields, so overwriting them on the next row leaves earlier rows' targets unchanged.
     */
    View groupTOC;

    /**
     * A gray view 1dp high placed between sibling rows.
     */
    View separatorLine;

    TextView groupName;
    TextView pageLink;

    /**
     * Takes no arguments; the book is obtained from the host through BookSource when the view is
     * created.
     */
    public static FragmentTOC newInstance() {
        FragmentTOC fragment = new FragmentTOC();
        return fragment;
    }


    /**
     * Reads credentials, resolves the book, then fills listGroupTOC either after the request
     * finishes or directly from the stored XML.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ModelDataApp modelDataApp = ModelDataApp.getSingleton(getActivity());
        ServiceID = modelDataApp.getServiceID();
        AppVersion = modelDataApp.getAppVersion();
        SignOwner = modelDataApp.getSignOwner();

        View view = inflater.inflate(R.layout.fragment_toc, container, false);

        // get parent activity.
        final BookSource bookSource = (BookSource) getActivity();
        // The pager and drawer are fetched from this host at click time, not here, so rows always
        // act on the host's current views.
        final NavigateAction navigateAction = (NavigateAction) getActivity();

        // get book identification info passed from parent
        ModelBook book = bookSource.getBookSource();
        // Reloads the book from storage by the current user's UserRegID and the host book's
        // PublisherID and BookID, so a TOC saved by an earlier download is seen here.
        modelBook = ModelBook
                .getBookById(Constant.getCurrentUser().UserRegID, book.PublisherID, book.BookID);

        tocLabel = (TextView) view.findViewById(R.id.tocLabel);
        tocLabel.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType(), Typeface.BOLD);
        listGroupTOC = (LinearLayout) view.findViewById(R.id.listGroupTOC);

        // for height separator lines
        int DP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getActivity().getResources().getDisplayMetrics());

        // if TOC of the book not downloaded, then downloading TOC of the book first
        if (modelBook.TOC.equals("")) {
            final String AppRegID = Constant.getCurrentUser().AppRegID;
            final String UserRegID = Constant.getCurrentUser().UserRegID;
            final String PublisherID = modelBook.PublisherID;
            final String BookID = modelBook.BookID;

            // request the TOC of the book
            ApiReqBookReadingBookTOC apiTOC = new ApiReqBookReadingBookTOC(
                    getActivity(), ServiceID, AppVersion, SignOwner,
                    AppRegID, UserRegID, PublisherID, BookID, "false") {

                // Runs when the request completes; responseStatus, TOCString and Notification are
                // fields of the request object.
                @Override
                protected void onFinishRequest() {
                    // A refused TOC, or one that does not parse, is a failure and is not stored, so a
                    // later open downloads it again.
                    if (responseStatus == 1) {
                        parseResponseTOC(TOCString);
                    }
                    if (modelTOC == null) {
                        onFailedRequest(Notification);
                        return;
                    }

                    // for saving TOC in DB
                    modelBook.TOC = TOCString;
                    modelBook.save();

                    // Once the user has left the reader there is no list to fill.
                    if (getActivity() == null) {
                        return;
                    }
                    // Row order per group: the group row, then its chapter rows with a separator
                    // between chapters, then a separator before the next group. For two groups
                    // with 2 and 0 chapters this gives G1, C1, sep, C2, sep, G2, with no line
                    // between a group and its first chapter.
                    for (int i=0; i < modelTOC.GroupChapters.size(); i++) {
                        groupTOC = getActivity().getLayoutInflater().inflate(R.layout.custom_ui_toc_item, listGroupTOC, false);
                        groupName = (TextView) groupTOC.findViewById(R.id.groupName);
                        groupName.setText(modelTOC.GroupChapters.get(i).GroupChapterTitle);
                        groupName.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType());

                        pageLink = (TextView) groupTOC.findViewById(R.id.pageLink);
                        pageLink.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType());
                        final int iteratorI = i;
                        // LinkToPage is a 1-based page number, while ViewPager items are 0-based,
                        // so a link to page 5 selects item 4.
                        final int groupLinkToPage = Integer.parseInt(modelTOC.GroupChapters.get(iteratorI).LinkToPage);
                        pageLink.setText("" + groupLinkToPage);
                        // The click turns the pager to the group's page and then closes the drawer
                        // on the right edge.
                        groupTOC.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ViewPager viewPager = navigateAction.getViewpager();
                                DrawerLayout drawer = navigateAction.getDrawerLayout();
                                viewPager.setCurrentItem(groupLinkToPage-1);
                                drawer.closeDrawer(Gravity.RIGHT);
                            }
                        });
                        listGroupTOC.addView(groupTOC);

                        // Adds the chapter rows of group iteratorI right under their group row.
                        for (int j = 0; j < modelTOC.GroupChapters.get(iteratorI).chapters.size(); j++) {
                            groupTOC = getActivity().getLayoutInflater()
                                    .inflate(R.layout.custom_ui_toc_item, listGroupTOC, false);

                            groupName = (TextView) groupTOC.findViewById(R.id.groupName);
                            groupName.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType());
                            // Indexing with i here is the same as with iteratorI.
                            groupName.setText(modelTOC.GroupChapters.get(i).chapters.get(j).ChapterTitle);

                            pageLink = (TextView) groupTOC.findViewById(R.id.pageLink);
                            pageLink.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType());

                            final int iteratorJ = j;
                            final int chapterLinkToPage = Integer.parseInt(modelTOC.GroupChapters.get(iteratorI).chapters.get(iteratorJ).LinkToPage);
                            pageLink.setText("" + chapterLinkToPage);

                            groupTOC.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ViewPager viewPager = navigateAction.getViewpager();
                                    DrawerLayout drawer = navigateAction.getDrawerLayout();
                                    viewPager.setCurrentItem(chapterLinkToPage - 1);
                                    drawer.closeDrawer(Gravity.RIGHT);
                                }
                            });
                            listGroupTOC.addView(groupTOC);

                            // Skipped for the last chapter, so the group separator below does not
                            // sit next to a chapter separator.
                            if (iteratorJ != modelTOC.GroupChapters.get(iteratorI).chapters.size()-1) {
                                separatorLine = new View(getActivity());
                                separatorLine.setLayoutParams(new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, DP));
                                separatorLine.setBackgroundColor(getActivity().getResources()
                                        .getColor(R.color.gray));
                                listGroupTOC.addView(separatorLine);
                            }
                        }
                        // No separator follows the last group, so the list ends with a row.
                        if (iteratorI != modelTOC.GroupChapters.size()-1) {
                            separatorLine = new View(getActivity());
                            separatorLine.setLayoutParams(new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, DP));
                            separatorLine.setBackgroundColor(getActivity().getResources()
                                    .getColor(R.color.gray));
                            listGroupTOC.addView(separatorLine);
                        }
                    }
                }

                // Also called from onFinishRequest when the TOC is refused or fails to parse. The
                // response text is ignored, and the same fixed message is shown in Roboto-Light
                // using the request's context.
                @Override
                protected void onFailedRequest(String response) {
                    SpannableString messageToast = new SpannableString(context.getResources().getString(R.string.language_set_notif_failed_to_load_toc));
                    messageToast.setSpan(new TypefaceSpan(context, "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(context, messageToast, Toast.LENGTH_LONG).show();
                }
            };
            apiTOC.executeAjax();
        }
        // if TOC already downloaded, then just fill the layout.
        else {
            parseResponseTOC(modelBook.TOC);
            // The list stays empty, and the view is still returned so the drawer can open.
            if (modelTOC == null) {
                SpannableString messageToast = new SpannableString(getActivity().getResources().getString(R.string.language_set_notif_failed_to_load_toc));
                messageToast.setSpan(new TypefaceSpan(getActivity(), "Roboto-Light.ttf"), 0, messageToast.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                Toast.makeText(getActivity(), messageToast, Toast.LENGTH_LONG).show();
                return view;
            }
            for (int i=0; i < modelTOC.GroupChapters.size(); i++) {
                groupTOC = getActivity().getLayoutInflater().inflate(R.layout.custom_ui_toc_item, listGroupTOC, false);
                groupName = (TextView) groupTOC.findViewById(R.id.groupName);
                groupName.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType());
                groupName.setText(modelTOC.GroupChapters.get(i).GroupChapterTitle);

                pageLink = (TextView) groupTOC.findViewById(R.id.pageLink);
                pageLink.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType());
                final int iteratorI = i;
                final int groupLinkToPage = Integer.parseInt(modelTOC.GroupChapters.get(i).LinkToPage);
                pageLink.setText("" + groupLinkToPage);
                groupTOC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewPager viewPager = navigateAction.getViewpager();
                        DrawerLayout drawer = navigateAction.getDrawerLayout();
                        viewPager.setCurrentItem(groupLinkToPage-1);
                        drawer.closeDrawer(Gravity.RIGHT);
                    }
                });
                listGroupTOC.addView(groupTOC);

                for (int j = 0; j < modelTOC.GroupChapters.get(iteratorI).chapters.size(); j++) {
                    groupTOC = getActivity().getLayoutInflater().inflate(R.layout.custom_ui_toc_item, listGroupTOC, false);

                    groupName = (TextView) groupTOC.findViewById(R.id.groupName);
                    groupName.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType());
                    groupName.setText(modelTOC.GroupChapters.get(i).chapters.get(j).ChapterTitle);

                    pageLink = (TextView) groupTOC.findViewById(R.id.pageLink);
                    pageLink.setTypeface(FontTypeLocal.getInstance(getActivity()).getFontType());

                    final int iteratorJ = j;
                    final int chapterLinkToPage = Integer.parseInt(modelTOC.GroupChapters.get(iteratorI).chapters.get(iteratorJ).LinkToPage);
                    pageLink.setText("" + chapterLinkToPage);
                    groupTOC.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewPager viewPager = navigateAction.getViewpager();
                            DrawerLayout drawer = navigateAction.getDrawerLayout();
                            viewPager.setCurrentItem(chapterLinkToPage-1);
                            drawer.closeDrawer(Gravity.RIGHT);
                        }
                    });
                    listGroupTOC.addView(groupTOC);

                    if (iteratorJ != modelTOC.GroupChapters.get(iteratorI).chapters.size()-1) {
                        separatorLine = new View(getActivity());
                        separatorLine.setLayoutParams(new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, DP));
                        separatorLine.setBackgroundColor(getActivity().getResources()
                                .getColor(R.color.gray));
                        listGroupTOC.addView(separatorLine);
                    }
                }
                if (iteratorI != modelTOC.GroupChapters.size()-1) {
                    separatorLine = new View(getActivity());
                    separatorLine.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, DP));
                    separatorLine.setBackgroundColor(getActivity().getResources()
                            .getColor(R.color.gray));
                    listGroupTOC.addView(separatorLine);
                }
            }
        }

        return view;
    }

    /**
     * Also implemented by the host; it supplies the pager that pages are shown in and the drawer
     * that holds this panel.
     */
    public interface NavigateAction {
        public ViewPager getViewpager();
        public DrawerLayout getDrawerLayout();
    }

    /**
     * Parses the TOC XML into modelTOC. On a parse or I/O error it only prints the stack trace, so
     * modelTOC is left as it was (null, which the callers show as a failure). getBytes() uses the
     * platform default charset.
     */
    protected void parseResponseTOC(String response) {
        XmlPullParser parser = Xml.newPullParser();
        InputStream stream = new ByteArrayInputStream(response.getBytes());
        try {
            // With namespaces off, the require calls below match plain tag names against a null
            // namespace.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser work out the charset from the bytes or the XML
            // declaration.
            parser.setInput(stream, null);
            // Moves to the root start tag, passing the prolog and whitespace; it throws if the
            // first content is not a tag.
            parser.nextTag();
            modelTOC = readResponseTOC(parser);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs on success and on error alike, and a failure to close is only logged.
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires the parser to be on the TOC start tag and returns a ModelTOC with one entry per
     * GroupChapter child, in document order. Any exception propagates to parseResponseTOC, which
     * then leaves modelTOC unassigned.
     */
    protected ModelTOC readResponseTOC(XmlPullParser parser) throws IOException, XmlPullParserException {
        ModelTOC tempTOC = new ModelTOC();
        parser.require(XmlPullParser.START_TAG, null, "TOC");
        tempTOC.StartingTOCPageIndex = parser.getAttributeValue(null, "StartingTOCPageIndex");
        // Stops at TOC's own end tag: every child start tag is consumed through its end by
        // readGroupChapter or skip, so no inner end tag reaches this check.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and other non-tag events between children are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals("GroupChapter")) {
                ModelGroupChapter tempGroupChapter = readGroupChapter(parser);
                tempTOC.GroupChapters.add(tempGroupChapter);
            } else {
                skip(parser);
            }
        }
        return tempTOC;
    }

    protected ModelGroupChapter readGroupChapter(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "GroupChapter");
        ModelGroupChapter tempGroupChapter = new ModelGroupChapter();
        // Attributes are kept as strings, and XmlPullParser returns null for an absent attribute.
        // LinkToPage is later parsed as an int when the rows are built.
        tempGroupChapter.GroupChapterID = parser.getAttributeValue(null, "GroupChapterID");
        tempGroupChapter.GroupChapterTitle = parser.getAttributeValue(null, "GroupChapterTitle");
        tempGroupChapter.GroupChapterIndex = parser.getAttributeValue(null, "GroupChapterIndex");
        tempGroupChapter.LinkToPage = parser.getAttributeValue(null, "LinkToPage");
        tempGroupChapter.UseRelativeTOCPageIndex = parser.getAttributeValue(null, "UseRelativeTOCPageIndex");
        tempGroupChapter.IsVisible = parser.getAttributeValue(null, "IsVisible");
        // Same scheme as the TOC loop: Chapter children are read, any other child is skipped with
        // its subtree, and the loop ends at GroupChapter's end tag.
        while (parser.next()!=XmlPullParser.END_TAG) {
            if (parser.getEventType()!=XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name.equals("Chapter")) {
                ModelChapter modelChapter = readChapter(parser);
                tempGroupChapter.chapters.add(modelChapter);
            } else {
                skip(parser);
            }
        }
        return tempGroupChapter;
    }

    protected ModelChapter readChapter(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Chapter");
        ModelChapter chapter;
        // The chapter is built from the parser while it is positioned on the Chapter start tag.
        chapter = new ModelChapter(parser);
        // The next tag after construction must be the closing Chapter tag, or require throws and
        // the whole TOC fails to parse.
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "Chapter");
        return chapter;
    }

    /**
     * Consumes the current element and all of its descendants. For <A><B/></A> depth runs 1, 2, 1,
     * 0, leaving the parser on A's end tag so the caller's next() moves on to A's sibling.
     */
    protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Calling this anywhere but on a start tag is a programming error rather than bad input.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
